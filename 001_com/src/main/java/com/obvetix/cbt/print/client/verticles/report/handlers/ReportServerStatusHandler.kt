/*
 * Registers three GET routes under /api/printer: a running-status text, the list of printer names,
 * and the default printer name. The printer routes wrap their results in a VMessage.success JSON
 * reply.
 */
package com.obvetix.cbt.print.client.verticles.report.handlers

import com.obvetix.cbt.print.client.components.AbstractRouterHandler
import com.obvetix.cbt.print.client.components.StaticCache
import com.obvetix.cbt.print.client.components.VMessage
import com.obvetix.cbt.print.client.extensions.end
import com.obvetix.cbt.print.client.extensions.vMsgSuccess
import com.obvetix.cbt.print.client.verticles.report.components.PrinterUtils
import io.vertx.core.json.Json

class ReportServerStatusHandler : AbstractRouterHandler() {

    init {
        basePath = "/api/printer"
    }

    override fun handler() {
        // The text says the report service is running and, depending on useSSL, tells the caller
        // to use the https or the http address. It is built once, when handler() runs, so it
        // reflects useSSL at that moment.
        restGet("/status").vMsgSuccess(
            "报表服务正在运行中, " +
                    if (StaticCache.reportServer.useSSL)
                        "SSL已开启, 请访问https地址"
                    else
                        "请访问http地址"
        )

        // The printers are looked up again on each request.
        restGet("/printers").end { Json.encode(VMessage.success(data = PrinterUtils.findPrinterNames())) }
        restGet("/defaultPrinter").end { Json.encode(VMessage.success(data = PrinterUtils.findDefaultPrinterName())) }
    }


}
