package com.obvetix.cbt.print.client.components

import io.vertx.core.Vertx
import io.vertx.ext.web.Router
import unnamed.cros

interface RouterHandler {
    /**
     * AbstractRouterHandler overrides this to also store the router and register routes.
     */
    fun router(vertx: Vertx): Router = Router.router(vertx).cros()

}
