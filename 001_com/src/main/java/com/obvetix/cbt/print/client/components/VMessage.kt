/*
 * Response envelope serialised to JSON through Vert.x JsonObject.mapFrom. Code 0 means success and
 * any other code means an error. The factory methods set code and notified.
 */
package com.obvetix.cbt.print.client.components

import io.vertx.core.buffer.Buffer
import io.vertx.core.json.JsonObject

class VMessage (
    var msg: String = "",
    var data: Any? = null,
    var code: Int = 0,
    var notified: Boolean = true
) {
    /**
     * This value is derived from code, so the setter ignores writes. For example, code 1 reads as
     * true.
     */
    var error: Boolean
        get() = code != 0
        set(_) {}
    /**
     * 返回Buffer
     *
     * @return Buffer
     */
    fun toBuffer(): Buffer {
        return JsonObject.mapFrom(this).toBuffer()
    }
    companion object {
        fun success(msg: String = "" , data:Any?=null) = VMessage(msg, data, 0, true)
        fun error(msg: String) = VMessage(msg, null, 1, true)

    }
}
