/*
 * Holds a cloud preview response and adapts it to ICloudPreviewRequireDs. The single key field
 * answers for both the task id and the request id, and the base64 content is turned into a PNG
 * data URL.
 */
package com.obvetix.cbt.print.client.domain.jd

import com.obvetix.cbt.print.client.domain.ICloudPreviewRequireDs

class JDCloudPreviewRequireDs : ICloudPreviewRequireDs {
    companion object {
        private const val dataUrlPrefix = "data:image/png;base64,"
    }

    var code = ""
    var success = ""
    var message = ""
    var key = ""
    var status = ""
    var content = ""
    /**
     * For example, content "abc" yields "data:image/png;base64,abc". Content is used as is and is
     * never checked or re-encoded.
     */
    override fun previewURL(): String {
        return dataUrlPrefix + content
    }

    override fun status(): String {
        return status
    }

    override fun taskID(): String {
        return key
    }

    override fun requestID(): String {
        return key
    }

    /**
     * The comparison is exact and case-sensitive, so values such as "True" or "1" count as
     * failure.
     */
    override fun checkSuccess(): Boolean {
        return success == "true"
    }

    override fun notifyResult(): Boolean {
        return super.notifyResult()
    }


}
