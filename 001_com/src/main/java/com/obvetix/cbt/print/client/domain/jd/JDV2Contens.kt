/*
 * One optional content entry of a version 2 print: a template URL and its data, a custom template
 * and its data, and extra data.
 */
package com.obvetix.cbt.print.client.domain.jd

class JDV2Contens {
    var tempUrl: String? = null
    var printData: String? = null
    var customTempUrl: String? = null
    var customData: Map<String, Any>? = null
    var addData: Map<String, Any>? = null
}
