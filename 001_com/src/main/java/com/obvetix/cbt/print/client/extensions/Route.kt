/*
 * Extension functions on Vert.x Route that install request handlers: one sets a JSON content type,
 * one answers with an encoded VMessage success reply, and one maps the JSON request body to a
 * typed entity.
 */
package com.obvetix.cbt.print.client.extensions

import com.obvetix.cbt.print.client.components.VMessage
import io.vertx.core.json.Json
import io.vertx.ext.web.Route
import io.vertx.ext.web.RoutingContext

/**
 * body is invoked inside the handler, so it is evaluated again on every request rather than once
 * when the route is set up.
 */
fun Route.end(body: () -> String) {
    handler { ctx ->
        ctx.response()
            .putHeader("content-type", "application/json;charset=utf8")
            .end(body())
    }
}

fun Route.jsonHandler(handlerLambda: (context: RoutingContext) -> Unit) {
    handler { ctx ->
        ctx.response().putHeader("content-type", "application/json;charset=utf8")
        // Only the header is set here; handlerLambda must end the response itself.
        handlerLambda(ctx)
    }
}

fun Route.vMsgSuccess(msg: String = "", data: Any? = null) {
    end { Json.encode(VMessage.success(msg, data)) }
}

inline fun <reified T> Route.entityHandler(noinline handlerLambda: (context: RoutingContext, entity: T) -> Unit) {
    handler { ctx ->
        val entity = ctx.bodyAsJson.mapTo(T::class.java)
        handlerLambda(ctx, entity)
    }
}
