/*
 * Builds paths for temporary report files inside a per-day folder under StaticCache.tmpDir,
 * creating that folder on demand, and deletes day folders older than a given number of days. File
 * names come from the caller, or from the current time plus a snowflake id.
 */
package com.obvetix.cbt.print.client.verticles.report.components

import com.obvetix.cbt.print.client.components.Generators
import com.obvetix.cbt.print.client.components.StaticCache
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import kotlin.io.deleteRecursively
import kotlin.io.walk

object FileUtils {

    const val jrprintSuffix = ".jrprint"
    const val pdfSuffix = ".pdf"

    /**
     * The clean method parses folder names back with this pattern, so changing it leaves existing
     * folders unparseable and never deleted.
     */
    val dateFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy_MM_dd")
    /**
     * The trailing underscore separates the time prefix from the id appended in tmpPdfFile.
     */
    val timeFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("HH_mm_ss_")


    fun getDir(): Path {
        val tmpDir = StaticCache.tmpDir
        val datePath = Paths.get(tmpDir, LocalDate.now().format(dateFormatter))
        if (Files.notExists(datePath)) {
            Files.createDirectories(datePath)
        }
        return datePath
    }

    fun tmpJrprintFile(fileName: String): Path = tmpFile(fileName, jrprintSuffix)

    fun tmpPdfFile(): Path {
        val fileName = Generators.snowFlake.nextId().toString()
        val prefix = LocalTime.now().format(timeFormatter)
        return tmpPdfFile(prefix + fileName)
    }

    fun tmpPdfFile(fileName: String): Path = tmpFile(fileName, pdfSuffix)

    fun tmpFile(fileName: String, suffix: String): Path =
        Paths.get(getDir().toAbsolutePath().toString(), "${fileName}${suffix}")


    /**
     * With days set to 0, only folders dated before today are removed. Entries whose names fail to
     * parse are skipped by the catch, which also swallows deletion errors.
     */
    fun clean(days: Long) {
        val date = LocalDate.now().minusDays(days)
        val tmpDir = Paths.get(StaticCache.tmpDir).toFile()
        if (tmpDir.isDirectory) {
            tmpDir.walk().maxDepth(1).forEach {
                if (it.isDirectory) {
                    try {
                        val dirDate = dateFormatter.parse(it.name).let { t -> LocalDate.from(t) }
                        if (dirDate.isBefore(date)) {
                            it.deleteRecursively()
                        }
                    } catch (ignore: Throwable) {

                    }
                }
            }
        }
    }

}
