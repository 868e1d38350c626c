/*
 * Answers a cloud-print retry request by writing it to the WebSocket client registered for the
 * request's platform. The HTTP reply is a success message once write2Ws returns.
 */
package com.obvetix.cbt.print.client.verticles.report.verticles

import com.obvetix.cbt.print.client.components.VMessage
import com.obvetix.cbt.print.client.domain.IRequestDs

import io.vertx.ext.web.RoutingContext

internal suspend fun CloudPrintVerticle.handleRetryRequest(
    request: IRequestDs,
    context: RoutingContext
) {
    // The platform value is both the lookup key and the name put in the error text.
    val ws = this.getCloudPrintWSClient(request._platform())

    // The HTTP response is ended in both branches. A missing client sends an error message back
    // instead of leaving the request open.
    if (ws == null) {
        val msg = "找不到客户端 ${request._platform()}"
        this.logger.error(msg)
        context.end(VMessage.error(msg).toBuffer())
    } else {
        this.write2Ws(ws, request)
        context.end(VMessage.success("success").toBuffer())
    }
}
