/*
 * Shared Vert.x WebClient holders. Each must be assigned before it is first read.
 */
package com.obvetix.cbt.print.client.components

import io.vertx.ext.web.client.WebClient

object WebClients {
    lateinit var client: WebClient
    lateinit var noSSLClient: WebClient // 不带证书的WebClient
}
