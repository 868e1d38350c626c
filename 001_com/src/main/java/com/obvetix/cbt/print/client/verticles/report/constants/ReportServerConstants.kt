/*
 * Builds the download link for a PDF on the report server by joining the cached server URL, the
 * fixed download path and the file id as the `file` query value.
 */
package com.obvetix.cbt.print.client.verticles.report.constants

import com.obvetix.cbt.print.client.components.StaticCache

object ReportServerConstants {

    const val PDF_DOWNLOAD_PREFIX = "/api/download/pdf"
    const val FILEPATH_FIELD = "filePath"

    fun genUri(fileId: String): String = "${StaticCache.reportServer.url}$PDF_DOWNLOAD_PREFIX?file=${fileId}"

}
