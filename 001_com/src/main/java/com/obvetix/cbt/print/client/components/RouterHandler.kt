/*
 * Supplies a router, by default a fresh one passed through cros(); AbstractRouterHandler overrides
 * it to also register routes.
 */
package com.obvetix.cbt.print.client.components

import com.obvetix.cbt.print.client.extensions.cros

import io.vertx.core.Vertx
import io.vertx.ext.web.Router

interface RouterHandler {
    fun router(vertx: Vertx): Router = Router.router(vertx).cros()

}
