/*
 * Turns a named Jasper report plus a data string into either a rendered PDF for preview or a print
 * job. Preview opens a tracer, and each step (find report, pick temp file, fill, render) is
 * recorded as its own detail span. Printing runs the same lookup and fill without tracing.
 */
package com.obvetix.cbt.print.client.verticles.report.components

import com.obvetix.cbt.print.client.dao.JasperPrinterConfigDao
import com.obvetix.cbt.print.client.logger.JasperTraceLogger
import com.obvetix.cbt.print.client.logger.Tracer
import io.vertx.core.impl.NoStackTraceThrowable
import java.nio.file.Path
import net.sf.jasperreports.engine.JasperPrint
import net.sf.jasperreports.engine.JasperReport

object ReportServerUtils {
  suspend fun previewJasperReport(reportName: String, data: String): String {
    val tracer = JasperTraceLogger.traceHeaderBeg()
    // Report name and type are merged into the tracer values before init() is called.
    tracer.values = tracer.values + mapOf("reportName" to reportName, "type" to "preview")
    tracer.init()
    try {
      return directPreviewJasperReport(reportName, data, tracer)
    } catch (e: Throwable) {
      // The error is recorded on the tracer, then the same throwable is rethrown to the caller.
      tracer.withError(e.toString())
      throw e;
    }
  }

  suspend fun directPreviewJasperReport(
    reportName: String,
    data: String,
    tracer: Tracer
  ): String {
    // JasperReport
    val jr: JasperReport
    run {
      val tracerDetail = tracer.detailTracer("查询报表","{\"reportName\":\"$reportName\"}").init()
      // An unknown report name throws here, before any temp file is chosen.
      jr = JasperUtils.findJasper(reportName) ?: throw NoStackTraceThrowable("找不到报表")
      tracerDetail.end()
    }
    // PdfFile
    val pdfFile: Path
    run {
      val tracerDetail = tracer.detailTracer("指定临时pdf文件").init()
      pdfFile = FileUtils.tmpPdfFile()
      tracerDetail.end("output" to "{\"pdfFilePath\":\"$pdfFile\"}")
    }
    // JasperPrint
    val jasperPrint: JasperPrint
    run {
      val tracerDetail = tracer.detailTracer("填充JasperPrint").init()
      // Kotlin's toByteArray() encodes the data string as UTF-8.
      jasperPrint = JasperUtils.fillReport(jr,data.toByteArray().inputStream())
      tracerDetail.end()
    }
    run {
      val tracerDetail = tracer.detailTracer("渲染pdf文件").init()
      JasperUtils.renderPdf(jasperPrint, "$pdfFile")
      tracerDetail.end()
    }
    tracer.end("filePath" to "$pdfFile")
    // Callers get only the file name; the full path goes to the tracer output.
    return pdfFile.fileName.toString()
  }

  fun printJasperReport(reportName: String, printerName: String, data: String, copies: Int) {
    val jr = JasperUtils.findJasper(reportName) ?: throw NoStackTraceThrowable("找不到报表")
    // A blank printerName falls back to the printer configured for the report code; result() does
    // not wait, so a null value ends in the throw below.
    val printService = PrinterUtils.findServiceByName(
      if (printerName.isBlank()) JasperPrinterConfigDao.getPrinterByCode(reportName).result() else printerName
    ) ?: throw NoStackTraceThrowable("未指定打印机")
    val jasperPrint = JasperUtils.fillReport(jr, data.toByteArray().inputStream())
    JasperUtils.exportToPrintService(jasperPrint,printService,copies)
  }
}
