/*
 * Answers a cloud-print skip request by writing it to the WebSocket client for the request's
 * platform. The caller gets success once write2Ws returns, or an error if no client is registered.
 */
package com.obvetix.cbt.print.client.verticles.report.verticles

import com.obvetix.cbt.print.client.components.VMessage
import com.obvetix.cbt.print.client.domain.IRequestDs

import io.vertx.ext.web.RoutingContext

internal suspend fun CloudPrintVerticle.handleSkipRequest(
    request: IRequestDs,
    context: RoutingContext
) {
    // The lookup is keyed by request._platform(), the same value the error text names.
    val ws = this.getCloudPrintWSClient(request._platform())

    // Both branches end the response. When no client matches the platform, the caller gets the
    // error text as well as the log entry.
    if (ws == null) {
        val msg = "找不到客户端 ${request._platform()}"
        this.logger.error(msg)
        context.end(VMessage.error(msg).toBuffer())
    } else {
        this.write2Ws(ws, request)
        context.end(VMessage.success("success").toBuffer())
    }
}
