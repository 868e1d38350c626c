/*
 * Mutable server state; url is rebuilt on each read from useSSL and port.
 */
package com.obvetix.cbt.print.client.components

class ServerStatus  {
    var port: Int = 0
    var deploymentID: String = ""
    var useSSL: Boolean = false
    var running: Boolean = false
    val url : String
        get() {
            val scheme = if(useSSL) "https"
            else "http"
            // Port 80 is left out even with https; port 8080, for example, adds ":8080" after
            // localhost.
            val portStr = if(port == 80) ""
            else ":$port"
            return "$scheme://localhost$portStr"
        }
}
