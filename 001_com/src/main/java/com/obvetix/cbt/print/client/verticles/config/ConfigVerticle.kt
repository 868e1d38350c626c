/*
 * Serves the settings web page, its assets and the status API over HTTP, and on start asks the
 * report server to start when the stored config allows it. startProcess sets httpServer, which
 * stopProcess closes, so stop relies on a start that got past creating the server.
 */
package com.obvetix.cbt.print.client.verticles.config

import com.obvetix.cbt.print.client.components.LoggingCoroutineVerticle
import com.obvetix.cbt.print.client.dao.JasperServerConfigDao
import com.obvetix.cbt.print.client.extensions.cros
import com.obvetix.cbt.print.client.extensions.subRouter
import com.obvetix.cbt.print.client.verticles.config.handlers.ConfigServerStatusHandler

import io.vertx.core.http.HttpServer
import io.vertx.ext.web.Router
import io.vertx.ext.web.handler.StaticHandler
import io.vertx.kotlin.coroutines.await

class ConfigVerticle : LoggingCoroutineVerticle() {

    var serverPort: Int = 30004

    lateinit var httpServer: HttpServer

    override suspend fun startProcess() {
        // Create a HTTP server
        httpServer = vertx.createHttpServer()


        // The settings API changes where report templates come from, so only pages of this
        // machine (the settings page) may call it from a browser.
        val router = Router.router(vertx).cros("https?://(localhost|127\\.0\\.0\\.1)(:\\d+)?")

        // An exact root match, where StaticHandler serves its default index page from the default
        // webroot.
        router.route("/")
            .handler(StaticHandler.create())

        router.route("/assets/*")
            .handler(StaticHandler.create("webroot/assets/"))

        subRouter(router, ConfigServerStatusHandler())


        httpServer.requestHandler(router)


        // Not awaited, so the message may go before or after listen finishes; a failed lookup
        // sends nothing.
        JasperServerConfigDao.autoStart().onSuccess {
            if (it)
                vertx.eventBus().send("startReportServer", true)
        }

        // With serverPort set to 0 the system picks a port, and actualPort keeps the port really
        // bound.
        httpServer.listen(serverPort).await().also {
            serverPort = it.actualPort()
        }
    }

    override suspend fun stopProcess() {
        httpServer.close().await()
    }
}
