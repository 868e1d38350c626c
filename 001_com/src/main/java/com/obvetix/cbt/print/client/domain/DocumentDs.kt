/*
 * Names a document by ID and carries its content as a list of JSON objects.
 */
package com.obvetix.cbt.print.client.domain

import io.vertx.core.json.JsonObject

open class DocumentDs(
    var documentID:String
) {
    var contents: MutableList<JsonObject> = mutableListOf()
}
