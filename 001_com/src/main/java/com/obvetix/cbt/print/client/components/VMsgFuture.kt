/*
 * Wraps VMsgBuffer.success in an already completed Vert.x Future, so callers that return
 * Future<Buffer> get a success envelope.
 */
package com.obvetix.cbt.print.client.components

import io.vertx.core.Future
import io.vertx.core.buffer.Buffer

object VMsgFuture {
    fun success(msg: String?="", data:Any?=null): Future<Buffer> {
        return Future.succeededFuture(VMsgBuffer.success(msg, data))
    }

}
