/*
 * Test helper object. Its init block runs on first access: it clears the database and reports
 * folder, makes a keystore if needed, deploys MainVerticle, and blocks until the settings server
 * is running and three tables exist. Test classes touch it through start() in their companion
 * objects, so the program is up before any test method runs. The other members send HTTP requests
 * to either server, start a WMS server on a free port, write report templates into its folder, and
 * collect the PDFs that printing produces.
 */
package com.obvetix.cbt.print.client

import com.obvetix.cbt.print.client.components.StaticCache
import io.vertx.core.Vertx
import io.vertx.core.json.Json
import io.vertx.core.json.JsonObject
import com.obvetix.cbt.stubs.wms.WmsServer
import java.io.File
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.sql.DriverManager
import java.time.Duration
import java.util.concurrent.TimeUnit

/**
 * The whole print client, started once per test JVM (surefire forks one JVM per test class) in
 * target/run, as `java -jar` starts it: MainVerticle on a new Vert.x. Needs DISPLAY with a tray
 * and a CUPS default printer, as the README says.
 */
object PrintClientRun {
    val vertx: Vertx = Vertx.vertx()
    private val http: HttpClient = HttpClient.newHttpClient()

    /**
     * Runs before the deployment, so each test JVM starts from an empty database and reports
     * folder.
     */
    init {
        File(MainVerticle.DB_NAME).delete()
        File(StaticCache.reportsDir).deleteRecursively()
        keystore(File("."))
        // The get throws a TimeoutException if the deployment takes more than 60 seconds.
        vertx.deployVerticle(MainVerticle()).toCompletionStage().toCompletableFuture().get(60, TimeUnit.SECONDS)
        waitUntil("the settings server") { StaticCache.configServer.running }
        // MainVerticle creates its tables without waiting for them
        waitUntil("the tables") { tables().containsAll(listOf("jasper_server_config", "jasper_version_info", "cloud_print_config")) }
    }

    /**
     * Opens a fresh connection on each call. The sequence reads rows from sqlite_master until
     * next() returns false.
     */
    fun tables(): List<String> = DriverManager.getConnection("jdbc:sqlite:${MainVerticle.DB_NAME}").use { c ->
        c.createStatement().executeQuery("select name from sqlite_master where type = 'table'")
            .let { rs -> generateSequence { if (rs.next()) rs.getString(1) else null }.toList() }
    }

    /** Touch the object, so that the program is running. */
    fun start() = this

    /**
     * A keystore that already exists is kept. Otherwise keytool makes a self-signed RSA key for
     * localhost. The exit code is not checked.
     */
    fun keystore(dir: File) {
        if (File(dir, "keystore.p12").exists()) return
        ProcessBuilder(
            "keytool", "-genkeypair", "-alias", "localhost", "-keyalg", "RSA", "-keysize", "2048",
            "-dname", "CN=localhost", "-validity", "3650", "-storetype", "PKCS12",
            "-keystore", "keystore.p12", "-storepass", "KEYSTORE_PASSWORD"
        ).directory(dir).inheritIO().start().waitFor()
    }

    /**
     * The condition is tested before any sleep, so one that already holds returns at once. With
     * the default 30 seconds and 100 ms pauses, that is about 300 polls. The check call with a
     * Boolean and a message is the standard-library function, not the parameter, and it throws
     * IllegalStateException after the deadline.
     */
    fun waitUntil(what: String, seconds: Long = 30, check: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!check()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(100)
        }
    }

    /** Settings server (30004) by default; the report server with [reportServer]. */
    fun url(path: String, reportServer: Boolean = false) =
        if (reportServer) "${StaticCache.reportServer.url}$path" else "${StaticCache.configServer.url}$path"

    /**
     * A null body sends no body, a String is sent as it is, and anything else is encoded as JSON.
     * Extra headers are added after content-type, and the response is returned whatever its
     * status.
     */
    fun send(method: String, url: String, body: Any? = null, headers: Map<String, String> = mapOf()): HttpResponse<String> {
        val publisher = if (body == null) HttpRequest.BodyPublishers.noBody()
        else HttpRequest.BodyPublishers.ofString(if (body is String) body else Json.encode(body))
        val request = HttpRequest.newBuilder(URI(url)).method(method, publisher).timeout(Duration.ofSeconds(60))
            .header("content-type", "application/json").apply { headers.forEach { (k, v) -> header(k, v) } }
        return http.send(request.build(), HttpResponse.BodyHandlers.ofString())
    }

    /**
     * get defaults to the settings server and post to the report server. Both throw if the body is
     * not a JSON object.
     */
    fun get(path: String, reportServer: Boolean = false): JsonObject =
        JsonObject(send("GET", url(path, reportServer)).body())

    fun post(path: String, body: Any, reportServer: Boolean = true): JsonObject =
        JsonObject(send("POST", url(path, reportServer), body).body())

    /** The WMS stand-in, serving target/run/wms; its report templates are written with [jrxml]. */
    val wmsDir = File("wms").apply { deleteRecursively(); mkdirs() }
    /**
     * Port 0 lets the system choose a port, and wmsUrl reads the one actually bound. Being lazy,
     * the server starts on first use.
     */
    val wms: WmsServer by lazy { WmsServer.start(0, wmsDir.toPath()) }
    val wmsUrl by lazy { "http://127.0.0.1:${wms.port()}" }

    /** A one-field report (field "name") whose text is [text] + name, in a font the machine lacks. */
    fun jrxml(code: String, text: String = "你好 ") = File(wmsDir, "$code.jrxml").apply {
        writeText("""<?xml version="1.0" encoding="UTF-8"?>
<jasperReport xmlns="http://jasperreports.sourceforge.net/jasperreports" name="$code" pageWidth="300" pageHeight="100" columnWidth="300" leftMargin="0" rightMargin="0" topMargin="0" bottomMargin="0">
<field name="name" class="java.lang.String"/>
<detail><band height="30"><textField><reportElement x="0" y="0" width="300" height="30"/><textElement><font fontName="宋体" size="12"/></textElement>
<textFieldExpression><![CDATA["$text" + ${'$'}F{name}]]></textFieldExpression></textField></band></detail>
</jasperReport>""")
    }

    /** Saves the system address of the WMS stand-in and syncs its templates. */
    fun useWms(realTimeUpdate: Boolean = false, host: String = wmsUrl): JsonObject {
        // The false flag sends the save to the settings server. The sync answer is returned for
        // the caller to check.
        post("/print/client/saveSystemAddressConfig", mapOf("host" to host, "customerID" to "C1",
            "warehouseCode" to "W1", "realTimeUpdate" to realTimeUpdate), false)
        return get("/print/client/syncJasperPrinterConfig")
    }

    /** Runs [action] and waits for [n] new PDFs from cups-pdf (~/PDF); with n = 0 it waits 3 s for none. */
    fun printed(n: Int = 1, action: () -> Unit): List<File> {
        val dir = File(System.getProperty("user.home"), "PDF")
        // listFiles gives null when ~/PDF does not exist, and orEmpty turns that into no files.
        fun pdfs() = dir.listFiles { f -> f.extension == "pdf" }.orEmpty().toSet()
        val before = pdfs()
        action()
        // New files are found by set difference with the snapshot. More than n can be returned if
        // extra PDFs arrive.
        if (n == 0) Thread.sleep(3000) else waitUntil("$n PDF(s) from cups-pdf", 60) { (pdfs() - before).size >= n }
        return (pdfs() - before).toList()
    }
}
