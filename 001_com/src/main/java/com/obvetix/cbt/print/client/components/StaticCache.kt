/*
 * Process-wide mutable state: two fixed server status objects, a status map keyed by string, three
 * string-keyed caches for events, printer and cloud print settings, and reassignable directory
 * paths.
 */
package com.obvetix.cbt.print.client.components

object StaticCache {
    val reportServer = ServerStatus()
    val configServer = ServerStatus()
    val serverStatuses = mutableMapOf<String, ServerStatus>()
    val eventCache = mutableMapOf<String, Any>() // 事件配置缓存
    val jasperPrinterConfigCache = mutableMapOf<String, String>() // 用户打印机配置缓存
    val cloudPrintConfigCache = mutableMapOf<String, String>() // 用户云打印配置缓存
    var reportsDir = "resources/reports" // 报表路径
    var tmpDir = "resources/tmp" // 临时文件路径
}
