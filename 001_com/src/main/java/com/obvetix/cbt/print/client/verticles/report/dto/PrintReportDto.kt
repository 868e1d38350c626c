/*
 * Carries a Jasper report print or preview request mapped from JSON.
 */
package com.obvetix.cbt.print.client.verticles.report.dto

class PrintReportDto {
    val preview: Boolean = false
    val reportName = ""
    val printerName = ""
    val copies = 1
    val data: Any = ""
    val printer = ""
}
