/*
 * Server settings: SSL and auto-start both off by default, with 30005 as the default port.
 */
package com.obvetix.cbt.print.client.domain

class JasperServerConfig {

    var sslStart = false
    var autoStart = false
    var port = 30005

}
