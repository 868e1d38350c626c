/*
 * Adds one CORS handler to the router, covering every request, and hands the same router back so
 * the call can sit in a chain of router setup.
 */
package com.obvetix.cbt.print.client.extensions

import io.vertx.core.http.HttpMethod
import io.vertx.ext.web.Router
import io.vertx.ext.web.handler.CorsHandler

/** Cross-origin access for the pages whose origin matches [origin], by default any page. */
fun Router.cros(origin: String = ".*."): Router {
    // A route with no path matches every request, and Vert.x runs handlers in the order they were
    // added, so calling this before other routes lets CORS headers and preflight replies apply to
    // all of them; credentials and private-network access are allowed alongside the listed headers
    // and methods.
    route().handler(
        CorsHandler.create(origin)
            .allowedHeaders(
                setOf(
                    "x-requested-with",
                    "Access-Control-Allow-Origin",
                    "Access-Control-Allow-Methods",
                    "Access-Control-Allow-Headers",
                    "Access-Control-Allow-Credentials",
                    "Access-Control-Allow-Private-Network",
                    "origin",
                    "Content-Type",
                    "accept",
                    "Authorization",
                    "X-PINGARUNER",
                    "content-type",
                    "x-cbtversion",
                    "x-client",
                    "x-db",
                    "x-device",
                    "x-locale",
                    "x-params",
                    "x-portal",
                    "x-requested-with",
                    "x-t",
                    "x-token",
                    "x-user",
                    "x-v"
                )
            )
            .allowedMethods(
                setOf(
                    HttpMethod.OPTIONS,
                    HttpMethod.POST,
                    HttpMethod.GET,
                    HttpMethod.DELETE,
                    HttpMethod.PATCH,
                    HttpMethod.PUT,
                    HttpMethod.OPTIONS
                )
            )
            .allowCredentials(true)
            .allowPrivateNetwork(true)
    )
    // Returning the receiver allows chaining, e.g. router.cros().route(...).
    return this
}
