/*
 * Turns incoming print and preview payloads into request objects that implement IRequestDs,
 * choosing a builder for each platform code. dsMixer returns a converter for a CloudPrintDs, whose
 * documents are maps keyed by document id. The two _2Request overloads build a request directly:
 * the CloudPreviewDsV2 one walks dat.documents and always marks a preview, and the CloudPrintDsV2
 * one wraps a single document and marks a print. Each branch copies the document JSON, the
 * additional data and the custom template data into the layout of that platform's request type.
 * orderCount reads back how many documents a built request holds.
 */
package com.obvetix.cbt.print.client.util.data

import com.obvetix.cbt.print.client.components.Generators
import com.obvetix.cbt.print.client.domain.CloudPreviewDsV2
import com.obvetix.cbt.print.client.domain.CloudPrintDs
import com.obvetix.cbt.print.client.domain.CloudPrintDsV2
import com.obvetix.cbt.print.client.domain.CommonRequestDs
import com.obvetix.cbt.print.client.domain.DocumentDs
import com.obvetix.cbt.print.client.domain.IRequestDs
import com.obvetix.cbt.print.client.domain.KSTask
import com.obvetix.cbt.print.client.domain.KuaiShouRequestDs
import com.obvetix.cbt.print.client.domain.PDDRequestDs
import com.obvetix.cbt.print.client.domain.PDDTask
import com.obvetix.cbt.print.client.domain.VipRequestDs
import com.obvetix.cbt.print.client.domain.jd.JDRequestDs
import com.obvetix.cbt.print.client.domain.jd.JDRequestDsV2
import com.obvetix.cbt.print.client.domain.jd.JDV2Contens
import io.vertx.core.json.Json
import io.vertx.core.json.JsonObject
import io.vertx.kotlin.core.json.get
import org.apache.logging.log4j.kotlin.Logging

/**
 * 注意，使用这里面创建的函数请自行异常处理，因为这是一个转换函数
 * 函数中可能抛出任意异常，如有需求请自行处理异常
 *
 */
object CloudPrintDataUtil : Logging {
    /**
     * Platform codes that dsMixer matches on and stores into each request's _platform; orderCount
     * does not use them.
     */
    const val JD = "JD"
    const val PDD = "PINDUODUO"
    const val KUAISHOU = "KUAISHOU"
    const val VIP = "VIP"


    /**
     * The branch is chosen once from code, and the returned lambda can then convert any number of
     * CloudPrintDs values for that platform. The preview argument goes to the request constructor,
     * while the order or action type comes from cpd.preview, so the two can differ. A code that
     * matches none of the four constants falls to the generic CommonRequestDs builder, which keeps
     * the code as the platform. For example, dsMixer("X", false) yields a converter whose requests
     * have _platform "X". Every branch ends by passing cpd.printer to _printer once all documents
     * are in place.
     */
    fun dsMixer(code: String, preview: Boolean): (CloudPrintDs) -> IRequestDs = when (code) {
        JD -> {
            { cpd ->
                JDRequestDs(preview).also { dds ->
                    dds._platform = JD
                    if (cpd.preview) {
                        dds.orderType = "PRE_View"
                    } else {
                        dds.orderType = "PRINT"
                    }
                    // Each request gets a fresh snowflake id as its key, and that key is handed to
                    // Dats.cache with the platform code and printer before any document is read.
                    dds.key = Generators.snowFlake.nextId().toString()
                    Dats.cache(code, dds.key, cpd.printer)
                    val params = dds.parameters
                    params.printName = cpd.printer
                    // Each entry maps a document id to a JSON string. Every entry appends exactly
                    // one item to printData and one to customData, so index i of both lists
                    // belongs to the same document.
                    cpd.data.forEach { (k, v) ->
                        val jo = JsonObject(v)
                        params.printData.add(jo["encryptedData"])
                        // Only a non-empty templateUrl overwrites the shared tempUrl, so the last
                        // non-empty one wins. For example, the values "a", "" and "b" leave
                        // tempUrl set to "b".
                        jo.getString("templateUrl").takeIf { it.isNullOrEmpty().not() }?.let {
                            params.tempUrl = it
                        }
                        val customData = LinkedHashMap<String, Any>()
                        // The map is added to the list before it is filled, so every document gets
                        // an entry even when it has no custom or additional data.
                        params.customData.add(customData)


                        // The presence check reads the customData property, and the value is then
                        // fetched as a JsonObject through customData(). That value must be a JSON
                        // object with an optional templateURL and an optional data object.
                        if (cpd.customData.containsKey(k)) {
                            val tmp = cpd.customData().getJsonObject(k)
                            if (tmp.containsKey("templateURL")) {
                                // customTempUrl is a single request-level field, so the last
                                // document that carries templateURL decides it.
                                params.customTempUrl = tmp.getString("templateURL")
                            }
                            // Only the entries of the data object are merged into this document's
                            // map; templateURL itself is not copied.
                            tmp.getJsonObject("data")?.map?.let(customData::putAll)

                        }

                        // When the value is not a Map, the cast throws and the error is logged.
                        // The document is still kept, just without its additional data. Because
                        // the additional data is merged after the custom data, it wins on key
                        // clashes. parameters.addData ends up holding only the last document's
                        // map.
                        if (cpd.addData.containsKey(k)) {
                            try {
                                val addData = cpd.addData.get(k) as Map<String, Any>
                                customData.putAll(addData)
                                dds.parameters.addData = addData
                            } catch (e: Exception) {
                                logger.error(e)
                            }
                        }

                    }
                    dds._printer(cpd.printer)
                }
            }
        }
        PDD -> {
            { cpd ->
                PDDRequestDs(preview).also { dds ->
                    dds._platform = PDD
                    dds._printer = cpd.printer

                    val task = PDDTask()
                    dds.task = task
                    // cmd also becomes the only notify type, so a preview task is notified with
                    // "preview" and a print task with "print".
                    dds.cmd = if (cpd.preview) "preview" else "print"
                    task.preview = cpd.preview
                    // The task id reuses the request's requestID rather than drawing a new
                    // snowflake id.
                    task.taskID = dds.requestID
                    task.printer = cpd.printer
                    task.notifyType = listOf(dds.cmd!!)
                    val documents = mutableListOf<Map<String, Any>>()
                    task.documents = documents

                    // Each document becomes a map with documentID and a contents list that always
                    // has two entries. The first is the parsed JSON, plus addData when present;
                    // the second is the custom data, left empty when there is none.
                    cpd.data?.forEach { k, v ->
                        val map = linkedMapOf<String, Any>()
                        map["documentID"] = k
                        // content
                        val contents = mutableListOf<Any>()
                        map["contents"] = contents
                        val dataContent = linkedMapOf<String, Any>()
                        val customContent = linkedMapOf<String, Any>()
                        contents.add(dataContent)
                        contents.add(customContent)
                        val tmpMap = JsonObject(v).map
                        dataContent.putAll(tmpMap)
                        if (cpd.addData.containsKey(k)) {
                            // If the id is present in addData but maps to null, !! throws.
                            dataContent["addData"] = cpd.addData.get(k)!!
                        }
                        if (cpd.customData.containsKey(k)) {
                            // The custom data for this id must be a Map; any other type makes the
                            // cast throw.
                            customContent.putAll(cpd.customData[k] as Map<String,Any>)
                        }

                        documents.add(map)
                    }
                    dds._printer(cpd.printer)
                }
            }
        }
        VIP -> {
            { cpd ->
                VipRequestDs(preview).also { dds ->
                    dds._platform = VIP
                    dds._printer = cpd.printer
                    dds.actionType = if (cpd.preview) {
                        "PREVIEW"
                    } else {
                        "PRINT"
                    }
                    /**
                     *无论预览还是打印 都是用printer
                     */

                    val printParamDTO = linkedMapOf<String, Any>()

                    // printerName 字段为空时候使用全局配置
                    dds.printerName = cpd.printer.takeIf { !it.isNullOrEmpty() }

                    // printDatas collects one map per document, while templateUrl is stored only
                    // once, at the printParamDTO level.
                    val printDatas = mutableListOf<Any>()
                    printParamDTO["printDatas"] = printDatas

                    cpd.data.forEach { k, v ->
                        val map = mutableMapOf<String, Any?>()
                        val tmpMap = JsonObject(v).map
                        printDatas.add(map)
                        //  customData	自定义请求参数，模板中有自定义参数时必传
                        if (cpd.customData.containsKey(k)) {
                            // Only the data member of the custom data is forwarded. The cast
                            // throws if the entry is not a Map.
                            map["customData"] = (cpd.customData[k] as Map<String, Any?>)["data"]
                        }

                        //templateUrl	模板地址（必传），只取第一个非空的
                        if (printParamDTO["templateUrl"]?.toString().isNullOrEmpty()) {
                            // The remove runs only while no URL has been stored, so the first
                            // non-empty value wins. For example, documents with "", "u1" and "u2"
                            // give "u1". tmpMap itself is never sent on.
                            tmpMap.remove("templateUrl")?.let { it.toString() }.let {
                                if (!it.isNullOrEmpty()) {
                                    printParamDTO["templateUrl"] = it
                                }
                            }
                        }

                        //printData	打印数据（必传）
                        map["printData"] = tmpMap.remove("printData")

                        // return@let only skips a non-Map value, so additional data that is not a
                        // map is dropped and the document still goes out.
                        run {
                            if(cpd.addData.containsKey(k)){
                                cpd.addData[k].let {
                                    if(it !is Map<*, *>){
                                        return@let
                                    }
                                    map["orderSenderData"]=it
                                }
                            }
                        }
                        // storeId
                        // printData 中带有 storeId，这里统一以 printData 中的为准
                        tmpMap.remove("storeId")?.let { it.toString() }?.let {
                            // The first non-empty storeId across all documents is kept; later
                            // documents cannot replace it.
                            if (!it.isNullOrEmpty()) {
                                if (dds.storeId.isNullOrEmpty()) {
                                    dds.storeId = it
                                }
                            }
                        }
                    }
                    // The plain map is wrapped as a JsonObject only after every document has been
                    // appended to printDatas.
                    dds.printParamDTO = JsonObject(printParamDTO)
                    dds._printer(cpd.printer)
                }
            }
        }
        KUAISHOU -> {
            { cpd ->
                CommonRequestDs(preview).also { dds ->
                    val task = KSTask(preview)
                    // The default task is replaced by a KSTask built with the constructor's
                    // preview flag; the task fields set below then land on this KSTask.
                    dds.task = task

                    dds.task.printer = cpd.printer
                    dds.task.preview = cpd.preview

                    dds._platform = KUAISHOU
                    dds._printer = cpd.printer

                    // Each document id becomes the waybillCode, and each document gets its own
                    // snowflake id.
                    cpd.data?.forEach { k, v ->
                        val documentDs: KuaiShouRequestDs = KuaiShouRequestDs(Generators.snowFlake.nextId().toString())

                        val jo = JsonObject(v).map
                        documentDs.waybillCode = k
                        // ksOrderFlag is true only when the value's string form is exactly "true".
                        // For example, true or "true" give true, while "TRUE" or 1 give false.
                        jo["ksOrderFlag"]?.also { documentDs.ksOrderFlag = (it.toString() == "true") }
                        // The first content receives only addData, encryptedData, signature, key,
                        // templateURL and ver, and each one only when present and non-null. Other
                        // keys in the document JSON are not copied.
                        val content = JsonObject()
                        cpd.addData[k]?.also { content.put("addData", it) }
                        jo["encryptedData"]?.also { content.put("encryptedData", it) }
                        jo["signature"]?.also { content.put("signature", it) }
                        jo["key"]?.also { content.put("key", it) }
                        jo["templateURL"]?.also { content.put("templateURL", it) }
                        jo["ver"]?.also { content.put("ver", it) }
                        documentDs.contents.add(content)

                        // 解包config为快手格式
                        (cpd.customData[k]).takeIf { it is Map<*,*> }?.let{
                            (it as Map<String, Any?>).let {
                                // A copy is edited, leaving cpd.customData untouched. data is
                                // renamed to customData unless customData already exists. For
                                // example, {templateURL:t, data:{a:1}} becomes {templateURL:t,
                                // customData:{a:1}}.
                                val tmp = it.toMutableMap()
                                if (!tmp.containsKey("customData") && tmp.containsKey("data")) {
                                    tmp["customData"] = it["data"]
                                    tmp.remove("data")
                                }
                                // The copy is serialised with Json.encode and parsed back into a
                                // JsonObject, which becomes the second content.
                                documentDs.contents.add(JsonObject(Json.encode(tmp)))

                            }
                        }
                        dds.task.documents.add(documentDs)
                    }
                    // 解包数量
                    if (dds.task.documents.size != 0) {
                        // The numbering is set only when at least one document exists. With none,
                        // firstDocumentNumber and totalDocumentCount keep the values KSTask starts
                        // with.
                        task.firstDocumentNumber = 1
                        task.totalDocumentCount = dds.task.documents.size
                    }
                    dds._printer(cpd.printer)
                }
            }
        }
        else -> {
            { cpd ->
                CommonRequestDs(preview).also { dds ->
                    dds.task.preview = cpd.preview
                    dds.task.printer = cpd.printer
                    dds._platform = code
                    dds._printer = cpd.printer
                    // In the generic layout, each document is a DocumentDs. Its contents hold the
                    // parsed JSON, with any addData embedded under that key, followed by the
                    // custom data when present.
                    cpd.data.forEach { (k, v) ->
                        val ds = DocumentDs(k)
                        val jo = JsonObject(v)
                        if (cpd.addData.containsKey(k)) {
                            jo.put("addData", cpd.addData.getValue(k))
                        }

                        ds.contents.add(jo)
                        if (cpd.customData.containsKey(k)) {
                            // customData() must hold a JSON object under this id, or getJsonObject
                            // throws.
                            ds.contents.add(cpd.customData().getJsonObject(k))
                        }

                        dds.task.documents.add(ds)
                    }
                    dds._printer(cpd.printer)
                }
            }
        }
    }

    /**
     * Builds one preview request from every entry in dat.documents. Unlike dsMixer, it sets no
     * real printer and never calls _printer. A null dat.type ends in the generic branch, where !!
     * throws.
     */
    fun _2Request(dat: CloudPreviewDsV2, preview: Boolean): IRequestDs {

        return when (dat.type) {
            Dats.JD -> {
                JDRequestDsV2(preview).also { dds ->
                    dds.orderType = "PRE_View:multi"
                    dds._platform = Dats.JD
                    dds._printer = ""

                    val params = dds.parameters
                    params.printName = ""
                    // Each document becomes one JDV2Contens entry in parameters.contents, with the
                    // raw data string kept as printData.
                    dat.documents.forEach { doc ->
                        val tmp = JDV2Contens()
                        tmp.addData = doc.addData
                        tmp.customData = doc.customData
                        // templateURL is read from the document's customData map, while tempUrl
                        // below comes from templateUrl inside the data JSON; the keys differ in
                        // case.
                        tmp.customTempUrl = doc.customData["templateURL"]?.toString()
                        tmp.addData = doc.addData
                        tmp.printData = doc.data
                        // Data that is not valid JSON only leaves tempUrl unset; the request is
                        // still built.
                        try {
                            tmp.tempUrl = JsonObject(doc.data).map["templateUrl"]?.toString()
                        } catch (e: Exception) {

                        }
                        params.contents.add(tmp)
                    }
                }
            }
            Dats.KUAISHOU -> {
                CommonRequestDs(preview).also { dds ->
                    val task = KSTask(preview)
                    dds.task = task

                    // Preview is set to true whatever preview flag was passed to KSTask.
                    dds.task.preview = true

                    dds._platform = KUAISHOU
                    dat.documents.forEach { doc ->
                        val documentDs = KuaiShouRequestDs(Generators.snowFlake.nextId().toString())

                        val jo = JsonObject(doc.data).map
                        // A missing waybill code becomes an empty string.
                        documentDs.waybillCode = doc.waybillCode ?: ""
                        jo["ksOrderFlag"]?.let { documentDs.ksOrderFlag = (it.toString() == "true") }
                        val content = JsonObject()
                        // Unlike dsMixer, addData is added only when it is non-empty.
                        if (doc.addData.isNotEmpty()) {
                            content.put("addData", doc.addData)
                        }
                        jo["encryptedData"]?.also { content.put("encryptedData", it) }
                        jo["signature"]?.also { content.put("signature", it) }
                        jo["key"]?.also { content.put("key", it) }
                        jo["templateURL"]?.also { content.put("templateURL", it) }
                        jo["ver"]?.also { content.put("ver", it) }
                        documentDs.contents.add(content)

                        val jobj = doc.customData
                        // This applies the same data-to-customData renaming as dsMixer, here on a
                        // copy of doc.customData.
                        jobj?.let {
                            val tmp = it.toMutableMap()
                            if (!tmp.containsKey("customData") && tmp.containsKey("data")) {
                                tmp["customData"] = tmp["data"]!!
                                tmp.remove("data")
                            }
                            documentDs.contents.add(JsonObject(Json.encode(tmp)))

                        }

                        dds.task.documents.add(documentDs)
                    }
                    // 解包数量
                    if (dds.task.documents.size != 0) {
                        task.firstDocumentNumber = 1
                        task.totalDocumentCount = dds.task.documents.size
                    }
                }
            }
            Dats.VIP -> {
                VipRequestDs(preview).also { dds ->
                    dds._platform = VIP
                    // The action is always PREVIEW. printerName and _printer are not set in this
                    // branch.
                    dds.actionType = "PREVIEW"
                    val printParamDTO = linkedMapOf<String, Any?>()
                    val printDatas = mutableListOf<Any>()
                    printParamDTO["printDatas"] = printDatas
                    dat.documents.forEach { doc ->
                        val map = mutableMapOf<String, Any?>()
                        val tmpMap = JsonObject(doc.data).map

                        printDatas.add(map)

                        // The whole customData map is forwarded here, whereas dsMixer forwards
                        // only its data member.
                        if (doc.customData.isNotEmpty()) {
                            map["customData"] = doc.customData
                        }
                        //templateUrl	模板地址（必传），文档没有时保留之前的
                        printParamDTO["templateUrl"] = tmpMap.remove("templateUrl") ?: printParamDTO["templateUrl"]
                        //printData	打印数据（必传）
                        map["printData"] = tmpMap.remove("printData")
                        if (doc.addData.isNotEmpty()) {
                            map["orderSenderData"] = doc.addData
                        }
                        // Only the first non-empty storeId among the documents is kept.
                        tmpMap.remove("storeId")?.let { it.toString() }?.let {
                            if (!it.isNullOrEmpty()) {
                                if (dds.storeId.isNullOrEmpty()) {
                                    dds.storeId = it
                                }
                            }
                        }
                    }
                    dds.printParamDTO = JsonObject(printParamDTO)
                }
            }
            Dats.PINDUODUO -> {
                PDDRequestDs(preview).also { dds ->
                    dds._platform = PDD

                    val task = PDDTask()
                    dds.task = task
                    dds.cmd = "preview"
                    task.preview = true
                    task.taskID = dds.requestID
                    // With cmd fixed to "preview", notifyType is always ["preview"].
                    task.notifyType = listOf(dds.cmd ?: "")
                    val documents = mutableListOf<Map<String, Any>>()
                    task.documents = documents

                    dat.documents.forEach { doc ->
                        val map = linkedMapOf<String, Any>()
                        map["documentID"] = doc.waybillCode ?: ""
                        // content
                        val contents = mutableListOf<Any>()
                        map["contents"] = contents
                        val dataContent = linkedMapOf<String, Any>()
                        val customContent = linkedMapOf<String, Any>()
                        contents.add(dataContent)
                        contents.add(customContent)
                        // Data that is not valid JSON leaves dataContent empty, but the document
                        // is still added with both content slots.
                        try {
                            dataContent.putAll(JsonObject(doc.data).map)
                        } catch (e: Exception) {

                        }
                        if (doc.addData.isNotEmpty()) {
                            dataContent["addData"] = doc.addData
                        }
                        if (doc.customData.isNotEmpty()) {
                            customContent.putAll(doc.customData)
                        }

                        documents.add(map)
                    }
                }
            }
            else -> {
                CommonRequestDs(preview).also { dds ->
                    dds.task.preview = true
                    dds._platform = dat.type!!
                    dat.documents.forEach dats@{ doc ->
                        val ds = DocumentDs(doc.waybillCode ?: "")
                        // Unlike the JD and PDD branches, invalid data here throws out of
                        // _2Request.
                        val jo = JsonObject(doc.data)
                        if (doc.addData.isNotEmpty()) {
                            jo.put("addData", doc.addData)
                        }

                        ds.contents.add(jo)
                        if (doc.customData.isNotEmpty()) {
                            ds.contents.add(JsonObject(doc.customData))
                        }
                        dds.task.documents.add(ds)
                    }
                }
            }
        }
    }


    /**
     * Builds a print request for exactly one document. dat itself carries the data, waybill code,
     * printer and extra maps, and the dat.let blocks only scope that single document. Every branch
     * except the generic one falls back to an empty string when dat.printer is null.
     */
    fun _2Request(dat: CloudPrintDsV2, preview: Boolean): IRequestDs {

        return when (dat.type) {
            Dats.JD -> {
                JDRequestDsV2(preview).also { dds ->
                    dds.orderType = "PRINT"
                    dds._platform = Dats.JD
                    dds._printer = dat.printer ?: ""

                    val params = dds.parameters
                    dat.let { doc ->
                        val tmp = JDV2Contens()
                        tmp.addData = doc.addData
                        // Only a Map under customData's data key is used, and each key and value
                        // is turned into a string. For example, {copies: 2, note: null} becomes
                        // {"copies": "2", "note": "null"}.
                        dat.customData["data"]?.takeIf {
                            it is Map<*, *>
                        }?.let {
                            val tmpData = mutableMapOf<String, Any>()
                            (it as Map<*, *>).forEach { (k, v) ->
                                tmpData["$k"] = "$v"
                            }
                            tmp.customData = tmpData
                        }

                        tmp.customTempUrl = dat.customData["templateURL"]?.toString()
                        tmp.addData = dat.addData
                        // printData prefers a non-empty string encryptedData from the data JSON.
                        // It falls back to the whole raw data string when that field is missing,
                        // not a string or empty, or when the data is not JSON. For example,
                        // {"encryptedData":"abc"} gives "abc", while {"encryptedData":5} gives the
                        // raw text.
                        try {
                            val printDatMap = JsonObject(dat.data).map
                            tmp.printData = printDatMap["encryptedData"].let {
                                if (it == null) {
                                    return@let dat.data
                                }
                                if (it !is String) {
                                    return@let dat.data
                                }
                                if (it.isEmpty()) {
                                    return@let dat.data
                                }
                                return@let it
                            }
                        } catch (e: Exception) {
                            tmp.printData = dat.data
                        }

                        try {
                            tmp.tempUrl = JsonObject(dat.data).map["templateUrl"]?.toString()
                        } catch (e: Exception) {

                        }
                        params.contents.add(tmp)
                    }
                    dds._printer(dat.printer ?: "")
                }
            }
            Dats.PINDUODUO -> {
                PDDRequestDs(preview).also { dds ->
                    dds._platform = PDD
                    dds._printer = dat.printer ?: ""

                    val task = PDDTask()
                    dds.task = task
                    dds.cmd = "print"
                    task.preview = false
                    task.printer = dat.printer ?: ""
                    task.taskID = dds.requestID
                    task.notifyType = listOf(dds.cmd ?: "")
                    val documents = mutableListOf<Map<String, Any>>()
                    task.documents = documents


                    dat.let { doc ->

                        val map = linkedMapOf<String, Any>()
                        map["documentID"] = doc.waybillCode ?: ""
                        // content
                        val contents = mutableListOf<Any>()
                        map["contents"] = contents
                        // Unlike the preview path, each document map also records the printer.
                        map["printer"] = doc.printer ?: ""

                        val dataContent = linkedMapOf<String, Any>()
                        val customContent = linkedMapOf<String, Any>()
                        contents.add(dataContent)
                        contents.add(customContent)
                        // Invalid JSON leaves dataContent empty, and the document is still sent
                        // with its addData and customData slots.
                        try {
                            dataContent.putAll(JsonObject(dat.data).map)
                        } catch (e: Exception) {

                        }
                        if (doc.addData.isNotEmpty()) {
                            dataContent["addData"] = doc.addData
                        }
                        if (doc.customData.isNotEmpty()) {
                            customContent.putAll(doc.customData)
                        }

                        documents.add(map)
                    }
                    dds._printer(dat.printer ?: "")
                }
            }
            Dats.KUAISHOU -> {
                CommonRequestDs(preview).also { dds ->
                    val task = KSTask(preview)
                    dds.task = task

                    dds.task.printer = dat.printer
                    // Preview is set to false whatever preview flag was passed to KSTask.
                    dds.task.preview = false

                    dds._platform = KUAISHOU



                    // Only this one document is added to the task; it gets a fresh snowflake id.
                    val documentDs = KuaiShouRequestDs(Generators.snowFlake.nextId().toString())

                    val jo = JsonObject(dat.data).map
                    documentDs.waybillCode = dat.waybillCode ?: ""
                    jo["ksOrderFlag"]?.let { documentDs.ksOrderFlag = (it.toString() == "true") }
                    val content = JsonObject()
                    if (dat.addData.isNotEmpty()) {
                        content.put("addData", dat.addData)
                    }
                    jo["encryptedData"]?.also { content.put("encryptedData", it) }
                    jo["signature"]?.also { content.put("signature", it) }
                    jo["key"]?.also { content.put("key", it) }
                    jo["templateURL"]?.also { content.put("templateURL", it) }
                    jo["ver"]?.also { content.put("ver", it) }
                    documentDs.contents.add(content)

                    val jobj = dat.customData

                    jobj?.let {
                        val tmp = it.toMutableMap()
                        if (!tmp.containsKey("customData") && tmp.containsKey("data")) {
                            tmp["customData"] = tmp["data"]!!
                            tmp.remove("data")
                        }
                        documentDs.contents.add(JsonObject(Json.encode(tmp)))

                    }

                    dds.task.documents.add(documentDs)

                    // 解包数量
                    if (dds.task.documents.size != 0) {
                        task.firstDocumentNumber = 1
                        task.totalDocumentCount = dds.task.documents.size
                    }
                    dds._printer(dat.printer ?: "")
                }
            }
            Dats.VIP -> {
                VipRequestDs(preview).also { dds ->
                    dds._platform = VIP
                    dds.actionType = "PRINT"
                    val printParamDTO = linkedMapOf<String, Any?>()

                    // printerName 字段为空时候使用全局配置
                    dds.printerName = dat.printer.takeIf { !it.isNullOrEmpty() }

                    val printDatas = mutableListOf<Any>()
                    printParamDTO["printDatas"] = printDatas


                    dat.let { doc ->
                        val map = mutableMapOf<String, Any?>()
                        // The templateUrl is taken from this document even when it is absent, so
                        // printParamDTO can hold a null templateUrl. As in dsMixer, only the data
                        // member of customData is forwarded.
                        val tmpMap = JsonObject(dat.data).map

                        printDatas.add(map)

                        if (dat.customData.isNotEmpty()) {
                            map["customData"] = dat.customData["data"]
                        }
                        //templateUrl	模板地址（必传）
                        printParamDTO["templateUrl"] = tmpMap.remove("templateUrl")
                        //printData	打印数据（必传）
                        map["printData"] = tmpMap.remove("printData")
                        if (dat.addData.isNotEmpty()) {
                            map["orderSenderData"] = dat.addData
                        }
                        // storeId is copied only when it is non-empty and no storeId is set yet.
                        tmpMap.remove("storeId")?.let { it.toString() }?.let {
                            if (!it.isNullOrEmpty()) {
                                if (dds.storeId.isNullOrEmpty()) {
                                    dds.storeId = it
                                }
                            }
                        }
                    }
                    dds.printParamDTO = JsonObject(printParamDTO)
                    dds._printer(dat.printer ?: "")
                }
            }
            else -> {
                CommonRequestDs(preview).also { dds ->
                    dds.task.preview = false
                    dds.task.printer = dat.printer
                    // !! throws when dat.type is null, before any document is built.
                    dds._platform = dat.type!!
                    dat.let { doc ->
                        val ds = DocumentDs(dat.waybillCode ?: "")
                        // Data that is not valid JSON throws here, unlike in the JD and PDD print
                        // branches.
                        val jo = JsonObject(dat.data)
                        if (dat.addData.isNotEmpty()) {
                            jo.put("addData", dat.addData)
                        }

                        ds.contents.add(jo)
                        if (dat.customData.isNotEmpty()) {
                            ds.contents.add(JsonObject(dat.customData))
                        }
                        dds.task.documents.add(ds)
                    }
                    dds._printer(dat.printer ?: "")
                }
            }

        }
    }

    /**
     * Counts documents by request type: task documents for CommonRequestDs and PDDRequestDs,
     * printDatas entries inside printParamDTO for VipRequestDs, and printData entries for
     * JDRequestDs. A missing printParamDTO, printDatas, task or document list gives 0. A
     * printDatas value that is not a List makes the cast throw. A request that matches none of the
     * listed types yields 0.
     */
    fun orderCount(request: IRequestDs): Int = when (request) {
        is CommonRequestDs -> {
            (request.task.documents.size)
        }
        is VipRequestDs -> {
            (((request.printParamDTO?.map)?.get("printDatas") as List<*>?)?.size ?: 0)
        }
        is PDDRequestDs -> {
            (request.task?.documents?.size ?: 0)
        }
        is JDRequestDs -> {
            (request.parameters.printData.size)
        }
        else -> {
            0
        }
    }

}
