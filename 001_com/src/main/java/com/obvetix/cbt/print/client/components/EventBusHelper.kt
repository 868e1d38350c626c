/*
 * Lets implementers reach the event bus through their own vertx property.
 */
package com.obvetix.cbt.print.client.components

import io.vertx.core.Vertx
import io.vertx.core.eventbus.EventBus

interface EventBusHelper {
    var vertx: Vertx

    val eventBus: EventBus
        get() = vertx.eventBus()
}
