/*
 * Holds a cloud preview reply as mutable string properties that default to empty.
 */
package com.obvetix.cbt.print.client.domain

class CommonCloudPreviewRequireDs : ICloudPreviewRequireDs {
    override fun previewURL(): String {
        TODO("Not yet implemented")
    }

    override fun status(): String {
        TODO("Not yet implemented")
    }

    override fun requestID(): String {
        TODO("Not yet implemented")
    }

    override fun taskID(): String {
        TODO("Not yet implemented")
    }

    override fun checkSuccess(): Boolean {
        TODO("Not yet implemented")
    }

    var cmd: String = ""
    var msg: String = ""
    /**
     * Kotlin keeps this property apart from the previewURL() function, since a property and a
     * function may share a name.
     */
    var previewURL: String = ""
    var requestID: String = ""
    var status: String = ""
    var taskID: String = ""
    var printer: String = ""
    var taskStatus: String = ""

}
