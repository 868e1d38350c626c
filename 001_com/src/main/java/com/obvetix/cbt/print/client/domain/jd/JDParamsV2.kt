/*
 * Version 2 print parameters: a printer name and a list of content entries.
 */
package com.obvetix.cbt.print.client.domain.jd

/**
 * 京东打印参数v2版本
 */
class JDParamsV2 {
    var printName: String? = null // 打印机名称
    /**
     * The list reference itself cannot be replaced, so callers add entries to it.
     */
    val contents: MutableList<JDV2Contens> = ArrayList()
}
