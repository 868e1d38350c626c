/*
 * Decodes the request body into an SFCloudPrintDs and gives it, with the context, to
 * sfCloudHandler. A failure in either step ends the response with an error VMessage.
 */
package com.obvetix.cbt.print.client.verticles.report.verticles

import com.fasterxml.jackson.core.type.TypeReference
import com.obvetix.cbt.print.client.components.VMessage
import com.obvetix.cbt.print.client.domain.SFCloudPrintDs

import io.vertx.core.json.jackson.JacksonCodec
import io.vertx.ext.web.RoutingContext

suspend fun CloudPrintVerticle.sfCloudReply(context: RoutingContext) {
    try {
        // The anonymous TypeReference keeps the target type for Jackson, and the cast gives the
        // result its static type.
        val ds = JacksonCodec.decodeValue(context.body, object : TypeReference<SFCloudPrintDs>() {}) as SFCloudPrintDs
        sfCloudHandler(ds, context)
    } catch (e: Exception) {
        context.end(VMessage.error(e.message ?: e.localizedMessage).toBuffer())
    }
}
