/*
 * Report-server tests that share one running program. Setup starts the report server, writes the
 * templates label and silent to the WMS folder, syncs them, and maps silent to NullPrinter. The
 * tests then cover preview and PDF download, printing through both routes, a printer set to
 * NullPrinter, and fetching a template again when real-time update is on.
 */
package com.obvetix.cbt.print.client

import io.vertx.core.json.JsonObject
import java.io.File
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.text.PDFTextStripper
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.MethodOrderer
import org.junit.jupiter.api.Order
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestMethodOrder

/**
 * The order matters: later tests depend on the sync and settings left by earlier ones, and the
 * last one turns realTimeUpdate on.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation::class)
class ReportTest {
    companion object {
        private val run = PrintClientRun.start().apply {
            get("/print/client/startReportServer")
            jrxml("label"); jrxml("silent")
            useWms()
            // Saved through the settings server (flag false). Only silent is mapped to
            // NullPrinter, so label keeps the printer the sync gave it.
            post("/print/client/saveJasperPrinterConfig", listOf(mapOf("code" to "silent", "printer" to "NullPrinter")), false)
        }
    }

    private fun preview(report: String) =
        run.post("/api/report/printReportOrPreview", mapOf("reportName" to report, "isPreview" to true, "data" to mapOf("name" to "张三")))

    /**
     * Downloads the PDF behind the preview link and extracts its text with PDFBox.
     */
    private fun previewText(report: String): String {
        val link = preview(report).getString("data")
        val pdf = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI(link)).build(), HttpResponse.BodyHandlers.ofByteArray())
        return PDDocument.load(pdf.body()).use { PDFTextStripper().getText(it) }
    }

    /**
     * Entries in body override the defaults in the map sum. For example, adding "printer" picks
     * the target while the report name and data stay the same.
     */
    private fun print(body: Map<String, Any>) = run.post("/api/report/printReportOrPreview", mapOf("reportName" to "label", "data" to mapOf("name" to "x")) + body)

    @Test
    @Order(1)
    fun `a preview gives a link to its PDF, Chinese text drawn with a font the machine has`() {
        val answer = preview("label")
        assertEquals("0", answer.getString("code"), "$answer")
        assertTrue(answer.getString("data").startsWith(run.url("/api/download/pdf?file=", true)))
        assertTrue(previewText("label").contains("你好 张三"))
    }

    @Test
    @Order(2)
    fun `the download serves only PDF names inside the temp folder`() {
        fun msg(file: String) = run.get("/api/download/pdf?file=$file", true).getString("msg")
        // An empty name, a non-PDF name, an encoded step up to the parent folder and an encoded
        // subfolder path must each get the same rejection message.
        listOf("", "a.txt", "..%2Fpdb.db.pdf", "2000_01_01%2Fa.pdf").forEach { assertEquals("不合法的请求路径!", msg(it), it) }
        assertEquals("找不到文件路径", msg("none.pdf"))
        assertEquals("找不到报表", preview("nosuch").getString("msg"))
    }

    @Test
    @Order(3)
    fun `both print routes reach the printer, with the printer, printerName or the report's printer`() {
        // A non-empty printer is used even when printerName names an unknown printer. An empty
        // printer falls back to printerName.
        run.printed { assertEquals(0, print(mapOf("printer" to "PDF", "printerName" to "nope")).getInteger("code")) }
        run.printed { assertEquals(0, print(mapOf("printer" to "", "printerName" to "PDF")).getInteger("code")) }
        val rows = listOf(mapOf("name" to "a"), mapOf("name" to "b"))
        run.printed {
            // The count route takes a JSON array of two rows. printed waits for at least one new
            // PDF.
            val answer = JsonObject(run.send("POST", run.url("/api/report/printReport/label/2", true), rows).body())
            assertEquals(0, answer.getInteger("code"), "$answer")
        }

        // An unknown printer with no other name given is refused with a message. A count that is
        // not a number gives code 1.
        assertEquals("未指定打印机", print(mapOf("printer" to "nope")).getString("msg"))
        assertEquals(1, run.post("/api/report/printReport/label/x", mapOf("name" to "a")).getInteger("code"))
    }

    @Test
    @Order(4)
    fun `a report whose printer is NullPrinter is not printed`() {
        // printed(0) waits 3 seconds and returns whatever PDFs appeared, which must be none.
        val pdfs = run.printed(0) { assertEquals(0, run.post("/api/report/printReport/silent/1", mapOf("name" to "a")).getInteger("code")) }
        assertEquals(listOf<File>(), pdfs)
    }

    @Test
    @Order(5)
    fun `with realTimeUpdate on a newer template is fetched before the report runs`() {
        // The template text is rewritten, and its previous modification time is kept for the step
        // below.
        val file = run.jrxml("label", "新版 ")
        val old = file.lastModified()
        // realTimeUpdate is still off from the setup, so the template synced earlier is used and
        // the old text shows.
        assertTrue(previewText("label").contains("你好"), "realTimeUpdate off: no check")

        run.post("/print/client/saveSystemAddressConfig", mapOf("host" to run.wmsUrl, "customerID" to "C1", "warehouseCode" to "W1", "realTimeUpdate" to true), false)
        // Moving the file's time forward 60 seconds gives the WMS a newer version, so the next
        // report fetches the template first.
        file.setLastModified(old + 60_000)
        assertTrue(previewText("label").contains("新版 张三"))
        run.printed { assertEquals(0, print(mapOf("printer" to "PDF")).getInteger("code"), "current version") }

        // With realTimeUpdate on, a template removed from the WMS makes the report fail with its
        // name in the message.
        File(run.wmsDir, "silent.jrxml").delete()
        assertEquals("report not found: silent", preview("silent").getString("msg"))
        // Nothing listens on port 1, so the check before the report cannot connect and the preview
        // fails.
        run.post("/print/client/saveSystemAddressConfig", mapOf("host" to "http://127.0.0.1:1", "customerID" to "C1", "warehouseCode" to "W1", "realTimeUpdate" to true), false)
        assertEquals("无法连接到系统", preview("label").getString("msg"))
    }
}
