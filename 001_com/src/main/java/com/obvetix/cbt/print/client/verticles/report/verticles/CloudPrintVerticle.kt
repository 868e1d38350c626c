/*
 * Bridges local HTTP print requests to cloud print clients that are reached over WebSocket, one
 * socket per platform code, and also prints downloaded PDF files on local printers. Routes decode
 * a request, fill in a default printer from DefaultDao when none is given, and write it as JSON
 * text to the matching socket, starting a trace keyed by its request ID. Replies on each socket go
 * to a per-code _Handler, which opens previews, ends that trace, and on a finished print publishes
 * the printer name on the event bus. The printerPrinted consumer then pulls the next request
 * queued in Dats for that printer, so in queue mode each printer gets one request at a time.
 * Socket and address maps live in the companion object, so every instance shares them.
 */
package com.obvetix.cbt.print.client.verticles.report.verticles

import com.fasterxml.jackson.core.type.TypeReference
import com.obvetix.cbt.print.client.components.LoggingCoroutineVerticle
import com.obvetix.cbt.print.client.components.VMessage
import com.obvetix.cbt.print.client.components.VMsgBuffer
import com.obvetix.cbt.print.client.dao.CloudPrintDao
import com.obvetix.cbt.print.client.dao.DebugDao
import com.obvetix.cbt.print.client.dao.DefaultDao
import com.obvetix.cbt.print.client.domain.CloudPreviewDsV2
import com.obvetix.cbt.print.client.domain.CloudPrintClientConfig
import com.obvetix.cbt.print.client.domain.CloudPrintConfig
import com.obvetix.cbt.print.client.domain.CloudPrintDs
import com.obvetix.cbt.print.client.domain.CloudPrintDsV2
import com.obvetix.cbt.print.client.domain.CommonRequestDs
import com.obvetix.cbt.print.client.domain.IRequestDs
import com.obvetix.cbt.print.client.domain.SFCloudPrintDs
import com.obvetix.cbt.print.client.extensions.consumer
import com.obvetix.cbt.print.client.logger.CloudPrintTraceLogger
import com.obvetix.cbt.print.client.logger.ITracer
import com.obvetix.cbt.print.client.logger.Tracer
import com.obvetix.cbt.print.client.util.coder.SnowFlake
import com.obvetix.cbt.print.client.util.data.CloudPrintDataUtil
import com.obvetix.cbt.print.client.util.data.Dats
import com.obvetix.cbt.print.client.verticles.report.components.ImgUtils
import com.obvetix.cbt.print.client.verticles.report.components.PrinterUtils
import io.reactivex.rxjava3.schedulers.Schedulers
import io.vertx.core.Future
import io.vertx.core.Handler
import io.vertx.core.buffer.Buffer
import io.vertx.core.eventbus.Message
import io.vertx.core.http.HttpClient
import io.vertx.core.http.HttpClientOptions
import io.vertx.core.http.WebSocket
import io.vertx.core.http.WebsocketVersion
import io.vertx.core.json.Json
import io.vertx.core.json.JsonObject
import io.vertx.core.json.jackson.JacksonCodec
import io.vertx.ext.web.Router
import io.vertx.ext.web.RoutingContext
import io.vertx.ext.web.handler.BodyHandler
import io.vertx.kotlin.coroutines.await
import java.awt.Desktop
import java.awt.print.Book
import java.awt.print.PageFormat
import java.awt.print.Paper
import java.awt.print.PrinterJob
import java.net.URI
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.launch
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.printing.PDFPrintable

/**
 * The launch calls in route handlers start coroutines in this verticle's scope, so a handler
 * returns at once and its HTTP reply is sent later from inside the coroutine.
 */
class CloudPrintVerticle(val router: Router) : LoggingCoroutineVerticle() {

    /**
     * One reply handler per platform code, created lazily and kept for the verticle's life, so a
     * reconnect for the same code reuses the same handler.
     */
    private val handlers: MutableMap<String, _Handler> by lazy {
        linkedMapOf<String, _Handler>()
    }

    /**
     * Get-or-create under a lock on the map itself, so two connects for one code running at once
     * still share a single _Handler.
     */
    private fun handler(code: String): _Handler = synchronized(handlers) {
        handlers[code] ?: _Handler(code).also { handlers[code] = it }
    }

    /**
     * Registers every route first, then opens the configured WebSocket connections, then
     * subscribes to the two event-bus addresses; routes that need a socket connect on demand if
     * startup has not finished.
     */
    override suspend fun startProcess() {
        // Legacy protocol: the body is a JSON object keyed by platform code, handled by
        // cloudPrintHandler.
        router.post("/api/cloud/print")
            .produces("application/json;charset=utf8")
            .handler(BodyHandler.create())
            .handler { ctx ->
                launch {
                    cloudPrintHandler(ctx)
                }
            }

        // Needs only the path parameter, so no BodyHandler is attached.
        router.post("/api/cloud/reset/:code")
            .handler { ctx ->
                launch {
                    reConnect(ctx)
                }
            }

        router.post("/api/cloud/debug")
            .produces("application/json;charset=utf8")
            .handler(BodyHandler.create())
            .handler {
                launch {
                    try {
                        // A missing interval makes getInteger return null and the unboxing throws,
                        // which the catch turns into an error reply.
                        val body = it.bodyAsJson
                        val debug = body.getBoolean("debug")
                        val interval = body.getInteger("interval").toInt()
                        DebugDao.debug(debug, interval)
                        it.end(VMessage.success("success").toBuffer())
                    } catch (e: Exception) {
                        it.end(VMessage.error(e.message ?: e.localizedMessage).toBuffer())
                    }
                }
            }

        // Body parsing happens in the BodyHandler before the coroutine reads the request.
        router.post("/api/pdf/url/print")
            .produces("application/json;charset=utf8")
            .handler(BodyHandler.create())
            .handler { launch { sfCloudReply(it) } }
        router.get("/api/cloud/dats").handler {
            launch {
                try {
                    // Dats.dats() gives the current state, returned as the data of a success
                    // reply.
                    val dat = Dats.dats()
                    it.end(VMessage.success("success", dat).toBuffer())
                } catch (e: Exception) {
                    it.end(VMessage.error(e.message ?: e.localizedMessage).toBuffer())
                }
            }

        }
        router.post("/api/cloud/dats/tasks")
            .produces("application/json;charset=utf8")
            .handler(BodyHandler.create())
            .handler {
                launch {
                    try {
                        // A missing printer key becomes an empty string rather than null before it
                        // reaches Dats.
                        val printer = it.bodyAsJson.map["printer"]?.toString() ?: ""
                        val tasks = Dats.tasks(printer)
                        it.end(VMessage.success("success", tasks).toBuffer())
                    } catch (e: Exception) {
                        it.end(VMessage.error(e.message ?: e.localizedMessage).toBuffer())
                    }
                }
            }

        router.post("/api/cloud/dats/update")
            .produces("application/json;charset=utf8")
            .handler(BodyHandler.create())
            .handler {
                // A missing value or a JSON null gives null and an error reply, so the enable flag
                // is never set to null.
                val value = it.bodyAsJson.map["value"] as Boolean?
                if (value == null) {
                    it.end(VMessage.error("数据异常").toBuffer())
                } else {
                    // The update runs in its own coroutine and the success reply below is sent
                    // without waiting for it.
                    launch {
                        DefaultDao.updateEnable(value)
                    }
                    it.end(VMessage.success("success").toBuffer())
                }
            }

        router.post("/api/cloud/dats/reset")
            .produces("application/json;charset=utf8")
            .handler(BodyHandler.create())
            .handler {
                try {
                    val printer = it.bodyAsJson.map["printer"]?.toString() ?: ""
                    Dats.reset(printer)
                    it.end(VMessage.success("success").toBuffer())
                } catch (e: Exception) {
                    it.end(VMessage.error(e.message ?: e.localizedMessage).toBuffer())
                }
            }

        router.post("/api/cloud/dats/retry")
            .produces("application/json;charset=utf8")
            .handler(BodyHandler.create())
            .handler {
                try {
                    val printer = it.bodyAsJson.map["printer"]?.toString() ?: ""
                    // A null result means there is nothing to resend, which still counts as
                    // success.
                    val request = Dats.retry(printer)
                    if (request != null) {
                        // getCloudPrintWSClient may have to connect first, so the lookup and the
                        // reply both happen inside a coroutine; the surrounding catch does not
                        // cover failures raised in it.
                        launch {
                            val ws = getCloudPrintWSClient(request._platform())
                            if (ws == null) {
                                val msg = "找不到客户端: ${request._platform()}"
                                logger.error(msg)
                                it.end(VMessage.error(msg).toBuffer())
                            } else {
                                write2Ws(ws, request)
                                it.end(VMessage.success("success").toBuffer())
                            }
                        }
                    } else {
                        it.end(VMessage.success("success").toBuffer())
                    }
                } catch (e: Exception) {
                    it.end(VMessage.error(e.message ?: e.localizedMessage).toBuffer())
                }
            }

        router.post("/api/cloud/dats/skip")
            .produces("application/json;charset=utf8")
            .handler(BodyHandler.create())
            .handler {
                try {
                    val printer = it.bodyAsJson.map["printer"]?.toString() ?: ""
                    // Same flow as retry: a non-null request from Dats.skip is written to its
                    // platform's socket, and null is reported as success.
                    val request = Dats.skip(printer)
                    if (request != null) {
                        launch {
                            val ws = getCloudPrintWSClient(request._platform())
                            if (ws == null) {
                                val msg = "找不到客户端: ${request._platform()}"
                                logger.error(msg)
                                it.end(VMessage.error(msg).toBuffer())
                            } else {
                                write2Ws(ws, request)
                                it.end(VMessage.success("success").toBuffer())
                            }
                        }
                    } else {
                        it.end(VMessage.success("success").toBuffer())
                    }
                } catch (e: Exception) {
                    it.end(VMessage.error(e.message ?: e.localizedMessage).toBuffer())
                }
            }
        // The v2 print route decodes a JSON list of requests, while the v2 preview route below
        // decodes a single preview object.
        router.post("/api/cloud/v2/print")
            .produces("application/json;charset=utf8")
            .handler(BodyHandler.create())
            .handler {
                launch {
                    cloudPrintV2Handler(it, false)
                }
            }
        router.post("/api/cloud/v2/preview")
            .produces("application/json;charset=utf8")
            .handler(BodyHandler.create())
            .handler {
                launch {
                    cloudPrintV2Handler(it, true)
                }
            }

        //连接 websocket
        val config = CloudPrintDao.findCloudPrintConfig().await()
        // One coroutine per configured client, all joined, so startProcess returns only after
        // every first connection attempt has finished, whether it succeeded or failed.
        config.printClients.map {
            launch {
                connectCloudPrintClient(it)
            }
        }.forEach {
            it.join()
        }

        //云打印地址变更后
        consumer<String>(cloudClientAddressChanged) { codeMsg ->
            cloudClientAddressChanged(codeMsg)
        }
        // 打印结束后
        consumer<String>(printerPrinted) { printerMsg ->
            printerPrinted(printerMsg)
        }
    }


    /**
     * Receives every binary frame from one platform's socket; text frames go to textMessageHandler
     * instead.
     */
    inner class _Handler(val code: String) : Handler<Buffer> {
        override fun handle(buffer: Buffer?) {
            buffer ?: return
            logger.info(buffer.toString())
            // Preview replies are recognised by their ID prefix; they end their trace as a success
            // and never count as a finished print.
            if (preview(buffer, code)) {
                traceEnd(buffer, true)
                return
            }
            // printComplete is true only for a successful print notice; a failed notice is logged
            // and traced inside printComplete itself.
            if (printComplete(buffer, code)) {
                traceEnd(buffer, true)
                try {
                    // remove = true lets Dats drop its ID-to-printer entry now that the job is
                    // over, unlike printFailed, which passes false.
                    val printer = buffer2Printer(buffer, code, true)
                    if (!printer.isNullOrEmpty()) {
                        // Published, not sent, so every consumer of printerPrinted sees it; this
                        // is what advances the queue for that printer.
                        vertx.eventBus().publish(printerPrinted, printer)
                    }
                } catch (e: Exception) {
                    logger.error(e.message ?: e.localizedMessage)
                }
            }
        }
    }

    //顺丰云
    suspend fun sfCloudHandler(e: SFCloudPrintDs?, ctx: RoutingContext) {
        // Prints each file in the request on one local printer and answers with one reply for the
        // whole batch.
        logger.info("顺丰云打印开始")
        if (e == null) {
            logger.error("数据异常，解析失败")
            ctx.end(VMessage.error("body parse error").toBuffer())
            return
        }
        // An empty printer in the body falls back to the default stored under "SF" in the cloud
        // print cache.
        val printer: String? = if (e.printer.isNullOrEmpty()) {
            DefaultDao.cloudPrintCache()["SF"]
        } else {
            e.printer
        }
        if (printer.isNullOrEmpty()) {
            logger.error("没有打印机，也没有指定默认打印机")
            ctx.end(VMessage.error("No printer is specified").toBuffer())
            return
        }
        // No data is not an error: the caller gets success and nothing is printed.
        if (e.data == null || e.data.isEmpty()) {
            logger.error("没有打印数据，打印结束")
            ctx.end(VMessage.success().toBuffer())
            return
        }
        // Counts downloads that returned null and prints that threw; for example, three items
        // where one downloads to null and two print give failed = 1 and an error reply.
        val failed = AtomicInteger(0)
        logger.info("进入循环")
        e.data.forEach { item ->
            val url = item.url
            if (url.isNullOrEmpty()) {
                logger.error("url为空，无法打印 code =:${item.code}")
                // An item with no URL is skipped and not counted as failed, so a batch made only
                // of such items still gets success.
                return@forEach
            }
            if (item.token.isNullOrEmpty()) {
                // A missing token is only logged; the download is still tried with it.
                logger.error("token 为空, code =:${item.code}")
            }
            val bytes = ImgUtils.download(item.code, url, item.token)
            if (bytes == null) {
                failed.incrementAndGet()
            } else try {
                printPdf(item.code, bytes, printer)
            } catch (ex: Exception) {
                // one file that cannot be printed does not stop the others
                logger.error("code = ${item.code} print failed", ex)
                failed.incrementAndGet()
            }

        }
        logger.info("循环结束")
        // Success only when every attempted download produced bytes and every print finished
        // without an exception.
        if (failed.get() == 0) {
            ctx.end(VMessage.success().toBuffer())
        } else {
            ctx.end(VMessage.error("文件没有全部下载,请检查url地址是否错误,或者不可达").toBuffer())
        }
    }

    //云打印地址变更后
    fun cloudClientAddressChanged(codeMsg: Message<String>) {
        // The event body is the platform code; the address is looked up again from CloudPrintDao,
        // and any old socket for that code is closed during the connect.
        launch {
            connectCloudPrintClient(codeMsg.body())
        }
    }

    // 打印结束后
    fun printerPrinted(printerMsg: Message<String>) {
        try {
            val printer = printerMsg.body()
            // Passing true marks this pull as following a finished print; the returned request, if
            // any, goes to the socket of its own platform, which may differ from the one that
            // replied.
            val retuestDs = Dats.autoPull(printer, true)
            if (retuestDs != null) {
                val code = retuestDs._platform()
                if (!code.isNullOrEmpty()) {
                    launch {
                        val ws = getCloudPrintWSClient(code)
                        if (ws == null) {
                            logger.error("找不到  $code  客户端")
                        } else {
                            write2Ws(ws, retuestDs)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            logger.error(e)
        }
    }

    //连接云打印客户端
    suspend fun connectCloudPrintClient(code: String) {
        // The address comes from stored configuration; a failed lookup surfaces as an exception
        // from await.
        val address = CloudPrintDao.findAddressWithCode(code).await()
        connectCloudPrintClient(code, address)
    }

    suspend fun connectCloudPrintClient(pc: CloudPrintClientConfig) {
        connectCloudPrintClient(pc.code, pc.address)
    }

    /**
     * Blocking: loads the whole PDF into memory and sends it to the named print service through
     * the JVM's printer API.
     */
    fun printPdf(code: String, bytes: ByteArray, printer: String) {
        val pjob: PrinterJob = ImgUtils.printJob()
        val pdDocument = PDDocument.load(bytes)
        try {
            val format: PageFormat = pjob.defaultPage()
            val pager: Paper = format.paper
            // Sets the imageable area to the full page size, so PDFPrintable is not confined to
            // the default margins.
            pager.setImageableArea(0.0, 0.0, format.width, format.height)
            format.setPaper(pager)
            val pdfPrintable = PDFPrintable(pdDocument)
            val book = Book()
            // One Book entry covering all pages of the document with the same page format.
            book.append(pdfPrintable, format, pdDocument.numberOfPages)
            pjob.setPageable(book)
            pjob.copies = 1
            // The printer is looked up by name through PrinterUtils each time, so a renamed or
            // removed printer shows up here.
            pjob.printService = PrinterUtils.findServiceByName(printer)
            pjob.print()
        } finally {
            try {
                // Closing is in finally so the document is released even when printing throws; a
                // close error is only logged and does not hide the print result.
                pdDocument.close()
            } catch (e: Exception) {
                logger.error("code = $code\n pdDocument close with exception ->${e.message}")
            }
        }
        // Reached only when print() returned without throwing.
        logger.info("pdf print success -> code = $code")
    }

    companion object {
        /**
         * Event-bus addresses; startProcess subscribes to both.
         */
        const val cloudClientAddressChanged = "cloudClientAddressChanged"
        const val printerPrinted = "printerPrinted"
        /**
         * Open sockets keyed by platform code, shared by all instances through the companion
         * object.
         */
        private val cloudPrinterClient: MutableMap<String, WebSocket> = linkedMapOf()
        /**
         * Address each code is currently connected to; fillStatus compares configured addresses
         * against it.
         */
        private val connectedCloudPrintAddress: MutableMap<String, String> = linkedMapOf()
        // 云打印日志, 按请求ID
        private val traces: MutableMap<String, Pair<Tracer, ITracer>> = ConcurrentHashMap()

        /**
         * Marks a client as connected only when its configured address equals the address it is
         * connected to now; a code connected to an older address counts as disconnected.
         */
        fun fillStatus(cpc: CloudPrintConfig) {
            cpc.printClients.forEach {
                if (it.address == connectedCloudPrintAddress[it.code]) {
                    it.status = true
                } else {
                    it.status = false
                }
            }
        }
    }

    /**
     * Always closes and replaces any socket for the code, even when already connected to the same
     * address, and returns "success" or an error text used as the reply message.
     */
    suspend fun connectCloudPrintClient(code: String, address: String): String? {
        var msg: String? = null
        // Only logs; the method still goes on to reconnect.
        if (connectedCloudPrintAddress[code] == address) {
            logger.info("websocket already connected $code $address")
            msg = "websocket already connected $code $address"
        }
        // Removing before closing means the old socket's close handler no longer finds itself in
        // the map and does not clear the address entry.
        tryClose(cloudPrinterClient.remove(code))
        logger.info("websocket connect $code $address")


        val clientOption = HttpClientOptions()
        // Frames up to 1,310,720 bytes and whole messages up to 1,507,328 bytes, so large print
        // payloads fit without being rejected.
        clientOption.maxWebSocketFrameSize = 1024 * 1280
        clientOption.maxWebSocketMessageSize = 1024 * 1472
        // Each connection gets its own HTTP client, which is closed when the socket closes or the
        // connect fails.
        val httpClient: HttpClient = vertx.createHttpClient(clientOption)


        try {
            // Connects to the full address as given, with WebSocket version 13, no extra headers
            // and no subprotocols.
            val ws = httpClient
                .webSocketAbs(address, null, WebsocketVersion.V13, listOf<String>())
                .await()
            ws.exceptionHandler { t ->
                logger.error("无法链接到:  $code $address", t)
                msg = "无法链接到:  $code $address"
            }
            // Binary replies go to the shared per-code handler.
            ws.handler(handler(code))
            ws.textMessageHandler { text ->
                textMessageHandler(text)
            }
            ws.closeHandler {
                logger.info("websocket 链接 $code $address 关闭")
                httpClient.close()
                // Two-argument remove succeeds only if this socket is still the one stored, so a
                // stale socket closing after a reconnect cannot remove its replacement or clear
                // the new address.
                if (cloudPrinterClient.remove(code, ws)) printerConnectCloseHandler(code)
            }
            // Stored only after the handshake succeeds, so getCloudPrintWSClient never returns a
            // socket that failed to connect.
            cloudPrinterClient[code] = ws
            connectedCloudPrintAddress[code] = address
            msg = "success"
            logger.info("websocket 链接 $code $address 成功")
        } catch (e: Throwable) {
            logger.error("无法链接到:  $code $address")
            msg = "无法链接到:  $code $address"
            httpClient.close()
        }
        // The exception handler may change msg later, but the caller only sees the value at this
        // point.
        return msg
    }

    /**
     * Forces a fresh connection: both maps are cleared for the code before connecting, and the
     * result text becomes the reply.
     */
    suspend fun reConnect(ctxt: RoutingContext) {
        val code = ctxt.pathParam("code")
        tryClose(cloudPrinterClient.remove(code))
        connectedCloudPrintAddress.remove(code)
        try {
            val address = CloudPrintDao.findAddressWithCode(code).await()
            val msg = connectCloudPrintClient(code, address)
            ctxt.end(VMsgBuffer.success(msg))
        } catch (e: Throwable) {
            ctxt.end(VMsgBuffer.error(e.message ?: e.localizedMessage))
        }
    }

    //打印接口 新版打印协议
    suspend fun cloudPrintV2Handler(ctx: RoutingContext, preview: Boolean) {
        // Preview requests are sent straight to the socket and never go through the Dats queue.
        if (preview) {
            try {
                val dat: CloudPreviewDsV2 =
                    JacksonCodec.decodeValue(ctx.body, object : TypeReference<CloudPreviewDsV2>() {})
                // The returned request's ID carries the preview prefix, which is how the reply
                // handler later tells previews apart.
                val commonRequestDs = CloudPrintDataUtil._2Request(dat, preview)
                val ws = getCloudPrintWSClient(commonRequestDs._platform())
                if (ws == null) {
                    val msg = "找不到客户端: ${commonRequestDs._platform()}"
                    logger.error(msg)
                    ctx.end(VMessage.error(msg).toBuffer())
                    return
                }
                // KUAISHOU previews need a printer; when none is given, the platform's default
                // printer from the cache is filled in.
                if (commonRequestDs._platform() == Dats.KUAISHOU) {
                    if (commonRequestDs._printer().isNullOrEmpty()) {
                        val defaultPrinter = DefaultDao.cloudPrintCache()[commonRequestDs._platform()]
                        if (defaultPrinter.isNullOrEmpty()) {
                            val msg = "${commonRequestDs._platform()} 报文没有打印机，也没有配置默认打印机"
                            logger.error(msg)
                            if (!ctx.response().closed()) {
                                ctx.end(VMessage.error(msg).toBuffer()).await()
                            }
                            return
                        }
                        commonRequestDs._printer(defaultPrinter)
                    }
                    // The KUAISHOU request is split into several requests, each written on its
                    // own; the reply is sent without waiting for the writes.
                    Dats.spilteKS(commonRequestDs as CommonRequestDs, preview).forEach {
                        write2Ws(ws, it)
                    }
                    if (!ctx.response().closed()) {
                        ctx.end(VMessage.success("success").toBuffer())
                    }
                } else {
                    // For other platforms the reply waits for the write, so a failed write reaches
                    // the caller as an error.
                    write2Ws(ws, commonRequestDs).onSuccess {
                        if (!ctx.response().closed()) {
                            ctx.end(VMessage.success("success").toBuffer())
                        }
                    }.onFailure {
                        if (!ctx.response().closed()) {
                            ctx.end(VMessage.error(it.message ?: it.localizedMessage).toBuffer())
                        }
                    }
                }
            } catch (e: Exception) {
                logger.error(e)
                if (!ctx.response().closed()) {
                    ctx.end(VMessage.error(e.message ?: e.localizedMessage).toBuffer())
                }
            }
            return
        }
        try {
            val dats: List<CloudPrintDsV2> =
                JacksonCodec.decodeValue(ctx.body, object : TypeReference<List<CloudPrintDsV2>>() {})
            // Every item is converted first, so a malformed item fails the whole request before
            // anything is queued.
            val l = dats.map {
                CloudPrintDataUtil._2Request(it, preview)
            }
            val cache = DefaultDao.cloudPrintCache()

            val requests = arrayListOf<IRequestDs>()
            val platforms = linkedSetOf<String>()
            val printers = linkedSetOf<String>()
            l.forEach {
                val defaultPrinter = cache[it._platform()] ?: ""
                // A default printer set to either skip marker silently drops that item; nothing is
                // sent and no error is raised.
                if ("NullPrinter" == defaultPrinter || "不打印" == defaultPrinter) {
                    return@forEach
                }
                // This return leaves the whole handler, not just the item, because forEach is
                // inline; nothing has been queued yet at this point.
                if (it._platform().isNullOrEmpty()) {
                    val msg = "${it._platform()} 未知的type类型,无法打印"
                    logger.error(msg)
                    //立即返回 阻断打印
                    if (!ctx.response().closed()) {
                        ctx.end(VMessage.error(msg).toBuffer()).await()
                    }
                    return
                }
                // The request's own printer wins; the default is used only when it is empty, and
                // no printer at all aborts everything.
                if (it._printer().isNullOrEmpty()) {
                    if (defaultPrinter.isEmpty()) {
                        val msg = "${it._platform()} 报表没有指定打印机，也没有默认打印机"
                        logger.error(msg)
                        //立即返回 阻断打印
                        if (!ctx.response().closed()) {
                            ctx.end(VMessage.error(msg).toBuffer()).await()
                        }
                        return
                    }
                    it._printer(defaultPrinter)
                }
                platforms += it._platform()
                printers += it._printer()
                requests += it
            }

            // Every platform must have a live socket before anything is queued, so a missing
            // client rejects the batch rather than leaving part of it in Dats.
            platforms.forEach {
                val ws = getCloudPrintWSClient(it)
                if (ws == null) {
                    val msg = "找不到客户端: $it"
                    logger.error(msg)
                    //立即返回 阻断打印
                    if (!ctx.response().closed()) {
                        ctx.end(VMessage.error(msg).toBuffer()).await()
                    }
                    return
                }
            }

            //判断是否开启 队列模式
            val enable = DefaultDao.enable()
            // With queue mode off, everything pushed is pulled back and sent at once, including
            // requests already waiting in Dats from earlier calls.
            if (!enable) {
                Dats.push(requests)
                val newRequests = Dats.pullAll()
                if (newRequests.isNotEmpty()) {
                    write2Ws(newRequests)
                }
                if (!ctx.response().closed()) {
                    ctx.end(VMessage.success("success").toBuffer()).await()
                }
                return
            }

            // With queue mode on, each printer gets at most one request now, since autoPull
            // returns one request or null; for example, three requests for printer A and one for B
            // send one to each, and A's next is pulled only after its printerPrinted event.
            Dats.push(requests)
            printers.forEach {
                val retuestDs = Dats.autoPull(it)
                if (retuestDs != null) {
                    launch {
                        val ws = getCloudPrintWSClient(retuestDs._platform())
                        if (ws == null) {
                            logger.error("找不到  ${retuestDs._platform()}  客户端")
                        } else {
                            write2Ws(ws, retuestDs)
                        }
                    }
                }
            }
            if (!ctx.response().closed()) {
                ctx.end(VMessage.success("success").toBuffer()).await()
            }
        } catch (e: Exception) {
            logger.error(e)
            if (!ctx.response().closed()) {
                ctx.end(VMessage.error(e.message ?: e.localizedMessage).toBuffer()).await()
            }
        }
    }

    //打印接口 旧版打印协议
    suspend fun cloudPrintHandler(ctx: RoutingContext) {
        // Legacy protocol: preview entries are sent first, then the remaining entries are printed
        // through the same queue rules as the v2 handler.
        try {
            val cpds: Map<String, CloudPrintDs> =
                JacksonCodec.decodeValue(ctx.body, object : TypeReference<Map<String, CloudPrintDs>>() {})
            //仅支持短期保存调试信息 缺省 1天 通过接口随时开启或关闭
            val id = System.currentTimeMillis()
            val payload = ctx.bodyAsString
            // The first argument is the current time minus 86,400,000 ms, one day earlier; the raw
            // body and the decoded map are saved with it.
            DebugDao.save(id - 3600 * 24 * 1000L, payload, cpds)

            // An empty map is acknowledged as success with nothing sent.
            if (cpds.isEmpty()) {
                if (!ctx.response().closed()) {
                    ctx.end(VMessage.success().toBuffer()).await()
                }
                return
            }
            val cache = DefaultDao.cloudPrintCache()
            val filterPreview = linkedMapOf<String, CloudPrintDs>()
            val filterPrinter = linkedMapOf<String, CloudPrintDs>()
            val printers = linkedSetOf<String>()
            // Splits entries into previews and prints; print entries are checked for skip markers
            // and printers here, while previews are not.
            cpds.forEach { (code, cpd) ->
                if (cpd.preview) {
                    cpd.preview = true
                    filterPreview[code] = cpd
                } else {
                    val defaultPrinter = cache[code] ?: ""
                    if ("NullPrinter" == defaultPrinter || "不打印" == defaultPrinter) {
                        logger.info("$code -------> 不打印\n")
                        return@forEach
                    }
                    if (cpd.printer.isNullOrEmpty()) {
                        cpd.printer = defaultPrinter
                    }
                    // Checked after the default was applied, so this is reached only when both the
                    // entry and the cache give no printer; the return leaves the whole handler.
                    if (cpd.printer.isNullOrEmpty()) {
                        //默认打印机也为空 阻断打印
                        val msg = "$code 报文没有设置打印机，也没有默认打印机"
                        logger.error(msg)
                        if (!ctx.response().closed()) {
                            ctx.end(VMessage.error(msg).toBuffer()).await()
                        }
                        return
                    }
                    printers += cpd.printer
                    filterPrinter[code] = cpd
                }
            }
            if (filterPreview.isNotEmpty()) {
                // All preview clients are checked before any preview is written, so a missing one
                // means no previews go out.
                filterPreview.keys.forEach {
                    if (getCloudPrintWSClient(it) == null) {
                        val msg = "找不到客户端: $it"
                        logger.error(msg)
                        //立即返回 阻断打印
                        if (!ctx.response().closed()) {
                            ctx.end(VMessage.error(msg).toBuffer()).await()
                        }
                        return
                    }
                }
                filterPreview.forEach { (code, cpd) ->
                    val ws = getCloudPrintWSClient(code)
                    if (ws == null) {
                        val msg = "找不到客户端: $code"
                        logger.error(msg)
                        //立即返回 阻断打印
                        if (!ctx.response().closed()) {
                            ctx.end(VMessage.error(msg).toBuffer()).await()
                        }
                        return
                    }
                    // dsMixer(code, true) builds the platform request in preview form; KUAISHOU
                    // previews are then split and written like in the v2 handler.
                    val sourceDs = CloudPrintDataUtil.dsMixer(code, true).invoke(cpd)
                    if (code == Dats.KUAISHOU) {
                        if (sourceDs._printer().isNullOrEmpty()) {
                            val defaultPrinter = cache[code]
                            if (defaultPrinter.isNullOrEmpty()) {
                                val msg = "$code 报文没有打印机，也没有配置默认打印机"
                                logger.error(msg)
                                if (!ctx.response().closed()) {
                                    ctx.end(VMessage.error(msg).toBuffer()).await()
                                }
                                return
                            } else {
                                sourceDs._printer(defaultPrinter)
                            }
                        }
                        Dats.spilteKS(sourceDs as CommonRequestDs, true).forEach {
                            write2Ws(ws, it)
                        }
                    } else {
                        write2Ws(ws, sourceDs)
                    }
                }
            }
            // 预览之后照常打印其余的
            run {
                // Only previews were given, so the caller gets success here.
                if (filterPrinter.isEmpty()) {
                    if (!ctx.response().closed()) {
                        ctx.end(VMessage.success("success").toBuffer()).await()
                    }
                    return
                }
                val requests = arrayListOf<IRequestDs>()
                // Requests are built in print form, with the printer already resolved in the loop
                // above.
                filterPrinter.forEach { (code, cpd) ->
                    requests += CloudPrintDataUtil.dsMixer(code, false).invoke(cpd)
                }

                //判断客户端是否存在
                filterPrinter.keys.forEach {
                    // Previews have already been written by this point, so a missing client here
                    // fails only the print entries.
                    val ws = getCloudPrintWSClient(it)
                    if (ws == null) {
                        val msg = "找不到客户端 $it"
                        logger.error(msg)
                        //立即返回 阻断打印
                        if (!ctx.response().closed()) {
                            ctx.end(VMessage.error(msg).toBuffer()).await()
                        }
                        return
                    }
                }
                //判断是否开启 队列模式
                val enable = DefaultDao.enable()
                // Same queue rules as the v2 handler: send everything pulled back when queue mode
                // is off, otherwise at most one request per printer.
                if (!enable) {
                    Dats.push(requests)
                    val newRequests = Dats.pullAll()
                    if (newRequests.isNotEmpty()) {
                        write2Ws(newRequests)
                    }
                    if (!ctx.response().closed()) {
                        ctx.end(VMessage.success("success").toBuffer()).await()
                    }
                    return
                }
                Dats.push(requests)
                printers.forEach {
                    val request = Dats.autoPull(it)
                    if (request != null) {
                        launch {
                            val ws = getCloudPrintWSClient(request._platform())
                            if (ws == null) {
                                logger.error("找不到  ${request._platform()}  客户端")
                            } else {
                                write2Ws(ws, request)
                            }
                        }
                    }
                }
                if (!ctx.response().closed()) {
                    ctx.end(VMessage.success("success").toBuffer()).await()
                }
            }
        } catch (e: Exception) {
            logger.error(e)
            if (!ctx.response().closed()) {
                ctx.end(VMessage.error(e.message ?: e.localizedMessage).toBuffer()).await()
            }
        }
    }

    /**
     * Opens the preview images named in a reply: a single previewURL for CAINIAO, each entry of
     * the previewImage list for KUAISHOU and DOUYIN, and nothing for other codes.
     */
    private fun preview(map: Map<String, Any>, code: String) {
        if (code == Dats.CAINIAO) {
            val url = map["previewURL"]?.toString()
            if (!url.isNullOrEmpty()) {
                tryPreview(url)
            }
        } else {
            if (code == Dats.KUAISHOU || code == Dats.DOUYIN) {
                if (map.containsKey("previewImage")) {
                    val l = map["previewImage"]
                    if (l is List<*>) {
                        l.forEach {
                            // Each list entry is turned into text as it stands, so non-string
                            // entries are opened by their string form.
                            val url = "$it"
                            if (!url.isNullOrEmpty()) {
                                tryPreview(url)
                            }
                        }
                    }
                }
            }
        }
    }

    //预览
    private fun tryPreview(url: String?) {
        // Opens a preview link in the desktop browser; failures are only logged, so a reply never
        // fails because of a preview.
        if (url.isNullOrEmpty()) {
            logger.error("url is $url")
            return
        }
        try {
            val uri = URI.create(url)
            val scheme = uri.scheme?.lowercase()
            // Only http and https links are passed to the browser; other schemes, or a missing
            // scheme, are logged and dropped.
            if (scheme != "http" && scheme != "https") {
                logger.error("unsupported preview url: $url")
                return
            }
            val desktop = Desktop.getDesktop()
            // On headless systems or ones without browse support nothing is opened and nothing is
            // logged.
            if (Desktop.isDesktopSupported() && desktop.isSupported(Desktop.Action.BROWSE)) {
                desktop.browse(uri)
            }
        } catch (e: Exception) {
            logger.error(e)
        }
    }

    /**
     * Returns the cached socket, or tries one connect for the code and reads the map again; null
     * means that connect did not succeed.
     */
    suspend fun getCloudPrintWSClient(code: String): WebSocket? {
        val ws = cloudPrinterClient[code]
        if (ws != null) {
            return ws
        }
        launch {
            connectCloudPrintClient(code)
        }.join()

        return cloudPrinterClient[code]
    }

    /**
     * Works out which printer a reply belongs to: some platforms echo the printer in the reply,
     * others only echo an ID that Dats maps back to a printer.
     */
    private fun buffer2Printer(buffer: Buffer, code: String, remove: Boolean): String? {
        when (code) {
            Dats.PINDUODUO, Dats.DOUYIN, Dats.CAINIAO -> {
                try {
                    return "${(buffer.toJson() as JsonObject).map["printer"]}"
                } catch (e: Exception) {
                    logger.error(e.message ?: e.localizedMessage)
                }
            }
            Dats.KUAISHOU -> {
                try {
                    val jobj = buffer.toJson() as JsonObject
                    // KUAISHOU, VIP and JD echo requestID, traceId and key respectively; remove
                    // decides whether Dats drops the mapping.
                    return Dats.id2Printer(jobj.map["requestID"]?.toString(), remove)
                } catch (e: Exception) {
                    logger.error(e.message ?: e.localizedMessage)
                }
            }
            Dats.VIP -> {
                try {
                    val jobj = buffer.toJson() as JsonObject
                    return Dats.id2Printer(jobj.map["traceId"]?.toString(), remove)
                } catch (e: Exception) {
                    logger.error(e.message ?: e.localizedMessage)
                }
            }
            Dats.JD -> {
                try {
                    val jobj = buffer.toJson() as JsonObject
                    return Dats.id2Printer(jobj.map["key"]?.toString(), remove)
                } catch (e: Exception) {
                    logger.error(e.message ?: e.localizedMessage)
                }
            }
        }
        // Reached for codes not listed and after any parse error, so callers must handle null.
        return null
    }

    /**
     * Decides per platform whether a reply reports a finished print, calling printFailed for
     * replies that report a failed one.
     */
    private fun printComplete(buffer: Buffer, code: String): Boolean {
        if (code == Dats.KUAISHOU || code == Dats.CAINIAO) {
            val jobj = buffer.toJson() as JsonObject
            val cmd = jobj.map["cmd"]
            if (cmd == "notifyPrintResult") {
                val taskStatus = jobj.map["taskStatus"]
                if (taskStatus == "printed") {
                    return true
                } else {
                    printFailed(buffer, code)
                }
            }
            return false
        }
        if (code == Dats.VIP) {
            val jobj = buffer.toJson() as JsonObject
            // VIP: a missing code is not a print result; 200 means printed, any other number is a
            // failure, and a non-numeric code is logged and treated as not complete.
            val code = jobj.map["code"] ?: return false
            try {
                if (code.toString().toInt() != 200) {
                    printFailed(buffer, Dats.VIP)
                    return false
                }
                return true
            } catch (e: Exception) {
                logger.error(e)
            }
            return false
        }
        if (code == Dats.JD) {
            val jobj = buffer.toJson() as JsonObject
            val msg = jobj.map["message"]?.toString() ?: ""
            // JD: only messages starting with "print" are results; exactly "print success all" is
            // success, and any other such message, for example one about a partial failure, is a
            // failure.
            if (msg.startsWith("print")) {
                if (msg == "print success all") {
                    return true
                }
                printFailed(buffer, code)
            }
            return false
        }
        if (code == Dats.DOUYIN) {
            val jobj = buffer.toJson() as JsonObject
            val cmd = jobj.map["cmd"]
            if (cmd == "notifyPrintResult") {
                val taskStatus = jobj.map["taskStatus"]
                if (taskStatus == "printed") {
                    return true
                } else {
                    printFailed(buffer, code)
                }
            }
            return false
        }
        if (code == Dats.PINDUODUO) {
            val jobj = buffer.toJson() as JsonObject
            val cmd = jobj.map["cmd"]
            if (cmd == "PrintResultNotify") {
                val taskStatus = jobj.map["taskStatus"]
                if ("printed" == taskStatus) {
                    return true
                } else {
                    printFailed(buffer, code)
                }
            }
            return false
        }
        // Codes not matched above treat every reply as a finished print.
        return true
    }

    //写入到 客户端, 每个请求一条云打印日志, 由客户端的应答结束
    internal suspend fun write2Ws(ws: WebSocket, requestDs: IRequestDs): Future<Void> {
        // Starts a trace tagged with platform, request ID and printer, records the outgoing JSON
        // as its first step, then writes; the trace is ended by the matching reply or right here
        // on failure.
        try {
            val message = Json.encode(requestDs)
            val tracer = CloudPrintTraceLogger.traceHeaderBeg()
            tracer.values = tracer.values +
                mapOf("type" to requestDs._platform(), "taskID" to requestDs.requestID(), "printer" to requestDs._printer())
            tracer.init()
            // Keyed by request ID; a second write with the same ID replaces the earlier entry, and
            // traceEnd removes it on the reply.
            traces[requestDs.requestID()] = tracer to tracer.detailTracer("发送到打印客户端", message).init()
            // Only failure is handled here; success leaves the trace open until the client
            // replies.
            return ws.writeTextMessage(message).onFailure {
                logger.error(it)
                traceEnd(requestDs.requestID(), it.toString(), false)
            }
        } catch (e: Exception) {
            logger.error(e)
            traceEnd(requestDs.requestID(), e.toString(), false)
            return Future.failedFuture(e)
        }
    }

    /**
     * Logs the failure against the reply's printer while keeping its ID mapping in Dats, then ends
     * the trace as an error.
     */
    private fun printFailed(buffer: Buffer, code: String) {
        Dats.logerror(buffer2Printer(buffer, code, false))
        traceEnd(buffer, false)
    }

    // 应答带回请求的 requestID / traceId / key
    private fun traceEnd(buffer: Buffer, ok: Boolean) {
        // Reading requestID first, then traceId, then key covers the ID field used by each
        // platform's replies.
        val map = buffer.toJsonObject().map
        traceEnd((map["requestID"] ?: map["traceId"] ?: map["key"])?.toString(), buffer.toString(), ok)
    }

    private fun traceEnd(id: String?, output: String, ok: Boolean) {
        // Removing the entry means each trace ends at most once; a missing ID or one with no open
        // trace does nothing.
        val (tracer, detail) = traces.remove(id ?: return) ?: return
        detail.end("status" to if (ok) "SUCCESS" else "ERROR", "output" to output)
        if (ok) tracer.end() else tracer.endWithError(output)
    }

    /**
     * Sends a batch without blocking the caller: the loop runs on RxJava's single scheduler and
     * each request gets its own coroutine to find or open its socket.
     */
    internal fun write2Ws(list: List<IRequestDs>) {
        Schedulers.single().scheduleDirect {
            list.forEach { request ->
                launch {
                    val ws = getCloudPrintWSClient(request._platform())
                    if (ws == null) {
                        logger.error("找不到  ${request._platform()}  客户端")
                    } else {
                        write2Ws(ws, request)
                    }
                }
            }
        }
    }

    /**
     * A reply is a preview when its echoed ID starts with SnowFlake.PREVIEW_FLAG; which field
     * holds the ID depends on the platform, and a missing ID means not a preview.
     */
    private fun preview(buffer: Buffer, code: String): Boolean {
        val map = buffer.toJsonObject().map
        if (code == Dats.VIP || code == Dats.CAINIAO || code == Dats.KUAISHOU || code == Dats.DOUYIN) {
            val id = map["requestID"] ?: map["traceId"] ?: return false
            if (id.toString().startsWith(SnowFlake.PREVIEW_FLAG)) {
                preview(map, code)
                return true
            }
            return false
        }
        if (code == Dats.JD) {
            val id = map["key"] ?: return false
            if (id.toString().startsWith(SnowFlake.PREVIEW_FLAG)) {
                preview(map, code)
                return true
            }
            return false
        }
        if (code == Dats.PINDUODUO) {
            // PINDUODUO replies may echo either requestID or taskID.
            val id = map["requestID"] ?: map["taskID"] ?: return false
            if (id.toString().startsWith(SnowFlake.PREVIEW_FLAG)) {
                preview(map, code)
                return true
            }
            return false
        }
        return false
    }

    /**
     * Best-effort close: null or already closed sockets are ignored and errors while closing are
     * swallowed, so reconnects are never stopped by a broken old socket.
     */
    private fun tryClose(ws: WebSocket?) {
        if (ws == null) {
            return
        }
        try {
            if (ws.isClosed) {
                return
            }
            ws.close()
        } catch (e: Exception) {
        }
    }

    /**
     * Clearing the address makes fillStatus report the client as disconnected and stops the next
     * connect from logging it as already connected.
     */
    fun printerConnectCloseHandler(code: String) {
        connectedCloudPrintAddress.remove(code)
        logger.info("客户端: $code 已关闭")
    }

    /**
     * Text frames are only logged; print results are read from binary frames by the per-code
     * handler.
     */
    fun textMessageHandler(text: String) {
        logger.info(text)
    }
}
