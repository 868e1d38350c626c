/*
 * Request for list printing that implements IRequestDs. Its trace id is drawn once at construction
 * from the preview flag and serves as the request id. Its task id is always an empty string. The
 * printer is stored twice, as _printer and as printerName, and only _printer(String) keeps the two
 * in step.
 */
package com.obvetix.cbt.print.client.domain

import com.obvetix.cbt.print.client.components.Generators
import io.vertx.core.json.JsonObject
import java.util.concurrent.atomic.AtomicLong

/**
 * 唯品会打印请求参数 清单打印
 */
class VipRequestDs(preview: Boolean) : IRequestDs {
    var actionType: String = "PRINT" //操作的类型 PRINT 打印 PRE_VIEW 预览业务单 PRE_DELIVERY 预览快递单
    var storeId: String = ""//仓库id

    // 追踪id , 这里用雪花算法
    val traceId = Generators.snowFlake.nextId(preview)
    /**
     * Filled by _printer(String) together with _printer. Assigning either field directly lets the
     * two diverge.
     */
    var printerName: String? = null//打印机名称
    var printParamDTO: JsonObject? = null
    var _platform: String = ""
    var _printer: String = ""

    /**
     * Counter exposed through flag(). This class only hands it out and never changes it itself.
     */
    val flag = AtomicLong(0)
    override fun requestID(): String {
        return traceId
    }

    override fun taskID(): String {
        return ""
    }

    override fun _platform(): String {
        return _platform
    }

    override fun _printer(): String {
        return _printer
    }

    override fun _printer(printer: String) {
        this._printer = printer
        this.printerName = printer
    }

    override fun flag(): AtomicLong {
        return flag
    }
}
