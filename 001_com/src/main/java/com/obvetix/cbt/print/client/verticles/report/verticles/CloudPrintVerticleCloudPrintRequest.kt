/*
 * Sends a print request to the WebSocket client found for the request's platform, or logs an error
 * if there is none.
 */
package com.obvetix.cbt.print.client.verticles.report.verticles

import com.obvetix.cbt.print.client.domain.IRequestDs

internal suspend fun CloudPrintVerticle.handleCloudPrintRequest(request: IRequestDs) {
    val ws = this.getCloudPrintWSClient(request._platform())

    // With no client, the request is dropped after logging and nothing is thrown to the caller.
    if (ws == null) {
        val msg = "找不到客户端: ${request._platform()}"
        this.logger.error(msg)
    } else {
        this.write2Ws(ws, request)
    }
}
