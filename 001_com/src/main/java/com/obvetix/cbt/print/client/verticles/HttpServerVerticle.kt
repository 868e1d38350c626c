/*
 * Starts an HTTPS server whose key and certificate come from a PKCS#12 keystore, and answers every
 * request with one plain-text line naming the port; the start promise completes once listening
 * succeeds or fails with the bind error.
 */
package com.obvetix.cbt.print.client.verticles

import io.vertx.core.AbstractVerticle
import io.vertx.core.Promise
import io.vertx.core.http.HttpServerOptions
import io.vertx.core.net.PfxOptions

class HttpServerVerticle : AbstractVerticle() {

    override fun start(startPromise: Promise<Void>) {
        val keyOptions = PfxOptions()
        // The path is relative, so it is resolved against the working directory of the process.
        keyOptions.path = "./keystore.p12"
        keyOptions.password = "<keystore-password>"

        val serverOption = HttpServerOptions()
        serverOption.isSsl = true
        serverOption.setPfxKeyCertOptions(keyOptions)

        // Only appears in the reply text; listen(0) lets the system pick the port.
        val port = 30005
        val httpServer = vertx.createHttpServer()
        httpServer.requestHandler {
            it.response()
                .putHeader("content-type", "text/plain")
                .end("Printer Started on $port")
        }
            .listen(0) { http ->
                if (http.succeeded()) {
                    http.result().actualPort()
                    startPromise.complete()
                } else {
                    startPromise.fail(http.cause());
                }
            }
    }
}
