/*
 * Serves POST /api/print/local/url/:code, which maps the JSON body to an ImgReportDto. It stamps
 * the path code onto the request, sends it as an imgReportPrint event request and answers with a
 * fixed success message or the failure's message.
 */
package com.obvetix.cbt.print.client.verticles.report.handlers

import com.obvetix.cbt.print.client.components.AbstractRouterHandler
import com.obvetix.cbt.print.client.components.VMsgBuffer
import com.obvetix.cbt.print.client.verticles.report.constants.ReportServerEvents
import com.obvetix.cbt.print.client.verticles.report.dto.ImgReportDto
import io.vertx.ext.web.RoutingContext

class ImgUrlRepoerHandler : AbstractRouterHandler() {
    init {
        this.basePath = "/api/print"
    }

    override fun handler() {
        restPost("/local/url/:code").handler { ctx ->
            printImgByUrl(ctx, ctx.bodyAsJson.mapTo(ImgReportDto::class.java))
        }
    }

    fun printImgByUrl(ctx: RoutingContext, dto: ImgReportDto) {
        // Set after mapping, so the path value replaces any code sent in the body.
        dto.code = ctx.pathParam("code")
        eventRequestString(ReportServerEvents.imgReportPrint, dto)
            .onSuccess { msg ->
                ctx.end(VMsgBuffer.success("success"))
            }
            .onFailure {
                ctx.end(VMsgBuffer.error(it.message))
            }
    }
}
