/*
 * Sends a request as JSON text over the websocket found for its platform. Any failure is only
 * logged, never thrown to the caller.
 */
package com.obvetix.cbt.print.client.verticles.report.verticles

import com.obvetix.cbt.print.client.domain.IRequestDs

import io.vertx.core.http.WebSocket
import io.vertx.core.json.Json

suspend fun CloudPrintVerticle.write2WsReply(request: IRequestDs) {
    val ws = getCloudPrintWSClient(request._platform())
    if (ws != null) {
        try {
            // A failure reported later by the write goes to onFailure, and a synchronous throw
            // goes to the catch below.
            ws.writeTextMessage(Json.encode(request)).onFailure { err -> logger.error(err) }
        } catch (e: java.lang.Exception) {
            logger.error(e)
        }
    } else {
        logger.error("找不到客户端 ${request._platform()}")
    }
}
