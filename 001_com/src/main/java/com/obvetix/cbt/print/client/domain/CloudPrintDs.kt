/*
 * One print request, with a preview flag, a target printer, a preview format and maps of document
 * data.
 */
package com.obvetix.cbt.print.client.domain

import io.vertx.core.json.JsonObject

class CloudPrintDs {
    var id: Int = 0;

    /**
     * 是否为预览
     */
    var preview: Boolean = false;
    var printer: String = "";

    /**
     * 预览文件格式
     */
    var previewType: String = "";
    var data: Map<String, String> = mapOf();
    var addData: Map<String, Any> = mapOf();
    var customData: Map<String, Any> = mapOf();

    /**
     * Wraps addData in a Vert.x JsonObject for JSON-style access.
     */
    fun addData() = JsonObject(addData);
    fun customData() = JsonObject(customData);
    /**
     * Puts each field on its own line as a name and value; every line after the id ends with a
     * comma, including the last.
     */
    override fun toString(): String {
        return StringBuffer()
            .append("id = ").append(id).append("\n")
            .append("preview : ").append(preview).append(",\n")
            .append("printer = ").append(printer).append(",\n")
            .append("previewType = ").append(previewType).append(",\n")
            .append("data = ").append(data.toString()).append(",\n")
            .append("addData = ").append(addData.toString()).append(",\n")
            .append("customData = ").append(customData.toString()).append(",\n")
            .toString();
    }
}
