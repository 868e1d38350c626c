/*
 * Entry point for the route: passes the routing context straight to the verticle's reConnect.
 */
package com.obvetix.cbt.print.client.verticles.report.verticles

import io.vertx.ext.web.RoutingContext

suspend fun CloudPrintVerticle.reConnectReply(context: RoutingContext) {
    reConnect(context)
}
