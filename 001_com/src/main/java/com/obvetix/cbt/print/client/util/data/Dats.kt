/*
 * Keeps one in-memory FIFO queue of print requests per printer name, splits oversized requests
 * into numbered batches when they are pushed, and hands them out one at a time as each printer
 * frees up. Each request's flag() value carries its state: 0 means queued, a positive value is the
 * millisecond time printing started, and a negative value is that start time negated after a
 * failure. autoPull, retry and skip stamp the queue head, logerror negates it, and tasks and dats
 * report on it. For some platforms a side map, task_printer, records which printer a request or
 * batch ID went to, so id2Printer can resolve it later. Each queue list and the side map are
 * guarded by synchronizing on themselves, and the outer map by synchronizing on queues.
 */
package com.obvetix.cbt.print.client.util.data

import com.obvetix.cbt.print.client.components.Generators
import com.obvetix.cbt.print.client.dao.CloudPrintDao
import com.obvetix.cbt.print.client.dao.DefaultDao
import com.obvetix.cbt.print.client.domain.CNTask
import com.obvetix.cbt.print.client.domain.CommonRequestDs
import com.obvetix.cbt.print.client.domain.IRequestDs
import com.obvetix.cbt.print.client.domain.KSTask
import com.obvetix.cbt.print.client.domain.PDDRequestDs
import com.obvetix.cbt.print.client.domain.PDDTask
import com.obvetix.cbt.print.client.domain.VipRequestDs
import com.obvetix.cbt.print.client.domain.jd.JDRequestDs
import com.obvetix.cbt.print.client.domain.jd.JDRequestDsV2
import com.obvetix.cbt.print.client.verticles.report.components.PrinterUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedList
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.min

object Dats {

    /**
     * Platform codes matched against _platform() in push, and used as keys for the batch limits
     * and for cache.
     */
    val CAINIAO = "CAINIAO"
    val KUAISHOU = "KUAISHOU"
    val VIP = "VIP"
    val JD = "JD"
    val PINDUODUO = "PINDUODUO"
    val DOUYIN = "DOUYIN"

    /**
     * Runs once, when Dats is first accessed, so the cloud print configuration lookup happens
     * before the first queue operation runs.
     */
    init {
        CloudPrintDao.findCloudPrintConfig()
    }

    /**
     * Global batch cap, 50 documents per queued request by default; max(Int) changes it at
     * runtime.
     */
    private val maxVaue by lazy { AtomicInteger(50) }
    /**
     * Per-platform caps that tighten the global one; only KUAISHOU has one (10), and every other
     * code falls back to the global value.
     */
    private val max by lazy { mapOf(KUAISHOU to 10) }

    /**
     * Printer name to its FIFO list; the head is the request being printed, or the next one to
     * print.
     */
    private val queues by lazy { mutableMapOf<String, LinkedList<IRequestDs>>() }
    /**
     * Request or batch ID to printer name. cache fills it only for JD, VIP and KUAISHOU, and trims
     * it once it grows past 5000 entries.
     */
    private val task_printer by lazy { mutableMapOf<String, String>() }

    /**
     * Get-or-create under the queues lock, so concurrent callers for a new printer share one list
     * instead of each making their own. Even a plain lookup registers an empty queue for the
     * printer.
     */
    private fun fromQueue(printer: String): MutableList<IRequestDs> {
        synchronized(queues) {
            var tmp = queues.get(printer)
            if (tmp != null) return tmp
            tmp = LinkedList()
            queues.put(printer, tmp)
            return tmp
        }
    }

    /**
     * Holding the queues lock for the whole batch keeps pullAll and clear from running between
     * elements. The nested locks taken inside push are reentrant monitors on the same thread.
     */
    fun push(l: List<IRequestDs>) {
        synchronized(queues) {
            l.forEach { push(it) }
        }
    }

    /**
     * Drains every printer queue and returns only requests still waiting (flag 0); heads that are
     * printing or have failed are dropped, not returned. The ID-to-printer map is cleared as well,
     * so id2Printer resolves nothing until new pushes arrive.
     */
    fun pullAll(): List<IRequestDs> {
        synchronized(queues) {
            val result = arrayListOf<IRequestDs>()
            queues.entries.forEach {
                val v = it.value
                synchronized(v) {
                    if (v.isNotEmpty()) {
                        v.forEach { t -> if (t.flag().get() == 0L) result.add(t) }
                        v.clear()
                    }
                }
            }
            synchronized(task_printer) { task_printer.clear() }
            return result
        }

    }

    /**
     * Splits a KUAISHOU request into KSTask batches of at most getBatchMaxCount(KUAISHOU)
     * documents and returns them without queueing or caching them. With default caps, 25 documents
     * and a limit of min(50, 10) = 10 give batches of 10, 10 and 5, whose firstDocumentNumber is
     * 1, 11 and 21, each with totalDocumentCount 25. A request at or below the limit comes back
     * unchanged.
     */
    fun spilteKS(ds: CommonRequestDs, preview: Boolean): List<CommonRequestDs> {
        val count = getBatchMaxCount(KUAISHOU)
        if (ds.task.documents.size <= count) {
            return listOf(ds)
        }
        val l = split(count, ds.task.documents)
        val total = ds.task.documents.size
        var from = 1
        return mutableListOf<CommonRequestDs>().also {
            l.forEach { td ->
                val tmp = CommonRequestDs(preview)
                tmp.cmd = ds.cmd
                val task = KSTask(preview)
                tmp.task = task
                tmp.task.printer = ds.task.printer
                tmp.task.preview = ds.task.preview
                tmp.task.previewType = ds.task.previewType
                tmp.task.documents.addAll(td)
                // 1-based position of this batch's first document within the whole request,
                // advanced by each batch's size below.
                task.firstDocumentNumber = from
                task.totalDocumentCount = total
                tmp._printer = ds._printer
                tmp._platform = ds._platform
                from += td.size
                it.add(tmp)

                tmp._platform = ds._platform
                tmp._printer(ds._printer)
            }
        }
    }

    /**
     * Throws if printer or platform is null or empty. Otherwise it appends the request, or its
     * split batches, to its printer's queue while holding that queue's lock, so a split request's
     * batches stay contiguous and in order. Returns the printer name.
     */
    private fun push(request: IRequestDs): String {
        if (request._printer().isNullOrEmpty()) throw Exception("reuqest printer isNullOrEmpty")
        if (request._platform().isNullOrEmpty()) throw Exception("reuqest platform code isNullOrEmpty")

        val list = fromQueue(request._printer())
        synchronized(list) {
            when (request._platform()) {
                // DOUYIN uses CAINIAO's limit, which is the global value because CAINIAO has no
                // platform cap. Batches become CNTask requests numbered like the KUAISHOU ones,
                // and none of them is recorded by cache.
                DOUYIN, CAINIAO -> {
                    val ds = request as CommonRequestDs
                    val maxCount = getBatchMaxCount(CAINIAO)

                    if (ds.task.documents.size <= maxCount) {
                        list.add(request)
                    } else {
                        val l = split(maxCount, ds.task.documents)
                        val total = ds.task.documents.size
                        var index = 1
                        l.forEach {
                            val tmp = CommonRequestDs(false)

                            val task = CNTask(false)
                            tmp.task = task
                            tmp.cmd = ds.cmd
                            tmp.task.printer = ds.task.printer
                            tmp.task.preview = ds.task.preview
                            tmp.task.previewType = ds.task.previewType
                            tmp.task.documents.addAll(it)

                            task.firstDocumentNumber = index
                            task.totalDocumentCount = total
                            index += it.size

                            tmp._platform = request._platform
                            tmp._printer(request._printer)
                            list.add(tmp)
                        }
                    }
                }

                PINDUODUO -> {
                    val ds = request as PDDRequestDs

                    val maxCount = getBatchMaxCount(PINDUODUO)

                    // Unlike the other branches, this comparison is strict, so a request with
                    // exactly maxCount documents takes the split path, where split returns it as
                    // one batch rebuilt with a new task ID. A null task counts as zero documents
                    // and is queued as is.
                    if (maxCount > (ds.task?.documents?.size ?: 0)) {
                        list.add(request)
                    } else {
                        val l = split(maxCount, ds.task?.documents ?: emptyList())
                        l.forEach {
                            val tmp = PDDRequestDs(false)
                            tmp.version = ds.version
                            tmp.ERPId = ds.ERPId

                            tmp._platform = ds._platform
                            tmp._printer = ds._printer

                            tmp.cmd = ds.cmd

                            val task = PDDTask()
                            tmp.task = task
                            task.documents = it.toMutableList()
                            task.printer = ds.task!!.printer
                            // Each batch gets a fresh snowflake ID rather than the original task
                            // ID.
                            task.taskID = Generators.snowFlake.nextId().toString()
                            task.notifyType = ds.task!!.notifyType
                            task.preview = ds.task!!.preview

                            list.add(tmp)

                            tmp._platform = request._platform
                            tmp._printer(request._printer)
                        }
                    }
                }

                KUAISHOU -> {
                    val ds = request as CommonRequestDs
                    val count = getBatchMaxCount(KUAISHOU)
                    if (ds.task.documents.size <= count) {
                        list.add(request)
                        // Only the KUAISHOU, JD and VIP branches record ID-to-printer entries.
                        // Here the whole request is keyed by its requestID; in the split path each
                        // batch is keyed by its own requestID.
                        cache(KUAISHOU, request.requestID, request._printer)
                    } else {
                        val l = split(count, ds.task.documents)
                        val total = request.task.documents.size
                        var from = 1
                        l.forEach {
                            val tmp = CommonRequestDs(false)
                            tmp.cmd = ds.cmd
                            val task = KSTask(false)
                            tmp.task = task
                            tmp.task.printer = ds.task.printer
                            tmp.task.preview = ds.task.preview
                            tmp.task.previewType = ds.task.previewType
                            tmp.task.documents.addAll(it)

                            task.firstDocumentNumber = from
                            task.totalDocumentCount = total

                            tmp._printer = ds._printer
                            tmp._platform = ds._platform

                            from += it.size
                            list.add(tmp)

                            tmp._platform = request._platform
                            tmp._printer(request._printer)
                            cache(KUAISHOU, tmp.requestID, tmp._printer)
                        }
                    }
                }

                JD -> {
                    val count = getBatchMaxCount(JD)

                    if (request is JDRequestDs) {
                        if (request.parameters.printData.size <= count) {
                            list.add(request)
                            cache(JD, request.key, request._printer)
                        } else {
                            val l = split(count, request.parameters.printData)
                            // customData is cut with the same count and consumed in step with
                            // printData, so batch n gets customData chunk n, and later batches get
                            // none once the chunks run out. Example: 120 printData and 60
                            // customData entries with limit 50 give printData batches 50, 50, 20
                            // and customData 50, 10, then nothing.
                            val customData = split(count, request.parameters.customData).toMutableList()
                            l.forEach {
                                val jd = JDRequestDs(false)
                                jd.orderType = request.orderType
                                jd._platform = request._platform

                                jd.parameters.printData.addAll(it)
                                jd.parameters.printName = request._printer
                                jd.parameters.customData.addAll(customData.removeFirstOrNull() ?: emptyList())
                                jd.parameters.addData = request.parameters.addData
                                jd.parameters.tempUrl = request.parameters.tempUrl
                                jd.parameters.customTempUrl = request.parameters.customTempUrl
                                jd.parameters.offsetLeft = request.parameters.offsetLeft
                                jd.parameters.offsetTop = request.parameters.offsetTop
                                jd._platform = request._platform
                                jd._printer(request._printer)
                                cache(JD, jd.key, request._printer)

                                list.add(jd)
                            }
                        }
                    } else if (request is JDRequestDsV2) {
                        // The V2 form splits only contents, and only printName is set among the
                        // batch parameters.
                        if (request.parameters.contents.size <= count) {
                            list.add(request)
                            cache(JD, request.key, request._printer)
                        } else {
                            val l = split(count, request.parameters.contents)
                            l.forEach {
                                val jd = JDRequestDsV2(false)
                                jd._platform = request._platform
                                jd._printer = request._printer
                                jd.orderType = request.orderType
                                jd.parameters.printName = request._printer
                                jd.parameters.contents.addAll(it)
                                list.add(jd)
                                jd._printer(request._printer)
                                jd._platform = request._platform
                                cache(JD, jd.key, jd._printer)
                            }
                        }
                    } else {
                        // Any other JD request type is queued whole and not cached.
                        list.add(request)
                    }
                }

                VIP -> {
                    list.add(request)
                    // Cached by traceId; VIP requests are never split.
                    cache(VIP, (request as VipRequestDs).traceId, request._printer)
                }

                else -> {
                    list.add(request)
                }
            }
        }

        return request._printer()
    }

    /**
     * Hands out a printer's next request and stamps it with the current time so it shows as
     * printing. Without callback, a head that is already printing or has failed blocks the queue,
     * and null is returned. With callback, a started or failed head is removed and the new head is
     * started unless it was already started. Example: for [A printing, B queued], callback false
     * gives null, while callback true removes A and returns B stamped.
     */
    fun autoPull(printer: String, callback: Boolean = false): IRequestDs? {
        val l = fromQueue(printer)
        synchronized(l) {
            val head = l.getOrNull(0)
            if (head != null) {
                if (head.flag().get() != 0L) {
                    if (!callback) return null
                    l.removeFirstOrNull()
                }
                val tmp = l.getOrNull(0)
                if (tmp != null && callback) if (tmp.flag().get() != 0L) return null

                tmp?.flag()?.set(System.currentTimeMillis())
                return tmp
            }
        }

        return null
    }

    /**
     * Cuts from into consecutive copies of at most count elements; start indexes the chunk being
     * cut and end the chunks reached so far. For 25 elements and count 10 the chunks are [0,10),
     * [10,20), [20,25); for 20 elements the loop stops after [10,20) because 20 < 20 fails. A
     * shorter list, including an empty one, comes back as a single chunk wrapping from itself
     * rather than a copy.
     */
    private fun <T> split(count: Int, from: List<T>): List<List<T>> {
        if (from.size < count) return listOf(from)
        val l = mutableListOf<List<T>>()
        var start = 0
        var end = 1
        while (start < end) {
            val tmpEnd = min(end * count, from.size)
            l.add(ArrayList(from.subList(start * count, tmpEnd)))
            start++
            if (end * count < from.size) {
                end++
            }
        }
        return l
    }

    /**
     * The effective batch size is the smaller of the global cap and the platform cap: by default
     * KUAISHOU gets min(50, 10) = 10 and other codes get 50, and after max(5) every code gets 5.
     */
    private fun getBatchMaxCount(code: String): Int {
        val limit = max.getOrDefault(code, Int.MAX_VALUE)
        return min(maxVaue.get(), limit)
    }

    /**
     * Affects only later pushes and splits; batches already queued keep their size.
     */
    fun max(maxVaule: Int) {
        this.maxVaue.set(maxVaule)
    }

    fun maxVaule() = maxVaue.get()

    /**
     * Other platform codes are ignored. Putting an existing ID overwrites its printer without
     * moving the entry in insertion order.
     */
    fun cache(code: String, id: String, printer: String) {
        if (JD == code || VIP == code || KUAISHOU == code) {
            synchronized(task_printer) {
                task_printer[id] = printer
                // task_printer comes from mutableMapOf, which keeps insertion order, so when the
                // 5001st entry arrives the 3000 oldest are dropped and 2001 remain.
                if (task_printer.size > 5000) {
                    // keep only the newer entries beyond the first 3000
                    val tmp = LinkedHashMap<String, String>()
                    var i = 0;
                    task_printer.entries.forEach { (k, v) ->
                        if (++i > 3000) {
                            tmp[k] = v
                        }
                    }
                    task_printer.clear()
                    task_printer.putAll(tmp)
                }
            }
        }
    }

    /**
     * Gives the printer an ID was sent to; with remove the mapping is consumed, so a second lookup
     * returns null. A null or empty ID returns null without taking the lock.
     */
    fun id2Printer(id: String?, remove: Boolean): String? {
        return if (id.isNullOrEmpty()) null else synchronized(task_printer) {
            if (remove) task_printer.remove(id) else task_printer[id]
        }
    }

    /**
     * Drops every queue, including heads being printed, and every ID mapping; each is cleared
     * under its own lock, one after the other.
     */
    fun clear() {
        synchronized(queues) { queues.clear() }
        synchronized(task_printer) { task_printer.clear() }
    }

    /**
     * Get-or-create of a counter starting at 0. The second lookup inside the lock stops two
     * callers racing on a new key from installing different counters.
     */
    private fun get(k: String, map: MutableMap<String, AtomicLong>): AtomicLong {
        var tmp = map.get(k)
        if (tmp != null) return tmp
        synchronized(map) {
            tmp = map.get(k)
            if (tmp != null) return tmp!!
            val created = AtomicLong(0)
            map.put(k, created)
            return created
        }
    }

    /**
     * Builds a status snapshot: for each printer name PrinterUtils reports, the number of queued
     * requests and the sum of CloudPrintDataUtil.orderCount over them, plus the enable value from
     * DefaultDao. A printer with no queue yet gets an empty one registered.
     */
    suspend fun dats(): Map<String, Any?> {
        val map = mutableMapOf<String, Any?>()

        val l = PrinterUtils.findPrinterNames()
        val printers = arrayListOf<Map<String, Any?>>()
        l.forEach { name ->
            val queue = fromQueue(name)
            synchronized(queue) {
                var q = 0
                queue.forEach { it ->
                    q += CloudPrintDataUtil.orderCount(it)
                }
                printers.add(mapOf("printer" to name, "task" to queue.size, "order" to q))

            }
        }

        map.put("printer", printers)
        map["enable"] = DefaultDao.enable()
        return map
    }

    /**
     * Empties one printer's queue, including a head being printed; its entries in task_printer
     * stay.
     */
    fun reset(printer: String) {
        val l = fromQueue(printer)
        synchronized(l) {
            l.clear()
        }
    }

    /**
     * Restarts a head that was already started or has failed by stamping it with the current time,
     * which also turns a negative failed flag positive. A head that was never started, or an empty
     * queue, gives null, so retry never starts fresh work.
     */
    fun retry(printer: String): IRequestDs? {
        val l = fromQueue(printer)
        synchronized(l) {
            l.getOrNull(0)?.let {
                if (0L == it.flag().get()) return null
                it.flag().set(System.currentTimeMillis())
                return it
            }
            return null
        }
    }

    /**
     * Marks a printer's queue head as failed. Only a positive flag is negated, e.g. 5000 becomes
     * -5000; a head still queued (0) or already failed is left as it is.
     */
    fun logerror(printer: String?) {

        if (printer.isNullOrEmpty()) return

        val l = fromQueue(printer)
        synchronized(l) {
            l.getOrNull(0)?.let {
                // a negative flag marks the head task as failed, keeping its start time
                if (it.flag().get() > 0L) it.flag().set((it.flag().get() * -1))
            }
        }
    }

    /**
     * Lists at most 99 requests of a printer's queue in order, because the counter is bumped
     * before the check and the 100th element returns what has been gathered. Each entry has
     * platform, requestID, a status label chosen by the flag's sign, and the start time as
     * HH:mm:ss in the JVM default time zone, empty while queued.
     */
    fun tasks(printer: String): List<Map<String, String>> {
        if (printer.isEmpty()) return emptyList()
        val l = fromQueue(printer)
        synchronized(l) {
            if (l.isNotEmpty()) {
                val result = arrayListOf<Map<String, String>>()
                var i = 0;
                l.forEach {
                    if (++i >= 100) return result
                    val tmp = LinkedHashMap<String, String>()
                    tmp["platform"] = it._platform()
                    tmp["requestID"] = it.requestID()
                    val statue = it.flag().get()
                    if (0L == statue) {
                        tmp["statue"] = "\u961f\u5217\u4e2d"
                        tmp["startTime"] = ""
                    } else if (statue > 0L) {
                        tmp["statue"] = "\u6253\u5370\u4e2d"
                        tmp["startTime"] = SimpleDateFormat("HH:mm:ss").format(Date(statue))
                    } else if (statue < 0L) {
                        tmp["statue"] = "\u6253\u5370\u5931\u8d25"
                        // A failed flag holds the start time negated, so it is flipped back before
                        // formatting.
                        tmp["startTime"] = SimpleDateFormat("HH:mm:ss").format(Date(-1 * statue))
                    }
                    result.add(tmp)
                }
                return result
            }
        }
        return emptyList()
    }

    /**
     * Drops a head that was started or has failed and starts the next request. If the head was
     * never started, nothing is removed and the head itself is stamped and returned. Example: [A
     * failed, B queued] removes A and returns B stamped; [A printing] alone removes A and returns
     * null.
     */
    fun skip(printer: String): IRequestDs? {
        val l = fromQueue(printer)

        synchronized(l) {
            val first = l.getOrNull(0) ?: return null
            val next = if (first.flag().get() != 0L) {
                l.remove(first)
                l.getOrNull(0)
            } else first

            if (next == null) return null
            next.flag().set(System.currentTimeMillis())
            return next
        }
    }
}
