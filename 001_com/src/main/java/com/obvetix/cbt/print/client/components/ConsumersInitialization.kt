/*
 * Registers a local consumer on exitAll; any message closes Vertx, then exits the JVM with status
 * 0 whether or not the close succeeds.
 */
package com.obvetix.cbt.print.client.components

import io.vertx.core.Vertx

class ConsumersInitialization(private val vertx: Vertx) {
    companion object {

    }

    fun execute() {
        vertx.eventBus().localConsumer<Any>(PrintClientEvents.exitAll) {
            vertx.close().onComplete {
                System.exit(0)
            }
        }
    }
}
