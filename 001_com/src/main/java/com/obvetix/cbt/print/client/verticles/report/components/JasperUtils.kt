/*
 * Stores report templates delivered as Base64 items in the reports directory, turns a report code
 * into a compiled JasperReport, and fills and exports reports to PDF or a print service.
 * writeJasperFile deletes old copies and writes a new template. findJasper then serves a report
 * from an in-memory cache, else loads a compiled .jasper file, else compiles the .jrxml source
 * into one. Per-code monitors serialize file work for the same code. Nested calls for that code do
 * not deadlock because JVM monitors are reentrant. Filled JasperPrint objects then go to exportPdf
 * or exportToPrintService.
 */
package com.obvetix.cbt.print.client.verticles.report.components

import com.obvetix.cbt.print.client.components.LoggingAround
import com.obvetix.cbt.print.client.components.StaticCache
import com.obvetix.cbt.print.client.dao.JasperVersionDao
import com.obvetix.cbt.print.client.domain.JasperPrinterConfig
import com.obvetix.cbt.print.client.domain.ReportResponseItem
import com.obvetix.cbt.print.client.util.jasper.FontFallbackJRPdfExporter
import java.io.File
import java.io.InputStream
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import javax.print.PrintService
import javax.print.attribute.HashPrintRequestAttributeSet
import javax.print.attribute.HashPrintServiceAttributeSet
import javax.print.attribute.PrintRequestAttributeSet
import javax.print.attribute.PrintServiceAttributeSet
import javax.print.attribute.standard.Copies
import net.sf.jasperreports.engine.JasperCompileManager
import net.sf.jasperreports.engine.JasperFillManager
import net.sf.jasperreports.engine.JasperPrint
import net.sf.jasperreports.engine.JasperReport
import net.sf.jasperreports.engine.data.JsonDataSource
import net.sf.jasperreports.engine.export.JRPrintServiceExporter
import net.sf.jasperreports.engine.util.JRLoader
import net.sf.jasperreports.engine.xml.JRXmlLoader
import net.sf.jasperreports.export.ExporterInputItem
import net.sf.jasperreports.export.SimpleExporterInput
import net.sf.jasperreports.export.SimpleExporterInputItem
import net.sf.jasperreports.export.SimpleOutputStreamExporterOutput
import net.sf.jasperreports.export.SimplePrintServiceExporterConfiguration

object JasperUtils: LoggingAround {

    const val _jasperSuffix = "jasper"
    const val _jrxmlSuffix = "jrxml"
    const val jasperSuffix = ".$_jasperSuffix"
    const val jrxmlSuffix = ".$_jrxmlSuffix"

    /**
     * Extensions without the leading dot, matched against an item's lowercased type, so "JRXML"
     * also qualifies.
     */
    val supportTypes = setOf(_jasperSuffix, _jrxmlSuffix)

    /**
     * Maps report code to the loaded report; entries are dropped by writeJasperFile so a new
     * upload is reloaded on the next lookup.
     */
    internal val jasperCache by lazy {
        ConcurrentHashMap<String, JasperReport>()
    }

    /**
     * One monitor object per report code, created on first use and never removed; only its
     * identity as a lock is relied on.
     */
    private val locks by lazy {
        ConcurrentHashMap<String, AtomicBoolean>()
    }

    /**
     * A miss is not cached when no file exists, so a later call retries the disk lookup after the
     * template has been written.
     */
    fun findJasper(code: String): JasperReport? {
        return jasperCache[code] ?: findJasperReport(code).let {
            it?.also { jasperCache[code] = it }
        }
    }

    // Runs func while holding the monitor kept for the given report code.
    private fun <T>lock(code: String, func: () -> T): T {
        val loc = locks.getOrPut(code) { AtomicBoolean(false) }
        synchronized(loc) {
            loc.set(true)
            val t = func()
            loc.set(false)
            return t
        }
    }

    /**
     * Produces a config for each usable item and drops the rest. Template items need a nonblank
     * code, a jasper or jrxml type and nonblank content, and are written to disk first. URL items
     * (type compared ignoring case) yield a config without any file being written.
     */
    fun writeJasperFiles(items: List<ReportResponseItem>) =
        items.mapNotNull {
            when {
                (it.code.isNotBlank()) && supportTypes.contains(it.type.lowercase()) && it.file.isNotBlank() -> {
                    writeJasperFile(it)
                    JasperPrinterConfig(it.code)
                }
                "URL".equals(it.type, true) -> {
                    JasperPrinterConfig(it.code)
                }
                else -> null
            }
        }

    /**
     * Runs under the code's monitor so lookups for the same code cannot load files while they are
     * being replaced.
     */
    fun writeJasperFile(item: ReportResponseItem) = lock(item.code) {
        // Evicted first so findJasper cannot keep returning the report built from the previous
        // template.
        jasperCache.remove(item.code)
        val reportsDir = Paths.get(StaticCache.reportsDir)
        if (!Files.exists(reportsDir) || !Files.isDirectory(reportsDir)) {
            Files.createDirectories(reportsDir)
        }
        // Decoding happens before any deletion, so content that is not valid Base64 throws and
        // leaves the existing files untouched.
        val bytes = Base64.getDecoder().decode(item.file)
        val sourceFilePath = jrxmlPath(item.code)
        // Both forms are removed because findJasperReport prefers an existing .jasper. A stale
        // compiled file would otherwise shadow a newly uploaded .jrxml.
        Files.deleteIfExists(sourceFilePath)
        val jasperPath = jasperPath(item.code)
        Files.deleteIfExists(jasperPath)
        // The file name is the code plus the lowercased type, e.g. code "inv" with type "JRXML"
        // becomes inv.jrxml.
        val path = itemPath(item)
        Files.write(path, bytes)
        JasperVersionDao.saveAndCompare(item.code, item.version) {}
    }

    /**
     * Rejects names that escape the reports directory or point at it. For example, "../x.jasper"
     * normalizes outside the base, and require then throws IllegalArgumentException. The returned
     * path is the unnormalized one built from the directory and name.
     */
    private fun reportsFile(fileName: String): Path {
        val path = Paths.get("${StaticCache.reportsDir}/$fileName")
        val base = Paths.get("${StaticCache.reportsDir}/").toAbsolutePath().normalize()
        val resolved = path.toAbsolutePath().normalize()
        require(resolved.startsWith(base) && resolved != base) { "Invalid report file name: $fileName" }
        return path
    }

    internal fun itemPath(item: ReportResponseItem) = lock(item.code) {
        reportsFile("${item.code}.${item.type.lowercase()}")
    }

    internal fun jasperPath(reportName: String) =  lock(reportName) {
        reportsFile("$reportName$jasperSuffix")
    }

    internal fun jrxmlPath(reportName: String) = lock(reportName) {
        reportsFile("$reportName$jrxmlSuffix")
    }

    private fun findJasperReportWithJasperFile(reportName: String) = lock(reportName) {
        val file = jasperPath(reportName)
        if (Files.exists(file)) {
            // Loads a precompiled report from the .jasper file; the cast fails if the file holds
            // another serialized type.
            file.toUri().toURL().openStream().use {
                JRLoader.loadObject(it) as JasperReport
            }
        } else {
            null
        }
    }

    /**
     * Compiles the .jrxml source and writes the result to the .jasper path. Later lookups for this
     * code then take the faster precompiled branch.
     */
    private fun findJasperReportWithJrxmlFile(reportName: String) = lock(reportName) {
        val file = jrxmlPath(reportName)
        if (Files.exists(file)) {
            val design = JRXmlLoader.load(file.toString())
            val jasperFile = jasperPath(reportName)
            JasperCompileManager.compileReportToFile(
                design,
                jasperFile.toString()
            )
            JRLoader.loadObject(jasperFile.toUri().toURL()) as JasperReport
        } else {
            null
        }
    }

    /**
     * The compiled file wins over the source; null only when neither file exists for the code.
     */
    private fun findJasperReport(reportName: String): JasperReport? =
        findJasperReportWithJasperFile(reportName) ?:
        findJasperReportWithJrxmlFile(reportName)

    /**
     * Delegates to the String-path overload, passing the file's path as text.
     */
    fun fillReportToFile(
        jasperReport: JasperReport,
        datasourceStream: InputStream,
        jrprintFilePath: File,
        params: MutableMap<String, Any?> = mutableMapOf()
    ) = fillReportToFile(jasperReport, datasourceStream, jrprintFilePath.toString(), params)

    fun fillReport(
        jasperReport: JasperReport,
        datasourceStream: InputStream,
        params: MutableMap<String, Any?> = mutableMapOf()
    ): JasperPrint {

            // JsonDataSource parses the whole stream as JSON; logInfo's block result is returned
            // as the value.
            val dataSource = logInfo("build dataSource") {
                JsonDataSource(datasourceStream)
            }

            return logInfo("fill JasperReport") {
                JasperFillManager.fillReport(
                    jasperReport,
                    params,
                    dataSource
                )
            }

    }

    /**
     * Fills directly into a .jrprint file, which renderPdf can later load by path.
     */
    fun fillReportToFile(
        jasperReport: JasperReport,
        datasourceStream: InputStream,
        jrprintFilePath: String,
        params: MutableMap<String, Any?> = mutableMapOf()
    ) {
        val dataSource = JsonDataSource(datasourceStream)
        JasperFillManager.fillReportToFile(
            jasperReport,
            jrprintFilePath,
            params,
            dataSource
        )
    }

    fun renderPdf(jasperPrint: JasperPrint, pdfFilePath: String) {
        exportPdf(jasperPrint, pdfFilePath)
    }

    fun exportPdf(
        jasperPrint: JasperPrint,
        pdfFilePath: String
    ) {
        // A project exporter subclass is used instead of the stock PDF exporter; it writes to the
        // given file path.
        val exporter = FontFallbackJRPdfExporter()
        exporter.setExporterInput(SimpleExporterInput(jasperPrint))
        exporter.setExporterOutput(SimpleOutputStreamExporterOutput(pdfFilePath))
        exporter.exportReport()
    }

    fun renderPdf(jrprintFilePath: String, pdfFilePath: String) {
        // Reads back a serialized JasperPrint, such as one written by fillReportToFile.
        val jasperPrint = JRLoader.loadObjectFromFile(jrprintFilePath) as JasperPrint
        exportPdf(jasperPrint, pdfFilePath)
    }

    fun exportToPrintService(
        jasperPrint: JasperPrint,
        printService: PrintService,
        copies: Int = 1
    ) {
        val exporter = JRPrintServiceExporter()
        // Copy counts below one are raised to one, e.g. 0 or -3 both print a single copy.
        val configuration = defaultExporterConfiguration(printService, if (copies < 1) 1 else copies)
        exporter.setExporterInput(
            SimpleExporterInput(
                mutableListOf<ExporterInputItem>(
                    SimpleExporterInputItem(jasperPrint)
                )
            )
        )
        exporter.setConfiguration(configuration)
        exporter.exportReport()
    }

    /**
     * Both dialogs are turned off so printing goes straight to the given service without user
     * interaction. The service attribute set is left empty and only the copy count is requested.
     */
    fun defaultExporterConfiguration(printService: PrintService, copies: Int = 1): SimplePrintServiceExporterConfiguration {
        val printRequestAttributeSet: PrintRequestAttributeSet = HashPrintRequestAttributeSet()
        printRequestAttributeSet.add(Copies(copies))
        val printServiceAttributeSet: PrintServiceAttributeSet = HashPrintServiceAttributeSet()

        return SimplePrintServiceExporterConfiguration().also {
            it.setPrintService(printService)
            it.setPrintRequestAttributeSet(printRequestAttributeSet)
            it.setPrintServiceAttributeSet(printServiceAttributeSet)
            it.setDisplayPageDialog(false)
            it.setDisplayPrintDialog(false)
        }
    }

}
