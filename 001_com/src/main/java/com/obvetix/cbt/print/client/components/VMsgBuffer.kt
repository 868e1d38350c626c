/*
 * Shortcuts that build a VMessage and return its JSON Buffer. A null message becomes an empty
 * string, errors use code 1, and silenceSuccess sets notified to false.
 */
package com.obvetix.cbt.print.client.components

import io.vertx.core.buffer.Buffer

object VMsgBuffer {
    fun silenceSuccess(data:Any?=null): Buffer {
        return VMessage("", data, 0, false).toBuffer()
    }
    fun success(msg: String?="", data:Any?=null):Buffer {
        return VMessage(msg?:"", data, 0, true).toBuffer()
    }
    fun error(msg: String?):Buffer {
        return VMessage(msg?:"", null, 1, true).toBuffer()
    }
}
