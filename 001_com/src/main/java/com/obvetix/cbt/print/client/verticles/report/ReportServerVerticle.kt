/*
 * Runs the report HTTP or HTTPS server. It builds a CORS-enabled router and starts deploying four
 * worker verticles. It then attaches the status, report and image-URL sub-routers and a PDF
 * download route, and listens on the port read from configuration. The deployment futures are
 * awaited only after the server is listening, so the verticles deploy while the server is being
 * set up. CloudPrintVerticle receives this same router instance. stopProcess relies on
 * startProcess having assigned httpServer.
 */
package com.obvetix.cbt.print.client.verticles.report

import com.obvetix.cbt.print.client.components.LoggingCoroutineVerticle
import com.obvetix.cbt.print.client.components.StaticCache
import com.obvetix.cbt.print.client.components.VMessage
import com.obvetix.cbt.print.client.components.VMsgBuffer
import com.obvetix.cbt.print.client.dao.JasperServerConfigDao
import com.obvetix.cbt.print.client.extensions.cros
import com.obvetix.cbt.print.client.extensions.subRouter
import com.obvetix.cbt.print.client.verticles.report.components.FileUtils
import com.obvetix.cbt.print.client.verticles.report.handlers.ImgUrlRepoerHandler
import com.obvetix.cbt.print.client.verticles.report.handlers.JasperReportHandler
import com.obvetix.cbt.print.client.verticles.report.handlers.ReportServerStatusHandler
import com.obvetix.cbt.print.client.verticles.report.verticles.CloudPrintVerticle
import com.obvetix.cbt.print.client.verticles.report.verticles.ImgPrintVerticle
import com.obvetix.cbt.print.client.verticles.report.verticles.JasperReportVerticle
import com.obvetix.cbt.print.client.verticles.report.verticles.LocalJasperFileCacheVerticle

import io.vertx.core.DeploymentOptions
import io.vertx.core.http.HttpServer
import io.vertx.core.http.HttpServerOptions
import io.vertx.core.net.PfxOptions
import io.vertx.ext.web.Router
import io.vertx.ext.web.RoutingContext
import io.vertx.kotlin.coroutines.await

import java.io.File

class ReportServerVerticle(var useSSL: Boolean = false) : LoggingCoroutineVerticle() {

    /**
     * Fallback port, kept when the configured "port" is missing or not a number; after listen it
     * holds the port actually bound.
     */
    var serverPort: Int = 30005
    lateinit var httpServer: HttpServer

    override suspend fun startProcess() {

        //证书配置文件.
        val keyOptions = PfxOptions().apply {
            path = "./keystore.p12"
            password = "KEYSTORE_PASSWORD"
        }

        /**
         * 以工作线程方式部署的选项.
         */
        val workerOptions = DeploymentOptions().apply {
            // Worker deployment runs each verticle on the worker pool, so blocking report or file
            // work does not stall the event loop.
            isWorker = true
        }

        val router = Router.router(vertx).let {
            it.cros()
        }

        // deployVerticle returns a future at once; each one is awaited at the end of startProcess.
        val deployJasperReport = vertx.deployVerticle(JasperReportVerticle(), workerOptions)
        val deployImgPrint = vertx.deployVerticle(ImgPrintVerticle(), workerOptions)
        val deployCloudPrint = vertx.deployVerticle(CloudPrintVerticle(router), workerOptions)
        val deployFileCache = vertx.deployVerticle(LocalJasperFileCacheVerticle(), workerOptions)

        // With SSL on, the server uses the PKCS#12 keystore given by keyOptions, read relative to
        // the working directory.
        httpServer = if (this.useSSL) {
            val sslOpt = HttpServerOptions().setSsl(true).setPfxKeyCertOptions(keyOptions)
            vertx.createHttpServer(sslOpt)
        } else {
            vertx.createHttpServer()
        }

        // The root route always answers success; its message text depends on
        // StaticCache.reportServer.useSSL.
        router.get("/").handler {
            if (StaticCache.reportServer.useSSL) {
                it.response().putHeader("content-type", "application/json;charset=utf8")
                it.end(VMessage.success("报表服务正在运行中,请访问https地址").toBuffer())
            } else {
                it.response().putHeader("content-type", "application/json;charset=utf8")
                it.end(VMessage.success("报表服务正在运行中,请访问http地址").toBuffer())
            }
        }

        subRouter(router, ReportServerStatusHandler())
        subRouter(router, JasperReportHandler())
        subRouter(router, ImgUrlRepoerHandler())

        router.get("/api/download/pdf").handler {
            this.downloadPdf(it)
        }

        httpServer.requestHandler(router)

        //系统级别默认端口配置
        val tmpPort = JasperServerConfigDao.getConfig("port").await()
        // A value such as "30a5" makes toInt throw NumberFormatException, which is logged, and
        // serverPort keeps its previous value.
        try {
            if (tmpPort.isNullOrEmpty()) {
                logger.error("默认端口无效")
            } else {
                this.serverPort = tmpPort.toInt()
            }
        } catch (ex: Exception) {
            logger.error("默认端口无效")
        }

        // actualPort is read back so serverPort matches the bound port, for example when the
        // configured port is 0 and the OS picks one.
        this.httpServer.listen(this.serverPort).await().let {
            this.serverPort = it.actualPort()
        }

        // A failed deployment throws here, after the server is already listening.
        deployJasperReport.await()
        deployImgPrint.await()
        deployCloudPrint.await()
        deployFileCache.await()
    }

    /**
     * 下载临时文件
     */
    fun downloadPdf(context: RoutingContext) {

        // A missing "file" parameter becomes an empty string.
        val fileId = context.request().params()["file"] ?: ""
        val res = context.response()

        // Only a bare file name ending in ".pdf" passes. For example, "a/../b.pdf" or "report.txt"
        // is rejected before any path is built.
        if (fileId.contains(File.separator)
                || fileId.contains("..")
                || (!fileId.endsWith(".pdf"))) {
            res.putHeader("content-type", "application/json;charset=utf8")
            res.end(VMsgBuffer.error("不合法的请求路径!"))
            return
        }

        if (fileId.isEmpty()) {
            res.putHeader("content-type", "application/json;charset=utf8")
            res.end(VMsgBuffer.error("请指定文件"))
            return
        }

        // The name is resolved through FileUtils.tmpFile with an empty second argument.
        val path = FileUtils.tmpFile(fileId, "")

        if (!path.toFile().exists()) {
            res.putHeader("content-type", "application/json;charset=utf8")
            res.end(VMsgBuffer.error("找不到文件路径"))
            return
        }

        // The file is streamed from its absolute path, and the response is ended after it is sent.
        res.sendFile(path.toAbsolutePath().toString())
    }

    override suspend fun stopProcess() {
        // The server close is awaited, so the stop completes only after the server has shut down.
        httpServer.close().await()
    }

}
