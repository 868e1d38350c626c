/*
 * Runs cloudPrintV2Handler with its flag set to true, and turns any exception into an error
 * VMessage that ends the HTTP response.
 */
package com.obvetix.cbt.print.client.verticles.report.verticles

import com.obvetix.cbt.print.client.components.VMessage

import io.vertx.ext.web.RoutingContext

suspend fun CloudPrintVerticle.cloudPrintV2Reply(context: RoutingContext) {
    try {
        cloudPrintV2Handler(context, true)
    } catch (e: Exception) {
        context.end(VMessage.error(e.message ?: e.localizedMessage).toBuffer())

    }
}
