/*
 * Builds a Vert.x sub-router per handler: router() stores the Vertx, creates a router passed
 * through cros(), saves it and then calls the subclass's handler() to register routes. Those
 * routes are added with restGet and restPost, which log basePath plus path and mark each route as
 * producing JSON. eventRequest sends any object over the event bus as a JsonObject.
 */
package com.obvetix.cbt.print.client.components

import com.obvetix.cbt.print.client.extensions.cros

import io.vertx.core.Future
import io.vertx.core.Vertx
import io.vertx.core.eventbus.Message
import io.vertx.core.json.JsonObject
import io.vertx.ext.web.Route
import io.vertx.ext.web.Router
import io.vertx.ext.web.handler.BodyHandler
import org.apache.logging.log4j.kotlin.Logging

abstract class AbstractRouterHandler : RouterHandler, Logging {
    protected lateinit var vertx: Vertx
    protected lateinit var router: Router
    lateinit var basePath: String

    override fun router(vertx: Vertx): Router {
        this.vertx = vertx
        // handler() runs only after router is assigned, so restGet and restPost can use it;
        // basePath must be set before this call, since both helpers read it in their log line.
        return Router.router(vertx).cros().also {
            this.router = it
            handler()
        }
    }

    abstract fun handler()

    fun eventRequestString(address: String, eventObj: Any): Future<Message<String>> =
        eventRequest(address, eventObj)

    fun <T> eventRequest(address: String, eventObj: Any): Future<Message<T>> = vertx.eventBus()
        .request(address, JsonObject.mapFrom(eventObj))

    fun restGet(path: String): Route {
        logger.info("handler: $basePath$path")
        return router.get(path)
            .produces(RouterConstants.applicationJson)
    }

    fun restPost(path: String): Route {
        logger.info("handler: $basePath$path")
        // BodyHandler is attached here so later handlers on this POST route can read the request
        // body.
        return router.post(path)
            .produces(RouterConstants.applicationJson)
            .handler(BodyHandler.create())
    }
}
