/*
 * Exposes two POST routes under /api/report that forward report jobs as event requests and turn
 * the outcome into a JSON reply. printReportOrPreview takes the whole PrintReportDto from the body
 * and uses an isPreview flag to choose between the preview and print events. A preview reply is a
 * file id, which becomes a download URL through ReportServerConstants.genUri. printReport builds
 * the same DTO from the path's report name and copy count plus the raw body as data, and always
 * prints.
 */
package com.obvetix.cbt.print.client.verticles.report.handlers

import com.obvetix.cbt.print.client.components.AbstractRouterHandler
import com.obvetix.cbt.print.client.components.VMsgBuffer
import com.obvetix.cbt.print.client.extensions.jsonHandler
import com.obvetix.cbt.print.client.verticles.report.constants.ReportServerConstants
import com.obvetix.cbt.print.client.verticles.report.constants.ReportServerEvents
import com.obvetix.cbt.print.client.verticles.report.dto.PrintReportDto
import io.vertx.core.json.JsonObject
import io.vertx.ext.web.RoutingContext

class JasperReportHandler : AbstractRouterHandler() {

    init {
        basePath = "/api/report"
    }

    override fun handler() {
        restPost("/printReportOrPreview").handler { ctx ->
            printReportOrPreview(ctx, ctx.bodyAsJson.mapTo(PrintReportDto::class.java))
        }

        restPost("/printReport/:rptName/:copies").jsonHandler(this::printReport)
    }


    fun printReportOrPreview(ctx: RoutingContext, dto: PrintReportDto) {
        // The flag is read from the raw body under "isPreview", not from the DTO's preview field,
        // and a missing flag means print.
        val isPreview = ctx.bodyAsJson.getBoolean("isPreview", false)
        if (isPreview) {
            eventRequestString(ReportServerEvents.jasperReportPreview, dto)
                .onSuccess { msg ->
                    val jobj = JsonObject()
                    jobj.put("code", "0")
                    jobj.put("data", ReportServerConstants.genUri(msg.body()))
                    jobj.put("msg", "success")
                    ctx.end(jobj.toBuffer())
                }
                .onFailure {
                    // The JSON content type is set only on failure replies here.
                    ctx.response().putHeader("content-type", "application/json;charset=utf8")
                    ctx.end(VMsgBuffer.error(it.message))
                }
        } else {
            eventRequestString(ReportServerEvents.jasperReportPrint, dto)
                .onSuccess {
                    ctx.end(VMsgBuffer.success())
                }
                .onFailure {
                    ctx.response().putHeader("content-type", "application/json;charset=utf8")
                    ctx.end(VMsgBuffer.error(it.message))
                }
        }

    }


    fun printReport(ctx: RoutingContext) {
        // A non-numeric copies segment such as "two" makes toInt throw, and so does a body that is
        // neither an object nor an array. In both cases the catch sends the error and yields null.
        val json = try {
            JsonObject().apply {
                put("preview", false)
                put("data", bodyAsJsonOrArray(ctx))
                put("reportName", ctx.pathParam("rptName"))
                put("copies", ctx.pathParam("copies").toInt())
            }
        } catch (e: Exception) {
            ctx.response().putHeader("content-type", "application/json;charset=utf8")
            ctx.end(VMsgBuffer.error(e.message ?: e.localizedMessage))
            null
        }
        // A null json means the error reply has already been sent, so no event is requested.
        json?.mapTo(PrintReportDto::class.java)?.apply {
            eventRequestString(ReportServerEvents.jasperReportPrint, this)
                .onSuccess {
                    ctx.end(VMsgBuffer.success())
                }
                .onFailure {
                    ctx.response().putHeader("content-type", "application/json;charset=utf8")
                    ctx.end(VMsgBuffer.error(it.message))
                }
        }


    }

    // The body may be a JSON object or a JSON array
    private fun bodyAsJsonOrArray(ctx: RoutingContext): Any = try {
        // If the body is an array, the object parse throws and the array parse is tried. If that
        // also throws, the exception reaches printReport's catch.
        ctx.bodyAsJson
    } catch (e: Exception) {
        ctx.bodyAsJsonArray
    }
}
