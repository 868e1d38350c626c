/*
 * Tests the per-printer queue that Dats keeps for cloud jobs. A printer's next job is sent only
 * once its component answers the head as printed, and a failure answer marks the head failed while
 * the rest stay queued. The companion saves Q_ printer names, and each test starts with recorded
 * requests cleared and every component answering normally. The routes under /api/cloud/dats list,
 * retry, skip, reset and turn the queue off. The last test calls Dats directly to show how batches
 * are cut into chunks.
 */
package com.obvetix.cbt.print.client.cloud

import com.obvetix.cbt.print.client.cloud.Components.connected
import com.obvetix.cbt.print.client.cloud.Components.doc
import com.obvetix.cbt.print.client.cloud.Components.platforms
import com.obvetix.cbt.print.client.cloud.Components.received
import com.obvetix.cbt.print.client.cloud.Components.run
import com.obvetix.cbt.print.client.cloud.Components.save
import com.obvetix.cbt.print.client.cloud.Components.servers
import com.obvetix.cbt.print.client.domain.CNTask
import com.obvetix.cbt.print.client.domain.CommonRequestDs
import com.obvetix.cbt.print.client.domain.DocumentDs
import com.obvetix.cbt.print.client.domain.IRequestDs
import com.obvetix.cbt.print.client.domain.KSTask
import com.obvetix.cbt.print.client.domain.PDDRequestDs
import com.obvetix.cbt.print.client.domain.PDDTask
import com.obvetix.cbt.print.client.domain.jd.JDRequestDs
import com.obvetix.cbt.print.client.util.data.Dats
import io.vertx.core.json.JsonObject
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class CloudQueueTest {
    companion object {
        init {
            // Each platform gets its own printer, Q_ plus its code, so each has its own queue.
            save({ "Q_$it" })
            connected()
        }
    }

    @BeforeEach
    fun clear() {
        Components.clear()
        // A test that set failure answers may have ended early, so they are reset here.
        servers.values.forEach { it.fail(false) }
    }

    private fun v2(type: String, printer: String = "") = mapOf("type" to type, "printer" to printer, "waybillCode" to "W1", "data" to doc)
    /**
     * The queue statuses of one printer, head first, from each row's statue field.
     */
    private fun tasks(printer: String) = run.post("/api/cloud/dats/tasks", mapOf("printer" to printer)).getJsonArray("data").map { (it as JsonObject).getString("statue") }
    /**
     * Each platform's message carries its id under one of these names.
     */
    private fun ids(code: String, n: Int) = received(code, n).map { it.getString("requestID") ?: it.getString("key") ?: it.getString("traceId") }

    @Test
    fun `each platform's next job goes out when the component answers printed, a failure answer marks the head failed`() {
        servers.values.forEach { it.fail(true) }
        // Two jobs per platform with every component failing: the head fails, the second stays
        // queued, and only one request reaches each server.
        run.post("/api/cloud/v2/print", platforms.flatMap { listOf(v2(it), v2(it)) })
        platforms.forEach { run.waitUntil("$it's head failed") { tasks("Q_$it") == listOf("打印失败", "队列中") } }
        assertTrue(platforms.all { servers[it]!!.requests().size == 1 })

        servers.values.forEach { it.fail(false) }
        // Retry resends the failed head, now answered as printed, which lets the second job go
        // out.
        platforms.forEach { assertEquals("success", run.post("/api/cloud/dats/retry", mapOf("printer" to "Q_$it")).getString("msg")) }
        platforms.forEach {
            val ids = ids(it, 3)
            // The first two messages share an id, so the retry resent the head unchanged.
            assertEquals(ids[0], ids[1], it)
            run.waitUntil("$it's queue empty") { tasks("Q_$it").isEmpty() }
        }
    }

    @Test
    fun `the queue routes show, skip, reset and switch the queue off`() {
        val cn = servers["CAINIAO"]!!
        cn.fail(true)
        // Three jobs on printer PDF while the component fails.
        run.post("/api/cloud/v2/print", List(3) { v2("CAINIAO", "PDF") })
        run.waitUntil("the head failed") { tasks("PDF") == listOf("打印失败", "队列中", "队列中") }
        val pdf = { run.get("/api/cloud/dats", true).getJsonObject("data").getJsonArray("printer").map { it as JsonObject }.first { it.getString("printer") == "PDF" } }
        // Three queued jobs show as task 3 and order 3.
        assertEquals(JsonObject().put("printer", "PDF").put("task", 3).put("order", 3), pdf())

        // Skip drops the failed head and sends the next one: two distinct ids reach the component,
        // and with failures still on the new head fails too.
        assertEquals("success", run.post("/api/cloud/dats/skip", mapOf("printer" to "PDF")).getString("msg"))
        assertEquals(2, ids("CAINIAO", 2).toSet().size)
        run.waitUntil("the next head failed") { tasks("PDF") == listOf("打印失败", "队列中") }
        // Reset empties the printer's queue, leaving task 0.
        run.post("/api/cloud/dats/reset", mapOf("printer" to "PDF"))
        assertEquals(0, pdf().getInteger("task"))

        // A body without value is refused with code 1.
        assertEquals(1, run.post("/api/cloud/dats/update", mapOf("x" to 1)).getInteger("code"))
        run.post("/api/cloud/dats/update", mapOf("value" to false))
        // Waits until the listing shows enable false before printing.
        run.waitUntil("the queue off") { !run.get("/api/cloud/dats", true).getJsonObject("data").getBoolean("enable") }
        // With the queue off, all three jobs go out even though the component still fails; the
        // queue is switched back on afterwards for other tests.
        cn.requests().clear()
        run.post("/api/cloud/v2/print", List(3) { v2("CAINIAO", "PDF") })
        received("CAINIAO", 3)
        run.post("/api/cloud/dats/update", mapOf("value" to true))
    }

    @Test
    fun `batches are split by the saved maxValue and each platform's cap, chunk ids lead back to the printer`() {
        // maxValue 20 is the chunk size cap here.
        save({ "Q_$it" }, maxValue = 20)
        // Pushes one request, then takes every chunk skip hands back for its printer until it
        // gives null.
        fun chunks(r: IRequestDs): List<IRequestDs> {
            Dats.push(listOf(r))
            return generateSequence { Dats.skip(r._printer()) }.toList()
        }
        // Builds a request of n documents D0, D1 and so on with printer S_ plus the platform code,
        // using a KSTask for that one platform.
        fun common(platform: String, n: Int) = CommonRequestDs(false).apply {
            if (platform == "KUAISHOU") task = KSTask(false)
            _platform = platform; _printer("S_$platform"); repeat(n) { task.documents.add(DocumentDs("D$it")) }
        }
        val cn = chunks(common("DOUYIN", 45)).map { (it as CommonRequestDs).task as CNTask }
        // 45 documents with a cap of 20 give chunks of 20, 20 and 5, with firstDocumentNumber 1,
        // 21 and 41, each keeping totalDocumentCount 45.
        assertEquals(listOf(listOf(20, 1, 45), listOf(20, 21, 45), listOf(5, 41, 45)), cn.map { listOf(it.documents.size, it.firstDocumentNumber, it.totalDocumentCount) })
        // The second chunk starts at D20, the 21st document.
        assertEquals("D20", cn[1].documents[0].documentID)

        val ks = chunks(common("KUAISHOU", 25)).map { it as CommonRequestDs }
        // 25 documents give chunks starting at 1, 11 and 21, so this platform splits by 10, below
        // the saved 20.
        assertEquals(listOf(1, 11, 21), ks.map { (it.task as KSTask).firstDocumentNumber })
        // Each chunk's requestID maps back to its printer, which the task also carries.
        assertTrue(ks.all { Dats.id2Printer(it.requestID, false) == "S_KUAISHOU" && it.task.printer == "S_KUAISHOU" })
        // With true, spilteKS gives requestIDs beginning with 5, the prefix the preview test sees,
        // and id2Printer finds no printer for them.
        val pre = Dats.spilteKS(common("KUAISHOU", 25), true)
        assertEquals(listOf("5" to 1, "5" to 11, "5" to 21), pre.map { it.requestID.take(1) to (it.task as KSTask).firstDocumentNumber })
        assertTrue(pre.all { Dats.id2Printer(it.requestID, false) == null })

        // 25 print data and 22 custom data entries are cut in the same steps: 20 and 20, then 5
        // and 2.
        val jd = JDRequestDs(false).apply { _platform = "JD"; _printer("S_JD"); repeat(25) { parameters.printData.add("p$it") }; repeat(22) { parameters.customData.add(mapOf("i" to it)) } }
        val jds = chunks(jd).map { it as JDRequestDs }
        assertEquals(listOf(listOf(20, 20), listOf(5, 2)), jds.map { listOf(it.parameters.printData.size, it.parameters.customData.size) })
        assertTrue(jds.all { Dats.id2Printer(it.key, false) == "S_JD" && it.parameters.printName == "S_JD" })

        // 21 documents give chunks of 20 and 1.
        val pdd = PDDRequestDs(false).apply { _platform = "PINDUODUO"; task = PDDTask(); _printer("S_PDD"); task!!.documents = List(21) { mapOf("documentID" to "D$it") } }
        assertEquals(listOf(20, 1), chunks(pdd).map { (it as PDDRequestDs).task!!.documents!!.size })
        // Restores the default maxValue and waits for the components to reconnect.
        save({ "Q_$it" })
        connected()
    }
}
