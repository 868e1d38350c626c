/*
 * Checks the state right after start-up: the tables, the tray icon and its menu, the settings
 * address, the deployed HTTP server, and removal of old temp folders. It also checks that the tray
 * item and the settings API both start and stop the report server, and that the tray label and
 * icon change to match.
 */
package com.obvetix.cbt.print.client

import com.obvetix.cbt.print.client.components.StaticCache
import com.obvetix.cbt.print.client.tray.PrintClientTray
import com.obvetix.cbt.print.client.verticles.TrayVerticle
import io.vertx.core.impl.VertxInternal
import java.awt.SystemTray
import java.io.File
import java.net.URI
import java.time.LocalDate
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class StartTest {
    companion object {
        // made before the program starts, which cleans temp folders older than 3 days
        private val old = File(StaticCache.tmpDir, "2000_01_01").apply { mkdirs() }
        /**
         * The folder is named with the date three days back, using underscores. It sits on the
         * limit and has to survive the clean-up.
         */
        private val recent = File(StaticCache.tmpDir, LocalDate.now().minusDays(3).toString().replace("-", "_")).apply { mkdirs() }
        /**
         * Companion initializers run from top to bottom, so both folders exist before the first
         * access starts the program.
         */
        private val run = PrintClientRun.start()
    }

    @Test
    fun `the program starts with its tables, tray, settings server and parts, and cleans old temp folders`() {
        val tables = run.tables()
        // Tables beyond the three that PrintClientRun waits for.
        assertTrue(tables.containsAll(listOf("jasper_printer_config", "config_defaults", "cloud_print_debug_info")), "$tables")

        assertTrue(SystemTray.getSystemTray().trayIcons.contains(PrintClientTray.trayIcon))
        assertEquals(5, PrintClientTray.pop.itemCount)
        assertEquals("打开设置网站", PrintClientTray.openWebConfig.label)
        assertEquals(URI("http://localhost:30004/"), TrayVerticle.webAddress)
        assertEquals(200, run.send("GET", TrayVerticle.webAddress.toString()).statusCode())

        // The verticle identifiers are read through Vert.x's internal interface, since the public
        // Vertx type gives only deployment IDs.
        val deployed = run.vertx.deploymentIDs().map { (run.vertx as VertxInternal).getDeployment(it).verticleIdentifier() }
        assertTrue(deployed.any { it.endsWith("HttpServerVerticle") }, "$deployed")

        // The clean-up finishes after start-up, so the removal is polled.
        run.waitUntil("the old temp folder to go") { !old.exists() }
        assertTrue(recent.exists())
    }

    @Test
    fun `the tray item and the API start and stop the report server, label and icon follow`() {
        // Relies on nothing else in this JVM having started the report server, since the tray item
        // toggles its state.
        assertFalse(StaticCache.reportServer.running)
        // The item's listeners are called directly with a null event, the way a menu click would
        // call them. The label change shows the server has started.
        PrintClientTray.openServer.actionListeners.forEach { it.actionPerformed(null) }
        run.waitUntil("the report server") { PrintClientTray.openServer.label == "关闭报表服务" }
        assertTrue(run.get("/print/client/reportServerStatus").getBoolean("running"))
        assertEquals(PrintClientTray.imageOpened, PrintClientTray.trayIcon.image)
        val deployed = run.vertx.deploymentIDs().map { (run.vertx as VertxInternal).getDeployment(it).verticleIdentifier() }
        assertTrue(deployed.any { it.endsWith("LocalJasperFileCacheVerticle") }, "$deployed")

        PrintClientTray.openServer.actionListeners.forEach { it.actionPerformed(null) }
        run.waitUntil("the report server to stop") { PrintClientTray.openServer.label == "启动报表服务" }
        assertFalse(run.get("/print/client/reportServerStatus").getBoolean("running"))
        assertEquals(PrintClientTray.imageClosed, PrintClientTray.trayIcon.image)

        // The API start and stop answer with their own messages, and the tray label follows a
        // start made through the API.
        assertEquals("报表服务启动成功", run.get("/print/client/startReportServer").getString("msg"))
        run.waitUntil("the label to follow the API") { PrintClientTray.openServer.label == "关闭报表服务" }
        assertEquals("报表服务关闭成功", run.get("/print/client/stopReportServer").getString("msg"))
        assertFalse(run.get("/print/client/reportServerStatus").getBoolean("running"))
    }
}
