/*
 * Checks the routes that print files fetched by URL. The local route takes a report code and a
 * list of URLs; the cloud route takes items with code, url and token. The shared run starts the
 * report server, registers report u1, calls useWms and writes a 200x100 PNG and a one-page PDF
 * into wmsDir so the URLs have files to serve. Successful calls are wrapped in run.printed, which
 * waits for output to reach the printer.
 */
package com.obvetix.cbt.print.client

import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class UrlPrintTest {
    companion object {
        /**
         * Built once in the companion, so every test shares the same files and report.
         */
        private val run = PrintClientRun.start().apply {
            get("/print/client/startReportServer")
            jrxml("u1"); useWms()
            ImageIO.write(BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", File(wmsDir, "label.png"))
            PDDocument().use { it.addPage(PDPage()); it.save(File(wmsDir, "doc.pdf")) }
        }
        /**
         * Expected msg whenever any of the URLs fails to download.
         */
        private const val notAll = "文件没有全部下载,请检查url地址是否错误,或者不可达"
    }

    /**
     * printer defaults to empty, which the route treats as the report's own printer, as the first
     * test checks.
     */
    private fun byUrl(code: String, vararg urls: String, printer: String = "") =
        run.post("/api/print/local/url/$code", mapOf("urls" to urls, "printer" to printer))

    private fun sf(vararg items: Map<String, String>, printer: String = "PDF") =
        run.post("/api/pdf/url/print", mapOf("printer" to printer, "data" to items))

    @Test
    fun `images and PDFs by URL reach the printer, images as PDF pages`() {
        // One PNG and one PDF give two printed documents, the image turned into a PDF page.
        val pdfs = run.printed(2) {
            assertEquals("success", byUrl("x", "${run.wmsUrl}/files/label.png", "${run.wmsUrl}/files/doc.pdf", printer = "PDF").getString("msg"))
        }
        assertEquals(2, pdfs.size)
        // no printer given: the report's printer
        run.printed { assertEquals(0, byUrl("u1", "${run.wmsUrl}/files/doc.pdf?v=1").getInteger("code")) }
    }

    @Test
    fun `print by URL errors`() {
        // Only unsupported extensions are reported, each once and in first-seen order: a.txt,
        // b.doc and c.txt give .txt, .doc.
        assertEquals("不支持的格式 .txt, .doc", byUrl("u1", "${run.wmsUrl}/files/a.txt", "${run.wmsUrl}/b.doc", "${run.wmsUrl}/c.txt").getString("msg"))
        // Port 1 on localhost refuses the connection; a missing file below gives the same message.
        assertEquals(notAll, byUrl("u1", "http://127.0.0.1:1/a.pdf").getString("msg"))
        assertEquals(notAll, byUrl("u1", "${run.wmsUrl}/files/none.png").getString("msg"))
        // Both the unknown printer name and the report code appear in the message.
        assertEquals("找不到打印机 at nope --> u1", byUrl("u1", "${run.wmsUrl}/files/doc.pdf", printer = "nope").getString("msg"))
    }

    @Test
    fun `SF cloud print downloads each PDF with its token and prints it`() {
        // With token t1 the download succeeds; without a token, as in s2 next, it fails with
        // notAll.
        run.printed { assertEquals(0, sf(mapOf("code" to "s1", "url" to "${run.wmsUrl}/sf/doc.pdf", "token" to "t1")).getInteger("code")) }

        assertEquals(notAll, sf(mapOf("code" to "s2", "url" to "${run.wmsUrl}/sf/doc.pdf")).getString("msg"))
        // a file that is no PDF does not stop the next one
        run.printed { assertEquals(notAll, sf(mapOf("code" to "s4", "url" to "${run.wmsUrl}/sf/label.png", "token" to "t1"),
            mapOf("code" to "s5", "url" to "${run.wmsUrl}/sf/doc.pdf", "token" to "t1")).getString("msg")) }
        // An unreachable URL on this route gives code 1.
        assertEquals(1, sf(mapOf("code" to "s3", "url" to "http://127.0.0.1:1/a.pdf", "token" to "t1")).getInteger("code"))
        // An empty printer is refused with no items at all in the request.
        assertEquals("No printer is specified", sf(printer = "").getString("msg"))
    }
}
