/*
 * Holds a URL, a token and a code, each empty until it is set.
 */
package com.obvetix.cbt.print.client.domain

class SFCloudDataBean {
    var url = ""
    var token = ""
    var code = ""
}
