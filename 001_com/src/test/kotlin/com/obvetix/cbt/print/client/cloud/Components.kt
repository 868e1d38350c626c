/*
 * Holds one running client and one print-component server per platform on free ports, shared by
 * the cloud tests. save posts every server's url with a printer per code to the client's settings.
 * config and clients read those settings back with each connection's status, which connected
 * polls, while received polls what each server recorded.
 */
package com.obvetix.cbt.print.client.cloud

import com.obvetix.cbt.print.client.PrintClientRun
import com.obvetix.cbt.stubs.printcomponent.PrintComponentServer
import io.vertx.core.json.JsonObject

/** The six platforms' print-component stand-ins, saved to the running client through its settings API. */
object Components {
    val platforms = listOf("CAINIAO", "PINDUODUO", "JD", "DOUYIN", "KUAISHOU", "VIP")
    /**
     * Carries the fields the tests see copied into messages, including both the templateUrl and
     * templateURL spellings.
     */
    const val doc = """{"encryptedData":"abc","templateUrl":"http://t","printData":"pd","signature":"s","key":"k","templateURL":"http://T","ver":"1"}"""
    /**
     * Starts the report server and waits until its status reports running.
     */
    val run = PrintClientRun.start().also { r ->
        r.get("/print/client/startReportServer")
        r.waitUntil("the report server") { r.get("/print/client/reportServerStatus").getBoolean("running") }
    }
    /**
     * Mutable so a test can swap in a server on a new address.
     */
    val servers = platforms.associateWith { PrintComponentServer.start(it, 0) }.toMutableMap()

    /**
     * printers maps each platform code to its printer; the response is returned for the code and
     * msg checks.
     */
    fun save(printers: (String) -> String = { "P_$it" }, previewTimeout: Int = 30, maxValue: Int = 50): JsonObject =
        run.post("/print/client/saveCloudPrintConfig", mapOf("previewTimeout" to previewTimeout, "maxValue" to maxValue,
            "printClients" to servers.map { (k, v) -> mapOf("code" to k, "address" to v.url(), "printer" to printers(k)) }), false)
            .also { Thread.sleep(500) } // the client reconnects after it answers

    fun config(): JsonObject = run.get("/print/client/getCloudPrintConfig").getJsonObject("data")

    fun clients(): Map<String, JsonObject> =
        config().getJsonArray("printClients").associate { (it as JsonObject).getString("code") to it }

    /**
     * With no arguments, waits for every platform.
     */
    fun connected(vararg codes: String = platforms.toTypedArray()) =
        run.waitUntil("${codes.toList()} connected") { clients().let { c -> codes.all { c[it]!!.getBoolean("status") } } }

    /** Waits until the component has received n requests, and gives them. */
    fun received(code: String, n: Int): List<JsonObject> {
        run.waitUntil("$n requests at $code") { servers[code]!!.requests().size >= n }
        return servers[code]!!.requests().toList()
    }

    fun clear() = servers.values.forEach { it.requests().clear() }
}
