/*
 * Takes the string body of an event-bus message and uses it to reconnect the cloud print client.
 */
package com.obvetix.cbt.print.client.verticles.report.verticles

import io.vertx.core.eventbus.Message

internal suspend fun CloudPrintVerticle.handleCloudClientAddressChanged(codeMsg: Message<String>) {
    val code = codeMsg.body()

    this.connectCloudPrintClient(code)
}
