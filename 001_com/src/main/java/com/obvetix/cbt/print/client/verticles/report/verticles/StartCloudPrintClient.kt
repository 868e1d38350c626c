/*
 * Starts the cloud print client by passing the given config to connectCloudPrintClient.
 */
package com.obvetix.cbt.print.client.verticles.report.verticles

import com.obvetix.cbt.print.client.domain.CloudPrintClientConfig

suspend fun CloudPrintVerticle.startCloudPrintClient(pc: CloudPrintClientConfig) {
    connectCloudPrintClient(pc)
}
