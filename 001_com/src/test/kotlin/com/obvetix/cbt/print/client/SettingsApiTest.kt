/*
 * Settings-server tests on one running program with the report server started. They cover the
 * settings page and its origin check, printer lists on both servers, the system address, template
 * sync into the reports folder and the printer table, sync errors, client settings, and print
 * logs. The tests run in order because each one relies on the saved settings and synced templates
 * left by the ones before it.
 */
package com.obvetix.cbt.print.client

import com.obvetix.cbt.print.client.components.StaticCache
import io.vertx.core.json.JsonArray
import io.vertx.core.json.JsonObject
import java.io.File
import java.sql.DriverManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.MethodOrderer
import org.junit.jupiter.api.Order
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestMethodOrder

@TestMethodOrder(MethodOrderer.OrderAnnotation::class)
class SettingsApiTest {
    companion object {
        private val run = PrintClientRun.start().apply { get("/print/client/startReportServer") }
    }

    private fun data(path: String) = run.get(path).getValue("data")
    /**
     * Maps each report code to its printer; with duplicate codes, the last row wins.
     */
    private fun jasperPrinters() = (data("/print/client/getJasperPrinterList") as JsonArray)
        .associate { (it as JsonObject).getString("code") to it.getString("printer") }

    @Test
    @Order(1)
    fun `the settings page is served at the root`() {
        val page = run.send("GET", run.url("/"))
        assertEquals(200, page.statusCode())
        assertTrue(page.body().contains("打印客户端设置") && page.body().contains("getPrintClientConfig"))
        // the settings API answers the settings page's origin, not another site's
        fun status(origin: String) = run.send("GET", run.url("/print/client/getPrintClientConfig"), headers = mapOf("Origin" to origin)).statusCode()
        // The pair puts both statuses into one assertion. The page's own origin is answered, and
        // another origin gets 403.
        assertEquals(200 to 403, status("http://localhost:30004") to status("http://example.com"))
    }

    @Test
    @Order(2)
    fun `printers are listed by both servers`() {
        assertTrue((data("/print/client/getPrinterNames") as JsonArray).contains("PDF"))
        // The report server answers at its root as well as at its printer routes.
        assertEquals("报表服务正在运行中,请访问http地址", run.get("/", true).getString("msg"))
        assertTrue(run.get("/api/printer/status", true).getString("msg").startsWith("报表服务正在运行中"))
        assertTrue((run.get("/api/printer/printers", true).getValue("data") as JsonArray).contains("PDF"))
        assertEquals("PDF", run.get("/api/printer/defaultPrinter", true).getValue("data"))
        // a default printer chosen after the report server started
        fun lpadmin(vararg args: String) = ProcessBuilder("lpadmin", *args).inheritIO().start().waitFor()
        try {
            lpadmin("-p", "PDF2", "-v", "cups-pdf:/", "-E"); lpadmin("-d", "PDF2")
            // The new default shows at once, so the route reads the default printer on each
            // request.
            assertEquals("PDF2", run.get("/api/printer/defaultPrinter", true).getValue("data"))
        } finally {
            lpadmin("-d", "PDF"); lpadmin("-x", "PDF2")
        }
    }

    @Test
    @Order(3)
    fun `the system address is saved, read back and saved again`() {
        // The unreachable address is saved first and then overwritten by the WMS address, so
        // saving twice replaces the stored value.
        for (host in listOf("http://127.0.0.1:1", run.wmsUrl)) {
            val saved = run.post("/print/client/saveSystemAddressConfig",
                mapOf("host" to host, "customerID" to "C1", "warehouseCode" to "W1"), false)
            assertEquals(0, saved.getInteger("code"), "$saved")
            val config = data("/print/client/getSystemAddressConfig") as JsonObject
            assertEquals(host, config.getString("host"))
            assertEquals("W1", config.getString("warehouseCode"))
        }
    }

    @Test
    @Order(4)
    fun `templates sync from the system into the reports folder and the report-to-printer table`() {
        run.jrxml("r1"); run.jrxml("r2")
        // useWms saves the WMS address and runs a sync, whose message is checked here.
        assertEquals("更新成功", run.useWms().getString("msg"))
        assertTrue(File(StaticCache.reportsDir, "r1.jrxml").readText().contains("你好"))
        // The table fills after the sync has answered, so it is polled. New codes get PDF as their
        // printer.
        run.waitUntil("the table") { jasperPrinters() == mapOf("r1" to "PDF", "r2" to "PDF") }
        // The stored version is in seconds. For example, a modification time of 12,345 ms becomes
        // 12.
        val version = File(run.wmsDir, "r1.jrxml").lastModified() / 1000
        run.waitUntil("the versions kept") { DriverManager.getConnection("jdbc:sqlite:${MainVerticle.DB_NAME}").use { c ->
            c.createStatement().executeQuery("select version from jasper_version_info where code = 'r1'").let { it.next() && it.getLong(1) == version } } }

        // a template gone from the system leaves the table; the saved printer of the others stays
        run.post("/print/client/saveJasperPrinterConfig", listOf(mapOf("code" to "r1", "printer" to "NullPrinter")), false)
        File(run.wmsDir, "r2.jrxml").delete()
        run.useWms()
        run.waitUntil("the table") { jasperPrinters() == mapOf("r1" to "NullPrinter") }
    }

    @Test
    @Order(5)
    fun `the system gives the sync's errors`() {
        // An unreachable address and an empty address give different sync messages.
        assertEquals("无法连接到系统", run.useWms(host = "http://127.0.0.1:1").getString("msg"))
        run.post("/print/client/saveSystemAddressConfig", mapOf("host" to "", "customerID" to "C1", "warehouseCode" to "W1", "realTimeUpdate" to false), false)
        assertEquals("系统地址配置不正确", run.get("/print/client/syncJasperPrinterConfig").getString("msg"))
    }

    @Test
    @Order(6)
    fun `client settings are saved and read back`() {
        // Keys are sent exactly as the settings API names them.
        val settings = mapOf("autoStart" to true, "sslStart" to false, "port" to 30005, "cloudPrintUpperLimmit" to 7,
            "batchCloudPrint" to true, "realTimeUpdate" to true)
        assertEquals("已更新", run.post("/print/client/savePrintClientConfig", settings, false).getString("msg"))
        val read = data("/print/client/getPrintClientConfig") as JsonObject
        // Values are compared as text, so a number or Boolean matches whatever JSON type the API
        // reads back.
        settings.forEach { (k, v) -> assertEquals("$v", read.getValue(k)?.toString(), k) }
        // autoStart and realTimeUpdate are set back to false so the log test below does not check
        // the WMS before its reports run.
        run.post("/print/client/savePrintClientConfig", settings + ("autoStart" to false) + ("realTimeUpdate" to false), false)
    }

    @Test
    @Order(7)
    fun `print logs list the report jobs with their steps`() {
        run.jrxml("log1"); run.useWms()
        // One preview succeeds and one names a report that does not exist, so the log should hold
        // one success and one error.
        val preview = run.post("/api/report/printReportOrPreview", mapOf("reportName" to "log1", "isPreview" to true, "data" to mapOf("name" to "x")))
        assertEquals("0", preview.getValue("code").toString(), "$preview")
        run.post("/api/report/printReportOrPreview", mapOf("reportName" to "nosuch", "isPreview" to true, "data" to mapOf("name" to "x")))

        lateinit var headers: List<JsonObject>
        run.waitUntil("the log headers") {
            // The log routes return a bare JSON array, so send is used here because get would
            // parse the body as an object.
            headers = JsonArray(run.send("GET", run.url("/print/client/getJasperPrintLogHeader")).body()).map { it as JsonObject }
            headers.size == 2 && headers.count { it.getString("endAt") != null } == 1 && headers.any { it.getString("status") == "ERROR" }
        }
        val ok = headers.first { it.getString("reportName") == "log1" }
        assertEquals("SUCCESS", ok.getString("status"))
        assertTrue(ok.getString("filePath").endsWith(".pdf"))
        assertEquals("ERROR", headers.first { it.getString("reportName") == "nosuch" }.getString("status"))
        val details = JsonArray(run.send("GET", run.url("/print/client/getJasperPrintLogDetail?headerId=${ok.getString("id")}")).body())
        // The steps of a successful preview are logged in this order, and each must have an end
        // time.
        assertEquals(listOf("查询报表", "指定临时pdf文件", "填充JasperPrint", "渲染pdf文件"),
            details.map { (it as JsonObject).getString("description") })
        assertTrue(details.all { (it as JsonObject).getString("endAt") != null }, "$details")
        // No cloud print ran, so both cloud log routes give empty arrays.
        assertEquals("[]", run.send("GET", run.url("/print/client/getCloudPrintLogDetail")).body())
        assertTrue(JsonArray(run.send("GET", run.url("/print/client/getCloudPrintLogHeader")).body()).isEmpty)
    }
}
