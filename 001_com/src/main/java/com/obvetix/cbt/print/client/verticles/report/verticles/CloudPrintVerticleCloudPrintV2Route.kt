/*
 * Runs the V2 cloud print handler for an HTTP route and turns any failure into an error reply.
 */
package com.obvetix.cbt.print.client.verticles.report.verticles

import com.obvetix.cbt.print.client.components.VMessage

import io.vertx.ext.web.RoutingContext

internal suspend fun CloudPrintVerticle.handleCloudPrintV2Route(context: RoutingContext) {
    try {
        this.cloudPrintV2Handler(context, false)
    } catch (e: Exception) {
        context.end(
            VMessage.error((e.message ?: e.localizedMessage)).toBuffer()
        )
    }
}
