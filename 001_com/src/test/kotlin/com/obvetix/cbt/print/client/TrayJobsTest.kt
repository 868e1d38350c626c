/*
 * Drives tray menu items in a running client by calling their action listeners directly. It then
 * checks the effects through the client's HTTP routes and StaticCache. restart records the report
 * server's deployment id, clicks reStart and waits until the server runs under a new id, so a test
 * goes on only once the redeploy has finished. One test saves a system address pointing at the
 * run's own WMS endpoint before checkUpdate. Another saves sslStart and then saves it back off.
 */
package com.obvetix.cbt.print.client

import com.obvetix.cbt.print.client.components.StaticCache
import com.obvetix.cbt.print.client.tray.PrintClientTray
import io.vertx.core.json.JsonObject
import io.vertx.ext.web.client.WebClient
import io.vertx.ext.web.client.WebClientOptions
import java.awt.MenuItem
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class TrayJobsTest {
    private val run = PrintClientRun.start()

    private fun click(item: MenuItem) = item.actionListeners.forEach { it.actionPerformed(null) }

    private fun restart() {
        val before = StaticCache.reportServer.deploymentID
        click(PrintClientTray.reStart)
        // Both conditions are needed, because running alone could still be the old deployment
        // before it stops.
        run.waitUntil("the restart") { StaticCache.reportServer.running && StaticCache.reportServer.deploymentID != before }
    }

    @Test
    fun `打开设置网站 and 重启报表服务`() {
        // no browser here: it names the address in a balloon instead
        click(PrintClientTray.openWebConfig)
        // Two restarts in a row must each give a fresh deployment id, not just one change from the
        // starting id.
        restart()
        val first = StaticCache.reportServer.deploymentID
        restart()
        assertNotEquals(first, StaticCache.reportServer.deploymentID)
        // The root route of the report server answers with a msg naming its address, checked here
        // over plain HTTP.
        assertTrue(run.get("/", reportServer = true).getString("msg").contains("http地址"))
    }

    @Test
    fun `检查更新 fetches the report templates from the system`() {
        run.jrxml("tray_label")
        // The host is the run's own WMS endpoint, so checkUpdate pulls the tray_label template
        // that jrxml registered just above.
        run.post("/print/client/saveSystemAddressConfig", mapOf(
            "host" to run.wmsUrl, "customerID" to "C1", "warehouseCode" to "W1", "realTimeUpdate" to false
        ), reportServer = false)
        click(PrintClientTray.checkUpdate)
        // Done only when the file is in reportsDir and the printer list has a row coded
        // tray_label.
        run.waitUntil("the template and its report-to-printer row") {
            File(StaticCache.reportsDir, "tray_label.jrxml").exists() &&
                run.get("/print/client/getJasperPrinterList").getJsonArray("data").any { (it as JsonObject).getString("code") == "tray_label" }
        }
    }

    @Test
    fun `sslStart saved true serves the report server over HTTPS`() {
        // The saved sslStart takes effect only at the restart below.
        run.post("/print/client/savePrintClientConfig", mapOf("autoStart" to false, "sslStart" to true, "port" to 30005), reportServer = false)
        try {
            restart()
            // setTrustAll and setVerifyHost(false) let the request through whatever certificate
            // the server presents.
            val client = WebClient.create(run.vertx, WebClientOptions().setSsl(true).setTrustAll(true).setVerifyHost(false))
            val answer = client.get(StaticCache.reportServer.port, "localhost", "/").send()
                .toCompletionStage().toCompletableFuture().get(10, TimeUnit.SECONDS).bodyAsJsonObject()
            assertTrue(answer.getString("msg").contains("https"), "$answer")
        } finally {
            run.post("/print/client/savePrintClientConfig", mapOf("autoStart" to false, "sslStart" to false, "port" to 30005), reportServer = false)
        }
    }
}
