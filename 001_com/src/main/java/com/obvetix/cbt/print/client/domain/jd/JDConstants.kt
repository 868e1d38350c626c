/*
 * Fixed payload keys and operation-type strings for print requests.
 */
package com.obvetix.cbt.print.client.domain.jd

object JDConstants {
    const val dataKey = "encryptedData" // 面单内容对应的key
    const val templateUrlKey = "templateUrl" // 模板URL
    /**
     * Differs from templateUrlKey only in the case of "URL", so mixing up the two constants
     * silently targets the wrong field.
     */
    const val customTempUrlKey = "templateURL" // 自定义模板URL
    const val customDataKey = "data" // 自定义打印的内容

    /**
     * 接口的操作类型
     */
    object OrderType {
        const val preview = "PRE_View" // 预览业务单据
        const val getPrinters = "GET_Printers" // 获取本地打印机列表
        const val print = "PRINT" // 打印 热敏面单打印没有预览次说
    }
}
