/*
 * Wraps the verticle's printerPrinted as an event-bus handler, called once for each string message
 * received.
 */
package com.obvetix.cbt.print.client.verticles.report.verticles

import io.vertx.core.Handler
import io.vertx.core.eventbus.Message

fun CloudPrintVerticle.printerPrintedHandler(): Handler<Message<String>> {
    return Handler { printerPrinted(it) }
}
