/*
 * Registers the print client's local HTTP endpoints, which report and control the report server,
 * list printers, and read and save printer, cloud-print, system-address and client settings. Each
 * handler reads the request and calls a DAO, the event bus or the remote system. It then ends the
 * response with a VMsgBuffer envelope, or with a raw JSON array for trace logs. Starting and
 * stopping the report server are requests on the event bus, and stopping is refused unless the
 * caller is on a loopback address. syncJasperPrinterConfig chains several steps: load the address
 * config, fetch the report list remotely, write the files, and hand the result to a reload
 * consumer through StaticCache.eventCache under a fresh id.
 */
package com.obvetix.cbt.print.client.verticles.config.handlers

import com.fasterxml.jackson.core.type.TypeReference
import com.obvetix.cbt.print.client.components.AbstractRouterHandler
import com.obvetix.cbt.print.client.components.Generators
import com.obvetix.cbt.print.client.components.StaticCache
import com.obvetix.cbt.print.client.components.VMsgBuffer
import com.obvetix.cbt.print.client.components.WebClients
import com.obvetix.cbt.print.client.dao.CloudPrintDao
import com.obvetix.cbt.print.client.dao.DebugDao
import com.obvetix.cbt.print.client.dao.DefaultDao
import com.obvetix.cbt.print.client.dao.JasperPrinterConfigDao
import com.obvetix.cbt.print.client.dao.JasperServerConfigDao
import com.obvetix.cbt.print.client.domain.CloudPrintConfig
import com.obvetix.cbt.print.client.domain.JasperPrinterConfig
import com.obvetix.cbt.print.client.domain.ReportListResponse
import com.obvetix.cbt.print.client.domain.SystemAddressConfig
import com.obvetix.cbt.print.client.extensions.jsonHandler
import com.obvetix.cbt.print.client.logger.CloudPrintTraceLogger
import com.obvetix.cbt.print.client.logger.JasperTraceLogger
import com.obvetix.cbt.print.client.verticles.report.components.JasperUtils
import com.obvetix.cbt.print.client.verticles.report.components.PrinterUtils
import com.obvetix.cbt.print.client.verticles.report.verticles.CloudPrintVerticle
import io.vertx.core.CompositeFuture
import io.vertx.core.Future
import io.vertx.core.json.Json
import io.vertx.core.json.JsonArray
import io.vertx.core.json.JsonObject
import io.vertx.core.json.jackson.JacksonCodec
import io.vertx.ext.web.RoutingContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.net.InetAddress

class ConfigServerStatusHandler : AbstractRouterHandler(), CoroutineScope {

    /**
     * The launch in saveCloudPrintConfig uses this IO dispatcher, so its DAO call runs off the
     * calling thread.
     */
    override val coroutineContext: CoroutineDispatcher = Dispatchers.IO

    init {
        // This is set in init, so it is already in place when handler() registers the routes
        // below.
        basePath = "/print/client"
    }

    override fun handler() {
        val eventBus = vertx.eventBus()
        // Answers from the in-memory cached value, with no I/O.
        restGet("/reportServerStatus").respond { Future.succeededFuture(StaticCache.reportServer) }
        // Only whether the event bus request completes decides the message; the Boolean reply body
        // is never inspected.
        restGet("/startReportServer")
            .handler { rc ->
                eventBus.request<Boolean>("startReportServer", true)
                    .onSuccess { rc.end(VMsgBuffer.success("报表服务启动成功")) }
                    .onFailure { rc.end(VMsgBuffer.error("报表服务启动失败")) }
            }

        // Stopping the server is limited to local callers; other callers get an error and no event
        // bus message is sent.
        restGet("/stopReportServer")
            .handler { rc ->
                if (isLoopbackRequest(rc)) {
                    eventBus.request<String>("stopReportServer", "")
                        .onSuccess { rc.end(VMsgBuffer.success("报表服务关闭成功")) }
                        .onFailure { rc.end(VMsgBuffer.error("报表服务关闭失败")) }
                } else {
                    rc.end(VMsgBuffer.error("permission denied!"))
                }
            }

        restGet("/getPrinterNames").jsonHandler { rc -> rc.end(VMsgBuffer.silenceSuccess(PrinterUtils.findPrinterNames())) }

        restPost("/saveJasperPrinterConfig").jsonHandler { rc ->
            val configs = JacksonCodec.decodeValue(rc.getBody(), object : TypeReference<List<JasperPrinterConfig>>() {})
            JasperPrinterConfigDao.saveJasperPrinterConfig(configs)
            // Success is sent as soon as the save call returns; its outcome is not checked here.
            rc.end(VMsgBuffer.success())
        }
        restGet("/getJasperPrinterList").jsonHandler(::getJasperPrinterList)
        restGet("/syncJasperPrinterConfig").jsonHandler(::syncJasperPrinterConfig)
        restGet("/getSystemAddressConfig").jsonHandler(::getSystemAddressConfig)
        restPost("/saveSystemAddressConfig").jsonHandler(::saveSystemAddressConfig)
        restPost("/savePrintClientConfig").jsonHandler(::savePrintClientConfig)
        restGet("/getPrintClientConfig").jsonHandler(::getPrintClientConfig)
        restGet("/getCloudPrintConfig").jsonHandler(::getCloudPrintConfig)
        restPost("/saveCloudPrintConfig").jsonHandler(::saveCloudPrintConfig)
        restGet("/getCloudPrintLogHeader").jsonHandler(::getCloudPrintLogHeader)
        restGet("/getCloudPrintLogDetail").jsonHandler(::getCloudPrintLogDetail)

        restGet("/getJasperPrintLogHeader").jsonHandler(::getJasperPrinterLogHeader)
        restGet("/getJasperPrintLogDetail").jsonHandler(::getJasperPrinterLogDetail)
    }

    private fun isLoopbackRequest(rc: RoutingContext): Boolean {
        val host = rc.request().remoteAddress()?.host() ?: return false
        return try {
            InetAddress.getByName(host).isLoopbackAddress
        } catch (e: Exception) {
            false
        }
    }

    /**
     * A failed lookup still answers with an empty JSON array, so the client always gets an array
     * rather than an error envelope.
     */
    fun getJasperPrinterLogHeader(rc: RoutingContext) {
        JasperTraceLogger.findHeaders()
            .onSuccess { rc.end(Json.encodeToBuffer(it)) }
            .onFailure { rc.end(Json.encodeToBuffer(JsonArray())) }
    }

    fun getJasperPrinterLogDetail(rc: RoutingContext) {
        // queryParam returns every value of the parameter; with no headerId the reply is an empty
        // array.
        val headerIds = rc.queryParam("headerId")
        if (headerIds.size > 0) {
            // With repeated parameters the last one wins, so ?headerId=3&headerId=7 looks up 7.
            val headerId = headerIds.last()

            JasperTraceLogger.findDetails(headerId.toLong())
                .onSuccess { rc.end(Json.encodeToBuffer(it)) }
                .onFailure { rc.end(Json.encodeToBuffer(JsonArray())) }
        } else {
            rc.end(Json.encodeToBuffer(JsonArray()))
        }
    }

    /**
     * Same flow as getJasperPrinterLogDetail, but it reads the cloud-print trace log.
     */
    fun getCloudPrintLogDetail(rc: RoutingContext) {
        val headerIds = rc.queryParam("headerId")
        if (headerIds.size > 0) {
            val headerId = headerIds.last()

            CloudPrintTraceLogger.findDetails(headerId.toLong())
                .onSuccess { rc.end(Json.encodeToBuffer(it)) }
                .onFailure { rc.end(Json.encodeToBuffer(JsonArray())) }
        } else {
            rc.end(Json.encodeToBuffer(JsonArray()))
        }
    }

    fun getCloudPrintLogHeader(rc: RoutingContext) {
        CloudPrintTraceLogger.findHeaders()
            .onSuccess { rc.end(Json.encodeToBuffer(it)) }
            .onFailure { rc.end(Json.encodeToBuffer(JsonArray())) }
    }

    fun saveCloudPrintConfig(rc: RoutingContext) {
        // The body is decoded on the calling thread before the coroutine starts, so a malformed
        // body fails before any save.
        val cpc = Json.decodeValue(rc.getBody(), CloudPrintConfig::class.java)

        launch {
            val future = CloudPrintDao.saveCloudPrintConfig(cpc)
            future.onSuccess {
                val eb = rc.vertx().eventBus()
                // Sends one event bus message per client code to the cloudClientAddressChanged
                // consumer.
                cpc.printClients.forEach { eb.send("cloudClientAddressChanged", it.code) }

                // 默认打印机设置
                val map = mutableMapOf<String, String>()
                // Clients with a null or empty printer are left out, so only clients with a
                // printer set enter the default-printer map.
                cpc.printClients.forEach {
                    if (!it.printer.isNullOrEmpty()) {
                        map[it.code] = it.printer
                    }
                }
                // This result is not awaited, and the success reply below follows at once.
                DefaultDao.save(map)

                rc.end(VMsgBuffer.success())
            }.onFailure { rc.end(VMsgBuffer.error("部分保存过程错误, 请刷新确认")) }
        }
    }

    fun getCloudPrintConfig(rc: RoutingContext) {
        // The response ends inside the fillCloudPrinter callback, so it waits for the status fill
        // and the default-printer overlay.
        CloudPrintDao.findCloudPrintConfig()
            .onSuccess { cpc ->
                CloudPrintVerticle.fillStatus(cpc)
                // Each client's printer is replaced by the cached default for its code, if one
                // exists. A null code is looked up under an empty key, and clients with no cache
                // entry keep their stored printer.
                DefaultDao.fillCloudPrinter { cache ->
                    cpc.printClients.forEach { c ->
                        cache[c.code.orEmpty()]?.also { printer -> c.printer = printer }
                    }

                    rc.end(VMsgBuffer.silenceSuccess(cpc))
                }
            }
            .onFailure { rc.end(VMsgBuffer.error(it.message ?: "error")) }
    }

    fun getPrintClientConfig(rc: RoutingContext) {
        JasperServerConfigDao.getConfigs(JasperServerConfigDao.activatePrintClientConfigCodes)
            .onSuccess { rs ->
                val default = JasperServerConfigDao.defaultJasperServerConfig
                // Stored rows become a code-to-value map of strings.
                val db = rs.associate { it.getString("code") to it.getString("value") }
                // Map addition lets stored values override the defaults by key: default {port:
                // "a"} plus stored {port: "b"} gives "b", and keys only in the defaults keep their
                // default.
                val tmp = default + db
                val data = tmp.toMutableMap()
                // The debug flag always comes from DebugDao and replaces any stored "debug" entry.
                data["debug"] = DebugDao.debug()

                rc.end(VMsgBuffer.silenceSuccess(data))
            }
            .onFailure { rc.end(VMsgBuffer.error(it.message ?: "error")) }
    }

    fun savePrintClientConfig(rc: RoutingContext) {
        // join waits for all six saves and fails if any one fails, although the others may already
        // be written; that is why the error says saving was only partly done. Each value is stored
        // as a string. port falls back to 30005, cloudPrintUpperLimmit to 0, and both batch flags
        // to false when absent.
        CompositeFuture.join(
            JasperServerConfigDao.saveConfig("autoStart", "${rc.bodyAsJson.getBoolean("autoStart")}"),
            JasperServerConfigDao.saveConfig("sslStart", "${rc.bodyAsJson.getBoolean("sslStart")}"),
            JasperServerConfigDao.saveConfig("port", "${rc.bodyAsJson.getInteger("port", 30005)}"),
            JasperServerConfigDao.saveConfig("cloudPrintUpperLimmit", "${rc.bodyAsJson.getInteger("cloudPrintUpperLimmit", 0)}"),
            JasperServerConfigDao.saveConfig("batchCloudPrint", "${rc.bodyAsJson.getBoolean("batchCloudPrint", false)}"),
            JasperServerConfigDao.saveConfig("realTimeUpdate", "${rc.bodyAsJson.getBoolean("realTimeUpdate", false)}"),
        ).onSuccess {
            rc.end(VMsgBuffer.success("已更新"))
        }.onFailure {
            // Logs the first failure before the generic reply.
            logger.error("", it)
            rc.end(VMsgBuffer.error("部分保存过程错误, 请刷新确认"))
        }
    }

    fun getJasperPrinterList(rc: RoutingContext) {
        JasperPrinterConfigDao.getJasperPrinterList()
            .onSuccess { rc.end(VMsgBuffer.silenceSuccess(it)) }
            .onFailure { rc.end(VMsgBuffer.error("无法查询到打印机关联配置")) }
    }

    fun syncJasperPrinterConfig(rc: RoutingContext) {
        JasperServerConfigDao.getSystemAddressConfig()
            .onSuccess {
                // If the address config fails validate(), the method answers with an error and no
                // remote request is made.
                val config = it.mapTo(SystemAddressConfig::class.java)
                if (config.validate()) {
                    WebClients.noSSLClient.getAbs(genJasperFileURi(config)).send()
                        .onFailure { t: Throwable ->
                            logger.error(t.localizedMessage ?: t.toString(), t)
                            rc.end(VMsgBuffer.error("无法连接到系统"))
                        }
                        .onSuccess { response ->
                            val message = response.bodyAsJson(ReportListResponse::class.java)
                            // The remote system reports success with code "0"; any other code
                            // passes its msg to the caller.
                            if (message.code != "0") {
                                rc.end(VMsgBuffer.error(message.msg))
                            } else {
                                // Carriage returns and line feeds are removed from each entry's
                                // file content before writing. Null entries are skipped, and a
                                // null file becomes an empty string.
                                message.data?.onEach { i ->
                                    i?.file = i?.file.orEmpty().replace("\n", "")
                                    i?.file = i?.file.orEmpty().replace("\r", "")
                                }
                                val configs = JasperUtils.writeJasperFiles(message.data)

                                // 通知重新加载文件
                                val id = Generators.snowFlake.nextId().toString()
                                // This entry must be stored before the request below, because the
                                // jasperReportFileReload consumer receives only the id.
                                StaticCache.eventCache[id] = configs
                                vertx.eventBus().request<String>("jasperReportFileReload", id)
                                    .onSuccess { rc.end(VMsgBuffer.success("更新成功")) }
                                    .onFailure { rc.end(VMsgBuffer.error("更新失败")) }
                            }
                        }
                } else {
                    rc.end(VMsgBuffer.error("系统地址配置不正确"))
                }
            }
            .onFailure {
                rc.end(VMsgBuffer.error(it.message ?: "error"))
            }
    }

    fun getSystemAddressConfig(rc: RoutingContext) {
        JasperServerConfigDao.getSystemAddressConfig()
            .onSuccess {
                rc.end(VMsgBuffer.silenceSuccess(it))
            }
            .onFailure {
                rc.end(VMsgBuffer.error(it.message ?: "error"))
            }
    }

    fun saveSystemAddressConfig(rc: RoutingContext) {
        val bodyAsJson = rc.bodyAsJson
        JasperServerConfigDao.saveSystemAddressConfig(bodyAsJson)
            .onSuccess {
                // The saved result from the DAO is echoed back in the success envelope.
                rc.end(VMsgBuffer.success("保存成功", it))
            }.onFailure {
                rc.end(VMsgBuffer.error(it.message ?: "error"))
            }
    }

    companion object {
        /**
         * This path is appended to the configured host, followed by customer and warehouse
         * segments.
         */
        const val jasperFileUri = "api/wms/printing/getReportList"

        /**
         * Builds the URI from the host, customerID and warehouseCode of the given config.
         */
        fun genJasperFileURi(config: SystemAddressConfig): String {
            return genJasperFileURi(config.host, config.customerID, config.warehouseCode)
        }

        /**
         * Inserts a slash only when host lacks a trailing one, so hosts "srv" and "srv/" both give
         * "srv/api/wms/printing/getReportList/c/w" for customer c and warehouse w.
         */
        fun genJasperFileURi(host: String, customerID: String, warehouseCode: String): String {
            return if (host.endsWith("/")) {
                "$host$jasperFileUri/$customerID/$warehouseCode"
            } else {
                "$host/$jasperFileUri/$customerID/$warehouseCode"
            }
        }
    }
}
