/*
 * Creates the tray, then registers local event-bus handlers for report-server start, stop, restart
 * and template update. After that it deploys ConfigVerticle and records its port, running state
 * and address. Each handler runs in a coroutine launched on this verticle. The start and stop
 * handlers keep StaticCache.reportServer's running flag, deployment ID and port in step with the
 * deployment. They publish reportServerStarted or reportServerStopped, and they reply to the
 * triggering message when there is one. checkUpdate calls the settings server's own HTTP route and
 * shows the answer on the tray.
 */
package com.obvetix.cbt.print.client.verticles

import com.obvetix.cbt.print.client.components.LoggingCoroutineVerticle
import com.obvetix.cbt.print.client.components.PrintClientEvents
import com.obvetix.cbt.print.client.components.StaticCache
import com.obvetix.cbt.print.client.components.WebClients
import com.obvetix.cbt.print.client.dao.JasperServerConfigDao
import com.obvetix.cbt.print.client.tray.PrintClientTray
import com.obvetix.cbt.print.client.verticles.config.ConfigVerticle
import com.obvetix.cbt.print.client.verticles.report.ReportServerVerticle
import io.vertx.core.eventbus.Message
import io.vertx.kotlin.coroutines.await
import java.net.URI
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch

/**
 * Owns the tray and the two servers: the settings server starts with it, the report server on
 * the start/stop/restart events sent by the tray, the settings API and the autoStart setting.
 */
class TrayVerticle : LoggingCoroutineVerticle() {

    companion object {
        /**
         * The settings page, with the port the settings server actually bound.
         */
        var webAddress: URI = URI("http://localhost:30004/")
    }

    /**
     * Set as the first step of startProcess, before any handler that uses it is registered.
     */
    lateinit var tray: PrintClientTray

    override suspend fun startProcess() {
        tray = PrintClientTray(vertx.eventBus(), coroutineContext)
        tray.startup()

        // Registered before ConfigVerticle deploys, since its autoStart check sends startReportServer.
        val eventBus = vertx.eventBus()
        eventBus.localConsumer<Any>(PrintClientEvents.startReportServer) { launch { startReportServer(it) } }
        eventBus.localConsumer<Any>(PrintClientEvents.stopReportServer) { launch { stopReportServer(it) } }
        // Stop and start run one after the other in the same coroutine, so start sees running
        // false after a successful stop. If the stop fails, running stays true and the start
        // returns at once without redeploying.
        eventBus.localConsumer<Any>(PrintClientEvents.restart) {
            launch {
                if (StaticCache.reportServer.running) stopReportServer(null)
                startReportServer(null)
            }
        }
        eventBus.localConsumer<Any>(PrintClientEvents.checkUpdate) { launch { checkUpdate() } }

        // The loading animation is cancelled in finally, so it stops whether the deployment
        // succeeds or throws. A thrown error still leaves startProcess.
        val loading = tray.loadingConfigServerAsync()
        val configVerticle = ConfigVerticle()
        try {
            StaticCache.configServer.deploymentID = vertx.deployVerticle(configVerticle).await()
        } finally {
            loading.cancelAndJoin()
        }
        // Read only after the deployment has completed. webAddress is the settings server's url
        // with a trailing slash.
        StaticCache.configServer.port = configVerticle.serverPort
        StaticCache.configServer.running = true
        webAddress = URI("${StaticCache.configServer.url}/")
        tray.configServerStarted()
    }

    private suspend fun startReportServer(message: Message<Any>?) {
        // Starting an already running server is a success reply with no second deployment.
        if (StaticCache.reportServer.running) {
            message?.reply(true)
            return
        }
        // The blinking runs while the SSL setting is read and the verticle deploys. It is
        // cancelled in both branches before the started event or the error notice goes out.
        val bling = tray.blingImageAsync()
        try {
            val useSSL = JasperServerConfigDao.sslStart().await()
            // Set before the deployment, since the report server reads it while it registers routes.
            StaticCache.reportServer.useSSL = useSSL
            val reportServer = ReportServerVerticle(useSSL)
            StaticCache.reportServer.deploymentID = vertx.deployVerticle(reportServer).await()
            StaticCache.reportServer.port = reportServer.serverPort
            // running is set only after a successful deployment, so any failure above leaves it
            // false. The message then fails with code 1.
            StaticCache.reportServer.running = true
            bling.cancelAndJoin()
            vertx.eventBus().publish(PrintClientEvents.reportServerStarted, "")
            message?.reply(true)
        } catch (t: Throwable) {
            logger.error("report server start failed", t)
            bling.cancelAndJoin()
            tray.serverClosed(t.message ?: t.toString())
            message?.fail(1, t.message)
        }
    }

    private suspend fun stopReportServer(message: Message<Any>?) {
        try {
            // Undeploy happens only when running. Stopping a server that is already stopped still
            // clears the flag, publishes reportServerStopped and replies true.
            if (StaticCache.reportServer.running) {
                vertx.undeploy(StaticCache.reportServer.deploymentID).await()
            }
            StaticCache.reportServer.running = false
            vertx.eventBus().publish(PrintClientEvents.reportServerStopped, "")
            message?.reply(true)
        } catch (t: Throwable) {
            logger.error("report server stop failed", t)
            tray.notifyError(t.message)
            message?.fail(1, t.message)
        }
    }

    /**
     * Fetches the report templates again through the settings server's own sync route.
     */
    private suspend fun checkUpdate() {
        try {
            // An answer without an "error" field counts as an error. A connection failure or a
            // body that is not a JSON object is caught and shown on the tray the same way.
            val answer = WebClients.client
                .get(StaticCache.configServer.port, "localhost", "/print/client/syncJasperPrinterConfig")
                .send().await().bodyAsJsonObject()
            if (answer.getBoolean("error", true)) tray.notifyError(answer.getString("msg"))
            else tray.displayInfo(answer.getString("msg"))
        } catch (t: Throwable) {
            logger.error("check update failed", t)
            tray.notifyError(t.message ?: t.toString())
        }
    }
}
