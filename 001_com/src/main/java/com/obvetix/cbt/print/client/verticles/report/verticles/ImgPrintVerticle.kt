/*
 * Listens on the event bus for image report print requests and sends each given URL to a printer.
 * A request is turned into an ImgReportDto, then checked in order: URL list, file suffixes, then
 * which printer to use. Only after every file has downloaded are the documents printed, one print
 * job per URL. The reply is "success" or a failure with code 1 and the error message.
 */
package com.obvetix.cbt.print.client.verticles.report.verticles

import com.obvetix.cbt.print.client.components.LoggingCoroutineVerticle
import com.obvetix.cbt.print.client.dao.JasperPrinterConfigDao
import com.obvetix.cbt.print.client.extensions.consumer
import com.obvetix.cbt.print.client.verticles.report.components.ImgUtils
import com.obvetix.cbt.print.client.verticles.report.components.PrinterUtils
import com.obvetix.cbt.print.client.verticles.report.dto.ImgReportDto
import io.vertx.core.eventbus.Message
import io.vertx.core.json.JsonObject
import io.vertx.kotlin.coroutines.await
import java.awt.print.Book
import java.awt.print.PageFormat
import java.awt.print.Printable
import java.awt.print.PrinterJob
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.apache.logging.log4j.kotlin.Logging
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.printing.PDFPrintable

class ImgPrintVerticle : LoggingCoroutineVerticle(), Logging {
    suspend override fun start() {
        consumer("imgReportPrint", ::print)
    }

    /**
     * Work runs on Dispatchers.IO so blocking downloads and printing stay off the event loop; any
     * Throwable, including the checks in the private overload, becomes msg.fail(1, ...).
     */
    fun print(msg: Message<JsonObject>) {
        launch(Dispatchers.IO) {
            try {
                val dto = msg.body().mapTo(ImgReportDto::class.java)
                print(dto)
                msg.reply("success")
            } catch (e: Throwable) {
                logger.error(e.message ?: e.toString(), e)
                msg.fail(1, e.message)
            }
        }
    }

    private suspend fun print(dto: ImgReportDto) {
        val urls = dto.urls
        // A copies value of 0 or -3 is raised to 1 before printing.
        if (dto.copies < 1) {
            dto.copies = 1
        }
        if (urls == null || urls.isEmpty()) {
            throw Throwable("urls can not be empty")
        }
        val UN_SUPPORT = mutableSetOf<String>()
        // All URLs are checked before anything is downloaded, and every bad suffix is collected so
        // one error lists them all.
        urls.forEach { url ->
            val suffix = ImgUtils.subSuffix(url)
            if (!ImgUtils.SUPPPORTED.contains(suffix)) {
                UN_SUPPORT.add(suffix)
            }
        }
        if (UN_SUPPORT.isNotEmpty()) {
            throw Throwable("不支持的格式 ${UN_SUPPORT.joinToString()}")
        }
        val printer = dto.printer
        if (printer.isNullOrEmpty() && dto.code.isNullOrEmpty()) {
            throw Throwable("错误的参数，没有指定报表或打印机")
        }
        // An explicit printer name wins; the code lookup runs only when printer is null or empty.
        val p = if (printer.isNullOrEmpty()) {
            JasperPrinterConfigDao.getPrinterByCode(dto.code!!).await()
        } else {
            dto.printer
        }
        val printService = PrinterUtils.findServiceByName(p)
        if (printService == null) {
            throw Throwable("找不到打印机 at ${dto.printer} --> ${dto.code}")
        }
        val data = mutableMapOf<String, ByteArray>()
        val successCounts = mutableMapOf<String, AtomicInteger>()
        ImgUtils.download(this, urls, data, successCounts)
        // Counts for all keys are summed; with 3 URLs and a total of 2 this throws before any page
        // is printed.
        var success = 0
        successCounts.forEach { _, u ->
            success += u.get()
        }
        if (urls.size != success) {
            throw Throwable("文件没有全部下载,请检查url地址是否错误,或者不可达")
        }
        // Each URL gets its own PrinterJob, so copies applies per document; if one job throws,
        // earlier URLs stay printed and the error reaches the reply.
        urls.forEach { url ->
            val pjob: PrinterJob = ImgUtils.printJob()
            val pdDocument = PDDocument.load(data[url])
            try {
                val format: PageFormat = pjob.defaultPage()
                format.orientation = dto.pageFormatOrientation()
                format.paper = dto.paper()
                val book = Book()
                val pdfp: Printable = PDFPrintable(pdDocument, dto.printableScaling(), dto.showPageBorder, dto.dpi)
                // The same printable is appended once per page, so the book's page count matches
                // the document.
                book.append(pdfp, format, pdDocument.numberOfPages)
                pjob.setPageable(book)
                pjob.copies = dto.copies
                pjob.printService = printService
                pjob.print()
            } finally {
                // Close errors are only logged, so they never hide an exception thrown by print.
                try {
                    pdDocument.close()
                } catch (e: Exception) {
                    logger.error("[$url] pdDocument close with exception ->${e.message}")
                    logger.error(e)
                }
            }
            logger.info("url print success -> $url")
        }
    }
}
