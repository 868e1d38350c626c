/*
 * Extension functions on CoroutineVerticle that mount an AbstractRouterHandler's router under a
 * base path on a parent Router, and register event-bus consumers through the verticle's own vertx
 * instance.
 */
package com.obvetix.cbt.print.client.extensions

import com.obvetix.cbt.print.client.components.AbstractRouterHandler
import io.vertx.core.eventbus.Message
import io.vertx.core.eventbus.MessageConsumer
import io.vertx.ext.web.Router
import io.vertx.kotlin.coroutines.CoroutineVerticle

/**
 * Create subRouter
 * @param baseRouter Router
 * @param routerHandler RouterHandler
 */
fun CoroutineVerticle.subRouter(baseRouter: Router, routerHandler: AbstractRouterHandler) {
    subRouter(baseRouter, routerHandler.basePath, routerHandler)
}

fun CoroutineVerticle.subRouter(
    baseRouter: Router,
    basePath: String,
    routerHandler: AbstractRouterHandler
) {
    // basePath is written onto the handler before its router is created and mounted, so the
    // handler holds the same path its sub-router is mounted under; the two-argument overload
    // passes the handler's current basePath.
    routerHandler.basePath = basePath
    val subRouter = routerHandler.router(vertx)
    baseRouter.mountSubRouter(basePath, subRouter)
}

fun CoroutineVerticle.consumeString(address: String, handler: (Message<String>) -> Unit): MessageConsumer<String> {
    return consumer(address, handler)
}

fun <T> CoroutineVerticle.consumer(address: String, handler: (Message<T>) -> Unit): MessageConsumer<T> {
    // localConsumer registers on this Vert.x instance only, so messages published from other
    // clustered nodes are not delivered to the handler.
    return vertx.eventBus().localConsumer(address, handler)
}
