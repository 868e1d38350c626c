/*
 * Exercises the cloud print routes against one print-component server per platform, held in
 * Components. The old protocol at /api/cloud/print takes a map from platform code to printer and
 * waybill data; v2 takes typed documents. The companion saves the settings and waits for every
 * component to connect once per class. clear empties the recorded requests before each test, so
 * received(code, n) counts from the test's start. Failure answers and stopped servers are undone
 * within a test because later tests share the same run and servers. The last two tests call the
 * conversion helpers directly to pin down each platform's message shape.
 */
package com.obvetix.cbt.print.client.cloud

import com.obvetix.cbt.print.client.MainVerticle
import com.obvetix.cbt.print.client.cloud.Components.clients
import com.obvetix.cbt.print.client.cloud.Components.connected
import com.obvetix.cbt.print.client.cloud.Components.doc
import com.obvetix.cbt.print.client.cloud.Components.platforms
import com.obvetix.cbt.print.client.cloud.Components.received
import com.obvetix.cbt.print.client.cloud.Components.run
import com.obvetix.cbt.print.client.cloud.Components.save
import com.obvetix.cbt.print.client.cloud.Components.servers
import com.obvetix.cbt.print.client.domain.CloudPrintDs
import com.obvetix.cbt.print.client.domain.CloudPrintDsV2
import com.obvetix.cbt.print.client.util.data.CloudPrintDataUtil
import com.obvetix.cbt.stubs.printcomponent.PrintComponentServer
import io.vertx.core.json.Json
import io.vertx.core.json.JsonArray
import io.vertx.core.json.JsonObject
import java.sql.DriverManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class CloudPrintTest {
    companion object {
        init {
            save()
            connected()
        }
    }

    @BeforeEach
    fun clear() = Components.clear()

    /**
     * body may be a map or a raw JSON string, as the debug test sends.
     */
    private fun print(body: Any) = run.post("/api/cloud/print", body)
    /**
     * Reuses the old port so the address already saved in the client points at the new server.
     */
    private fun restart(code: String) {
        val old = servers[code]!!
        old.stop()
        servers[code] = PrintComponentServer.start(code, old.port())
    }

    @Test
    fun `saving the cloud-print settings reconnects the components and shows their status`() {
        // The first save answers code 0; saving the same values again and waiting for connected
        // shows a repeat save leaves every component connected.
        assertEquals(0, save(previewTimeout = 45).getInteger("code"))
        save(previewTimeout = 45)
        connected()
        assertEquals(45, Components.config().getInteger("previewTimeout"))
        // Printer names come from save's default, P_ plus the platform code.
        assertEquals("P_JD", clients()["JD"]!!.getString("printer"))

        // a new address: the old connection is dropped, its close does not touch the new one
        val old = servers["CAINIAO"]!!
        // Port 0 lets the new server take any free port, so its url differs from the saved one.
        servers["CAINIAO"] = PrintComponentServer.start("CAINIAO", 0)
        save()
        // Both status and the new url must show, since status alone could still come from the old
        // connection.
        run.waitUntil("CAINIAO on its new address") { clients()["CAINIAO"]!!.let { it.getBoolean("status") && it.getString("address") == servers["CAINIAO"]!!.url() } }
        old.stop()
        // Gives the old connection's close time to reach the client before the status is read
        // again.
        Thread.sleep(300)
        assertTrue(clients()["CAINIAO"]!!.getBoolean("status"))
        print(mapOf("CAINIAO" to mapOf("data" to mapOf("W1" to doc))))
        assertEquals("P_CAINIAO", received("CAINIAO", 1)[0].getJsonObject("task").getString("printer"))
        // The print went only to the new server.
        assertTrue(old.requests().isEmpty())
    }

    @Test
    fun `old protocol, each platform gets its own message, printers fall back to the default, previews go out as previews`() {
        // Every platform gets one W1 document; only one names its own printer, Mine, and the rest
        // send empty and must fall back to the saved P_ printer.
        val body = platforms.associateWith { mapOf("data" to mapOf("W1" to doc), "printer" to if (it == "VIP") "Mine" else "") }
        assertEquals("success", print(body).getString("msg"))
        // Each platform's first message since clear; each platform uses its own field names for
        // printer, command and data.
        val r = platforms.associateWith { received(it, 1)[0] }
        assertEquals("P_CAINIAO", r["CAINIAO"]!!.getJsonObject("task").getString("printer"))
        assertEquals("W1", r["DOUYIN"]!!.getJsonObject("task").getJsonArray("documents").getJsonObject(0).getString("documentID"))
        assertEquals("print", r["PINDUODUO"]!!.getString("cmd"))
        assertEquals("P_PINDUODUO", r["PINDUODUO"]!!.getJsonObject("task").getString("printer"))
        assertEquals("PRINT", r["JD"]!!.getString("orderType"))
        assertEquals("abc", r["JD"]!!.getJsonObject("parameters").getJsonArray("printData").getString(0))
        assertEquals("W1", r["KUAISHOU"]!!.getJsonObject("task").getJsonArray("documents").getJsonObject(0).getString("waybillCode"))
        assertEquals("Mine", r["VIP"]!!.getString("printerName"))
        assertEquals("pd", r["VIP"]!!.getJsonObject("printParamDTO").getJsonArray("printDatas").getJsonObject(0).getString("printData"))

        // A second round as previews; each message is the second its component received.
        print(platforms.associateWith { mapOf("preview" to true, "data" to mapOf("W1" to doc)) })
        val p = platforms.associateWith { received(it, 2)[1] }
        assertEquals(true, p["CAINIAO"]!!.getJsonObject("task").getBoolean("preview"))
        assertEquals("preview", p["PINDUODUO"]!!.getString("cmd"))
        assertEquals("PRE_View", p["JD"]!!.getString("orderType"))
        assertEquals("PREVIEW", p["VIP"]!!.getString("actionType"))
        // This platform marks a preview with a requestID beginning with 5 instead of a flag.
        assertTrue(p["KUAISHOU"]!!.getString("requestID").startsWith("5"))

        // previews and prints in one request: both go out
        print(mapOf("CAINIAO" to mapOf("preview" to true, "data" to mapOf("W1" to doc)), "JD" to mapOf("data" to mapOf("W2" to doc))))
        assertEquals("PRINT", received("JD", 3)[2].getString("orderType"))
    }

    @Test
    fun `old protocol, NullPrinter skips, a platform with no component is an error, a restarted one is reached again`() {
        // NullPrinter as a platform's printer makes the client send nothing for that platform.
        save({ if (it == "CAINIAO") "NullPrinter" else "P_$it" })
        assertEquals("success", print(mapOf("CAINIAO" to mapOf("data" to mapOf("W1" to doc)), "JD" to mapOf("data" to mapOf("W1" to doc)))).getString("msg"))
        // Waiting for the other platform's message gives the skipped one time to arrive had it
        // been sent; save() then restores the P_ printers.
        received("JD", 1)
        save()
        assertTrue(servers["CAINIAO"]!!.requests().isEmpty())

        servers["DOUYIN"]!!.stop()
        // Waits for the client to record the disconnect before asking it to print.
        run.waitUntil("DOUYIN disconnected") { !clients()["DOUYIN"]!!.getBoolean("status") }
        assertEquals("找不到客户端 DOUYIN", print(mapOf("DOUYIN" to mapOf("data" to mapOf("W1" to doc)))).getString("msg"))
        // After a restart on the same port, the same print succeeds and reaches the component.
        restart("DOUYIN")
        assertEquals("success", print(mapOf("DOUYIN" to mapOf("data" to mapOf("W1" to doc)))).getString("msg"))
        received("DOUYIN", 1)
    }

    /**
     * A v2 document: addData and customData go as maps, with customData holding an inner data map.
     */
    private fun v2(type: String, printer: String = "") = mapOf("type" to type, "printer" to printer, "waybillCode" to "W1", "data" to doc,
        "addData" to mapOf("a" to 1), "customData" to mapOf("data" to mapOf("n" to 2)))

    @Test
    fun `v2 print and preview reach each platform's component`() {
        // The v2 print route takes one list mixing all platforms, one document each.
        assertEquals("success", run.post("/api/cloud/v2/print", platforms.map { v2(it) }).getString("msg"))
        val r = platforms.associateWith { received(it, 1)[0] }
        assertEquals("2", r["JD"]!!.getString("version"))
        assertEquals("P_JD", r["JD"]!!.getJsonObject("parameters").getString("printName"))
        assertEquals("abc", r["JD"]!!.getJsonObject("parameters").getJsonArray("contents").getJsonObject(0).getString("printData"))
        assertEquals("P_PINDUODUO", r["PINDUODUO"]!!.getJsonObject("task").getString("printer"))
        // That platform carries custom data as a second contents entry holding only the inner data
        // map under customData.
        assertEquals(JsonObject().put("customData", JsonObject().put("n", 2)), r["KUAISHOU"]!!.getJsonObject("task").getJsonArray("documents").getJsonObject(0).getJsonArray("contents").getJsonObject(1))
        // On that platform addData becomes orderSenderData.
        assertEquals(JsonObject().put("a", 1), r["VIP"]!!.getJsonObject("printParamDTO").getJsonArray("printDatas").getJsonObject(0).getJsonObject("orderSenderData"))
        assertEquals("P_DOUYIN", r["DOUYIN"]!!.getJsonObject("task").getString("printer"))

        // Preview takes one platform's documents per call, so each platform is posted on its own.
        platforms.forEach {
            val body = mapOf("type" to it, "documents" to listOf(v2(it)))
            assertEquals("success", run.post("/api/cloud/v2/preview", body).getString("msg"), it)
        }
        val p = platforms.associateWith { received(it, 2)[1] }
        assertEquals("PRE_View:multi", p["JD"]!!.getString("orderType"))
        // The second document's data is empty JSON, so only the first one supplies a template url.
        run.post("/api/cloud/v2/preview", mapOf("type" to "VIP", "documents" to listOf(v2("VIP"), v2("VIP") + ("data" to "{}"))))
        assertEquals("http://t", received("VIP", 3)[2].getJsonObject("printParamDTO").getString("templateUrl"), "a later document without one keeps it")
        assertEquals("preview", p["PINDUODUO"]!!.getString("cmd"))
        assertEquals("PREVIEW", p["VIP"]!!.getString("actionType"))
        assertEquals(true, p["CAINIAO"]!!.getJsonObject("task").getBoolean("preview"))
        assertEquals(true, p["KUAISHOU"]!!.getJsonObject("task").getBoolean("preview"))

        // A type with no saved component: print fails on its printer, preview on its client.
        assertEquals("SF 报表没有指定打印机，也没有默认打印机", run.post("/api/cloud/v2/print", listOf(v2("SF"))).getString("msg"))
        assertEquals("找不到客户端: SF", run.post("/api/cloud/v2/preview", mapOf("type" to "SF", "documents" to listOf(v2("SF")))).getString("msg"))
    }

    @Test
    fun `reset reconnects a platform, or says it cannot`() {
        servers["KUAISHOU"]!!.stop()
        // With the server down, reset reports it cannot connect and the status turns false.
        assertTrue(run.post("/api/cloud/reset/KUAISHOU", "").getString("msg").startsWith("无法链接到"))
        assertEquals(false, clients()["KUAISHOU"]!!.getBoolean("status"))
        restart("KUAISHOU")
        assertEquals("success", run.post("/api/cloud/reset/KUAISHOU", "").getString("msg"))
        assertEquals(true, clients()["KUAISHOU"]!!.getBoolean("status"))
        run.post("/api/cloud/v2/print", listOf(v2("KUAISHOU")))
        received("KUAISHOU", 1)
        // An unknown platform code is refused outright.
        assertEquals("不支持的云打印", run.post("/api/cloud/reset/NOPE", "").getString("msg"))
    }

    @Test
    fun `the cloud print log lists each print with its status, the message sent and the answer`() {
        // The log routes answer a bare JSON array, so the raw body is parsed as an array.
        fun log(path: String) = JsonArray(run.send("GET", run.url("/print/client/$path")).body()).map { it as JsonObject }
        lateinit var headers: Map<String, JsonObject>
        // Makes that component answer with a failure; finally turns this off even if the wait
        // times out.
        servers["JD"]!!.fail(true)
        try {
            // The printers LOG_OK and LOG_FAILED tag the two log headers, one per component.
            run.post("/api/cloud/v2/print", listOf(v2("CAINIAO", "LOG_OK"), v2("JD", "LOG_FAILED")))
            run.waitUntil("the log headers ended") {
                // Only headers with endAt set count, so both jobs must have got their answers.
                headers = log("getCloudPrintLogHeader").filter { it.getString("endAt") != null }.associateBy { it.getString("printer") }
                headers.keys.containsAll(listOf("LOG_OK", "LOG_FAILED"))
            }
        } finally {
            servers["JD"]!!.fail(false)
        }
        val sent = received("CAINIAO", 1)[0]
        val ok = headers["LOG_OK"]!!
        // The header's taskID is the requestID the component received.
        assertEquals(listOf("CAINIAO", sent.getString("requestID"), "SUCCESS"), listOf("type", "taskID", "status").map { ok.getString(it) })
        val failed = headers["LOG_FAILED"]!!
        assertEquals(listOf("JD", "ERROR"), listOf("type", "status").map { failed.getString(it) })
        assertTrue(failed.getString("description").contains("print failed"), "$failed")
        val detail = log("getCloudPrintLogDetail?headerId=${ok.getString("id")}").single()
        // The detail row keeps the exact message sent as input and the component's answer as
        // output.
        assertEquals(sent, JsonObject(detail.getString("input")))
        assertTrue(detail.getString("output").contains("printed"), "$detail")
        assertEquals(received("JD", 1)[0], JsonObject(log("getCloudPrintLogDetail?headerId=${failed.getString("id")}").single().getString("input")))
    }

    /**
     * from is quoted because it is an SQL keyword; rows are read until rs.next() is false.
     */
    private fun debugRows() = DriverManager.getConnection("jdbc:sqlite:${MainVerticle.DB_NAME}").use { c ->
        c.createStatement().executeQuery("select \"from\" from cloud_print_debug_info")
            .let { rs -> generateSequence { if (rs.next()) rs.getString(1) else null }.toList() }
    }

    @Test
    fun `debug capture keeps old-protocol payloads while it is on`() {
        // Without interval the request is refused with code 1.
        assertEquals(1, run.post("/api/cloud/debug", mapOf("debug" to true)).getInteger("code"))
        assertEquals("success", run.post("/api/cloud/debug", mapOf("debug" to true, "interval" to 5)).getString("msg"))
        assertEquals(true, run.get("/print/client/getPrintClientConfig").getJsonObject("data").getBoolean("debug"))
        // A raw string body, so the stored row can be compared with it character for character.
        val body = """{"JD":{"printer":"P1","data":{"W9":"{\"encryptedData\":\"x\"}"}}}"""
        print(body)
        run.waitUntil("the captured payload") { debugRows() == listOf(body) }

        // With capture off, the next print still reaches the component as its second message but
        // adds no row.
        run.post("/api/cloud/debug", mapOf("debug" to false, "interval" to 5))
        print(body)
        received("JD", 2)
        assertEquals(listOf(body), debugRows())
    }

    @Test
    fun `old-protocol conversions merge each document's data, added data and custom data the platform's way`() {
        // Two documents: W1 has addData as a map and has customData; W2 has addData as a plain
        // string and no customData, and its data already holds an addData key.
        val cpd = CloudPrintDs().apply {
            printer = "P"
            data = linkedMapOf("W1" to """{"encryptedData":"e1","templateUrl":"u1","printData":"d1","storeId":"s1","ksOrderFlag":"false","extra":1}""",
                "W2" to """{"encryptedData":"e2","templateUrl":"u2","printData":"d2","storeId":"s2","addData":"old"}""")
            addData = mapOf("W1" to mapOf("k" to "add"), "W2" to "not a map")
            customData = mapOf("W1" to mapOf("templateURL" to "cu", "data" to mapOf("k" to "custom", "c" to 1)))
        }
        // dsMixer(code, false) gives the platform's converter; Json.encode and reparsing give JSON
        // paths to assert on.
        fun convert(code: String) = JsonObject(Json.encode(CloudPrintDataUtil.dsMixer(code, false)(cpd)))
        val jd = convert("JD").getJsonObject("parameters")
        // With two documents the template url comes from the last one, W2.
        assertEquals("u2", jd.getString("tempUrl"))
        assertEquals("cu", jd.getString("customTempUrl"))
        // W1 gets its addData merged with the inner custom data, with the addData value winning
        // for the shared key k. W2 gets an empty object, because its string addData is dropped.
        assertEquals("[{\"k\":\"add\",\"c\":1},{}]", jd.getJsonArray("customData").encode())

        val pdd = convert("PINDUODUO").getJsonObject("task").getJsonArray("documents")
        assertEquals(JsonObject().put("k", "add"), pdd.getJsonObject(0).getJsonArray("contents").getJsonObject(0).getJsonObject("addData"))
        // This shape keeps a non-map addData as it is.
        assertEquals("not a map", pdd.getJsonObject(1).getJsonArray("contents").getJsonObject(0).getString("addData"))
        assertEquals("cu", pdd.getJsonObject(0).getJsonArray("contents").getJsonObject(1).getString("templateURL"))

        val vip = convert("VIP")
        // This shape takes templateUrl and storeId from the first document, W1.
        assertEquals("u1" to "s1", vip.getJsonObject("printParamDTO").getString("templateUrl") to vip.getString("storeId"))
        // W2 has only printData, since the string addData and the missing customData add no
        // fields.
        assertEquals("[{\"customData\":{\"k\":\"custom\",\"c\":1},\"printData\":\"d1\",\"orderSenderData\":{\"k\":\"add\"}},{\"printData\":\"d2\"}]",
            vip.getJsonObject("printParamDTO").getJsonArray("printDatas").encode())

        val ks = convert("KUAISHOU").getJsonObject("task")
        val w1 = ks.getJsonArray("documents").getJsonObject(0)
        // The string "false" in the data becomes a boolean.
        assertEquals(false, w1.getBoolean("ksOrderFlag"))
        // The first entry holds addData with encryptedData, and the second holds the custom
        // template and the inner custom data, unmerged. Other keys from data, such as extra, are
        // not copied.
        assertEquals("""[{"addData":{"k":"add"},"encryptedData":"e1"},{"templateURL":"cu","customData":{"k":"custom","c":1}}]""", w1.getJsonArray("contents").encode())
        // totalDocumentCount counts the documents, here 2.
        assertEquals(2, ks.getInteger("totalDocumentCount"))

        val other = convert("CAINIAO").getJsonObject("task").getJsonArray("documents").getJsonObject(1).getJsonArray("contents")
        assertEquals("not a map", other.getJsonObject(0).getString("addData"))
        // W2 has no customData, so only its addData entry appears.
        assertEquals(1, other.size())
    }

    @Test
    fun `v2 JD conversion sends the encrypted data or the raw data, and custom data as strings`() {
        // _2Request on a one-document v2 request; the first contents entry holds the fields under
        // test.
        fun jd(data: String) = JsonObject(Json.encode(CloudPrintDataUtil._2Request(CloudPrintDsV2().apply {
            type = "JD"; this.data = data; customData = mapOf("templateURL" to "cu", "data" to mapOf("n" to 2, "z" to null))
        }, false))).getJsonObject("parameters").getJsonArray("contents").getJsonObject(0)
        val c = jd("""{"encryptedData":"e","templateUrl":"u"}""")
        assertEquals(listOf("e", "u", "cu"), listOf(c.getString("printData"), c.getString("tempUrl"), c.getString("customTempUrl")))
        // Custom data values are turned to strings: 2 becomes "2" and null becomes "null".
        assertEquals(JsonObject().put("n", "2").put("z", "null"), c.getJsonObject("customData"))
        // An empty encryptedData is not used, so the whole data string is sent as printData.
        assertEquals("""{"encryptedData":""}""", jd("""{"encryptedData":""}""").getString("printData"))
        // Data that is not JSON passes through unchanged.
        assertEquals("raw", jd("raw").getString("printData"))
    }
}
