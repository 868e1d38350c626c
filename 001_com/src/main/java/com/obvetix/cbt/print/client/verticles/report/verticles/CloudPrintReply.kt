/*
 * Entry point for the route: passes the routing context straight to the verticle's
 * cloudPrintHandler.
 */
package com.obvetix.cbt.print.client.verticles.report.verticles

import io.vertx.ext.web.RoutingContext

suspend fun CloudPrintVerticle.cloudPrintReply(context: RoutingContext) {
    cloudPrintHandler(context)
}
