/*
 * Event-bus address strings that senders and consumers must share; exitAll is consumed in
 * ConsumersInitialization.
 */
package com.obvetix.cbt.print.client.components

object PrintClientEvents {
    const val startReportServer = "startReportServer"
    const val stopReportServer = "stopReportServer"
    const val reportServerStarted = "reportServerStarted"
    const val reportServerStopped ="reportServerStopped"
    const val exitAll = "exitAll"
    const val restart = "reStart"
    const val checkUpdate = "checkUpdate"
}
