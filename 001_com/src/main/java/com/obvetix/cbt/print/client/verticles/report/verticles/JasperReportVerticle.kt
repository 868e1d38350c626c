/*
 * Serves Jasper report preview and print requests arriving on two event-bus addresses, handing the
 * rendering to ReportServerUtils. Each request body is mapped to PrintReportDto, then
 * checkJasperVersion may download a newer template from the configured system and store it before
 * running the supplied action. Errors are logged and answered with msg.fail code 1 instead of a
 * reply.
 */
package com.obvetix.cbt.print.client.verticles.report.verticles

import com.obvetix.cbt.print.client.dao.JasperPrinterConfigDao
import com.obvetix.cbt.print.client.dao.JasperServerConfigDao
import com.obvetix.cbt.print.client.dao.JasperVersionDao
import com.obvetix.cbt.print.client.domain.ReportResponseItem
import com.obvetix.cbt.print.client.domain.SystemAddressConfig
import com.obvetix.cbt.print.client.extensions.consumer
import com.obvetix.cbt.print.client.verticles.report.components.JasperUtils
import com.obvetix.cbt.print.client.verticles.report.components.ReportServerUtils
import com.obvetix.cbt.print.client.verticles.report.dto.PrintReportDto
import io.vertx.core.eventbus.Message
import io.vertx.core.json.Json
import io.vertx.core.json.JsonObject
import io.vertx.ext.web.client.WebClient
import io.vertx.kotlin.coroutines.CoroutineVerticle
import io.vertx.kotlin.coroutines.await
import kotlinx.coroutines.launch
import org.apache.logging.log4j.kotlin.Logging

/**
 * Jasper报表下载、打印、预览
 */
class JasperReportVerticle : CoroutineVerticle(), Logging {

    /**
     * Lazy, so the client is created from the verticle's vertx only when a version check first
     * needs it.
     */
    private val reportClient: WebClient by lazy { WebClient.create(vertx) }

    override suspend fun start() {
        consumer("jasperReportPreview") { preview(it) }
        consumer("jasperReportPrint") { print(it) }
    }

    /**
     * launch runs in the verticle's coroutine scope, so the handler returns at once and the reply
     * is sent later.
     */
    fun preview(msg: Message<JsonObject>) = launch {
        val dto = msg.body().mapTo(PrintReportDto::class.java)
        val reportName = dto.reportName
        checkJasperVersion(reportName, msg) {
            runCatching {
                val data = Json.encode(dto.data)
                val logId = ReportServerUtils.previewJasperReport(reportName, data)
                msg.reply(logId)
            }.onFailure {
                logger.error(it.message ?: it.toString(), it)
                msg.fail(1, it.message)
            }
        }
    }

    fun print(msg: Message<JsonObject>) {
        launch {
            val dto = msg.body().mapTo(PrintReportDto::class.java)
            val defaultPrinter = JasperPrinterConfigDao.getPrinterByCode(dto.reportName).await()
            // A configured printer value of "NullPrinter" skips printing entirely: the message
            // gets a success reply without a version check or report call.
            if ("NullPrinter" == defaultPrinter) {
                logger.info("不打印 ---------------------------------------------------------------------------------- >\n ${msg.body()}")
                msg.reply("success -> 不打印")
                return@launch
            }

            val reportName = dto.reportName
            checkJasperVersion(reportName, msg) {
                runCatching {
                    // Falls back to printerName when printer is null or blank; for example,
                    // printer "" and printerName "P1" gives "P1".
                    val printer = dto.printer.takeUnless { it.isNullOrBlank() } ?: dto.printerName
                    val data = Json.encode(dto.data)
                    ReportServerUtils.printJasperReport(dto.reportName, printer, data, dto.copies)
                    msg.reply("success")
                }.onFailure {
                    logger.error(it.message ?: it.toString(), it)
                    msg.fail(1, it.message)
                }
            }
        }
    }

    /**
     * 校验报表是否有新版本
     */
    private suspend fun checkJasperVersion(code: String, msg: Message<JsonObject>, func: suspend () -> Unit) {
        // With real-time update off, the action runs at once with no remote request.
        if (!JasperServerConfigDao.realTimeUpdate()) return func()
        // A null config means getSystemAddressConfig has already failed the message, so nothing
        // more is sent here.
        val config = getSystemAddressConfig(msg) ?: return
        // The query sends the locally stored version for this code, which lets the server decide
        // whether a newer template exists.
        val response = reportClient
            .getAbs("${config.host}/api/wms/printing/getReport?customer=${config.customerID}&warehouseCode=${config.warehouseCode}&code=$code&version=${JasperVersionDao.query(code)}")
            .send()
            .onFailure {
                logger.error(it.localizedMessage ?: it.toString(), it)
                msg.fail(1, "无法连接到系统")
            }.await()

        try {
            @Suppress("UNCHECKED_CAST")
            val map = response.bodyAsJson(Map::class.java) as Map<String, Any?>
            // The server marks success with the string "0"; any other code fails the message with
            // the server's msg text, or a default text when msg is absent.
            if ("0" != map["code"]) return msg.fail(1, (map["msg"] ?: "未知错误").toString()).also { logger.error(map.toString()) }
            val data = map["data"]
            // Null or empty data means there is no newer template, so the action runs with the
            // local one.
            if (data == null || (data is Map<*, *> && data.isEmpty())) return func()
            if (data !is Map<*, *>) return msg.fail(1, (map["msg"] ?: "未知错误").toString()).also { logger.error(map.toString()) }
            // A field of an unexpected type makes these casts throw, and the catch below fails the
            // message.
            val version = data["version"] as Int
            val bo = ReportResponseItem().apply {
                this.code = code
                this.version = version
                this.type = data["type"] as String
                this.file = data["file"] as String
                // Line breaks are stripped from the file content before it is written.
                this.file = this.file.replace("\n", "")
                this.file = this.file.replace("\r", "")
            }
            // The writer lambda is passed to saveAndCompare together with the new version, and
            // that method decides whether it runs.
            JasperVersionDao.saveAndCompare(
                code = bo.code,
                version = bo.version
            ) { JasperUtils.writeJasperFile(bo) }
            func()
        } catch (e: Exception) {
            logger.error(e.message ?: e.toString(), e)
            msg.fail(1, e.localizedMessage)
        }
    }

    /**
     * Returns null after failing the message when the stored config cannot be mapped to
     * SystemAddressConfig.
     */
    private suspend fun getSystemAddressConfig(msg: Message<JsonObject>): SystemAddressConfig? {
        val config = JasperServerConfigDao.getSystemAddressConfig().await()
        return try {
            config.mapTo(SystemAddressConfig::class.java)
        } catch (e: Exception) {
            msg.fail(1, e.localizedMessage)
            logger.error(e.message ?: e.toString(), e)
            null
        }
    }
}
