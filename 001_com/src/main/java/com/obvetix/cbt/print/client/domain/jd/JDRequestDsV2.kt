/*
 * Version 2 print request with the same id and printer handling as JDRequestDs, but with
 * JDParamsV2 contents and a fixed version marker. The key serves as both the request id and the
 * task id.
 */
package com.obvetix.cbt.print.client.domain.jd

import com.obvetix.cbt.print.client.components.Generators
import com.obvetix.cbt.print.client.domain.IRequestDs
import java.util.concurrent.atomic.AtomicLong

/**
 * 京东打印 V2
 */
class JDRequestDsV2(preview: Boolean) : IRequestDs {
    // 追踪id , 这里用雪花算法
    var key: String = Generators.snowFlake.nextId(preview)
    var orderType: String? = null
    /**
     * Always "2". The version 1 request has no such field.
     */
    val version = "2"
    /**
     * Replacing parameters after _printer(String) loses the copied printName, so set the printer
     * afterwards.
     */
    var parameters: JDParamsV2 = JDParamsV2()
    var _platform = ""
    var _printer = ""

    val flag = AtomicLong(0)

    override fun requestID(): String {
        return key
    }

    override fun taskID(): String {
        return key
    }

    override fun _platform(): String {
        return _platform
    }

    override fun _printer(): String {
        return _printer
    }

    override fun _printer(printer: String) {
        _printer = printer
        parameters.printName = printer
    }

    override fun flag(): AtomicLong {
        return flag
    }
}
