/*
 * Runs MainVerticle via the Vert.x Launcher, then fires exitAll's action listeners once per line
 * read from standard input until it closes.
 */
package com.obvetix.cbt.print.client

import com.obvetix.cbt.print.client.tray.PrintClientTray
import io.vertx.core.Launcher

/**
 * Starts the program as `java -jar` does (the Vert.x launcher running MainVerticle); each line on
 * standard input then clicks the tray's "退出".
 */
fun main() {
    Launcher.main(arrayOf("run", MainVerticle::class.java.name))
    while (readLine() != null) PrintClientTray.exitAll.actionListeners.forEach { it.actionPerformed(null) }
}
