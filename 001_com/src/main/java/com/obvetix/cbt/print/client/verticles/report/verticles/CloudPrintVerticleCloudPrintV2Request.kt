/*
 * Handles V2 print requests the same way: looks up the WebSocket client by platform, then writes
 * the request to it or logs an error.
 */
package com.obvetix.cbt.print.client.verticles.report.verticles

import com.obvetix.cbt.print.client.domain.IRequestDs

internal suspend fun CloudPrintVerticle.handleCloudPrintV2Request(requestDs: IRequestDs) {
    val ws = this.getCloudPrintWSClient(requestDs._platform())

    if (ws == null) {
        val msg = "找不到客户端: ${requestDs._platform()}"
        this.logger.error(msg)
    } else {
        this.write2Ws(ws, requestDs)
    }
}
