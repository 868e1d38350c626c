/*
 * Event names the handlers pass to eventRequestString to request a Jasper preview, a Jasper print
 * or an image print.
 */
package com.obvetix.cbt.print.client.verticles.report.constants

object ReportServerEvents {
    const val jasperReportPreview = "jasperReportPreview"
    const val jasperReportPrint = "jasperReportPrint"
    const val jasperReportFileReload = "jasperReportFileReload"
    const val imgReportPrint = "imgReportPrint"
}
