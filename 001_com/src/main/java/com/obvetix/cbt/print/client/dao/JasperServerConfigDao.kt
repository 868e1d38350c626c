/*
 * Keeps print-client settings as code/value rows in the jasper_server_config table through
 * JdbcTemplate, and holds decoded copies of several flags in nullable fields. Each accessor
 * queries the table while its field is null. saveConfig refreshes the matching field after a
 * successful write. The system address settings are stored as one JSON text in a single row.
 * saveSystemAddressConfig clears every cached field before writing it, so later reads go back to
 * the table.
 */
package com.obvetix.cbt.print.client.dao

import com.obvetix.cbt.print.client.components.LoggingAround
import com.obvetix.cbt.print.client.util.jdbc.JdbcTemplate

import io.vertx.core.Future
import io.vertx.core.json.Json
import io.vertx.core.json.JsonObject
import io.vertx.kotlin.core.json.get
import io.vertx.kotlin.coroutines.await
import io.vertx.sqlclient.RowSet
import io.vertx.sqlclient.SqlResult

import java.time.LocalDateTime

object JasperServerConfigDao : IDao, LoggingAround {
    override val tableName: String = "jasper_server_config"

    /**
     * Since "code" is the primary key, each setting code maps to at most one row.
     */
    override val structure: String = """
        "code" text NOT NULL PRIMARY KEY,
        "type" text DEFAULT NULL,
        "value" text DEFAULT NULL,
        "version" integer DEFAULT NULL,
        "savedAt" datetime DEFAULT NULL
    """

    private const val systemAddressConfig = "systemAddressConfig"


    val activatePrintClientConfigCodes = listOf("autoStart", "sslStart", "port", "batchCloudPrint", "cloudPrintUpperLimmit", "realTimeUpdate")
    private var sslStart: Boolean? = null
    private var realTimeUpdate: Boolean? = null
    var autoStart: Boolean? = null
    var port: Int? = null
    val defaultJasperServerConfig = mapOf("sslStart" to false, "autoStart" to false, "port" to 30005)
    var batchCloudPrint: Boolean? = null
    var cloudPrintUpperLimmit: Int? = null

    fun autoStart(): Future<Boolean> {
        // Only the exact text "true" yields true; a missing row (null) or any other text yields
        // false.
        return if (autoStart == null) getConfig("autoStart").map { it == "true" } else
            Future.succeededFuture(autoStart)
    }

    suspend fun realTimeUpdate(): Boolean {
        // The value is read from the realTimeUpdate key inside the system address JSON row, not
        // from its own row, and is kept after the first read.
        return realTimeUpdate ?: run {
            val jobj = getSystemAddressConfig().await()
            val v = jobj.getString("realTimeUpdate") == "true"
            realTimeUpdate = v
            return v
        }
    }
    fun cloudPrintUpperLimmit(): Future<Int> {
        return if (cloudPrintUpperLimmit == null) getConfig("cloudPrintUpperLimmit").map { it ->
            cloudPrintUpperLimmit = if (it == null||it.isEmpty()) 0 else it.toInt()
            cloudPrintUpperLimmit
        } else
            Future.succeededFuture(cloudPrintUpperLimmit)
    }

    fun batchCloudPrint(): Future<Boolean> {
        return if (batchCloudPrint == null) getConfig("batchCloudPrint").map { it ->
            batchCloudPrint = it == "true"
            batchCloudPrint
        } else
            Future.succeededFuture(batchCloudPrint)
    }


    fun sslStart(): Future<Boolean> {
        return if (sslStart == null) getConfig("sslStart").map { it == "true" } else
            Future.succeededFuture(sslStart)
    }

    fun getConfig(code: String): Future<String?> {
       return getConfigs(listOf(code)).map { rs ->
            if (rs.size() > 0) rs.first().getString("value") else null
        }
    }
    fun getConfigs(codes: List<String>): Future<RowSet<JsonObject>> =
        JdbcTemplate.findIn(tableName, codes, "code").onFailure { logger.error(it) }.onComplete{}

    fun saveConfig(code: String, value: String): Future<SqlResult<Void>> {
        return JdbcTemplate.save(tableName, mapOf("code" to code, "value" to value), "code")
            .onSuccess {
                // Updates the cache only after the row is saved. Codes not listed here, such as
                // "port", change no field.
                when (code) {
                    "sslStart" -> sslStart = value == "true"
                    "realTimeUpdate" -> realTimeUpdate = value == "true"
                    "autoStart" -> autoStart = value == "true"
                    "batchCloudPrint" -> batchCloudPrint = value == "true"
                    "cloudPrintUpperLimmit" -> cloudPrintUpperLimmit = value.toInt()
                }
            }
    }

    fun getSystemAddressConfig(): Future<JsonObject> {
        val queryRes = JdbcTemplate.simpleQuery(tableName, *arrayOf("code" to systemAddressConfig))
        return Future.future { f ->
            queryRes.onSuccess { rs ->
                if (rs.size() == 0) {
                    // Both a missing row and a blank stored value produce an empty JsonObject, so
                    // callers always get an object on success.
                    f.complete(JsonObject())
                } else {
                    val o = rs.first().getString("value") ?: ""
                    if (o.isBlank())
                        f.complete(JsonObject())
                    else
                        f.complete(JsonObject(o))
                }
            }.onFailure { t ->
                JdbcTemplate.logger.error(t.localizedMessage ?: t.toString(), t)
                // The query error is logged and then handed to the caller unchanged.
                f.fail(t)
            }
        }
    }

    //清空缓存的属性后保存
    fun saveSystemAddressConfig(value: JsonObject): Future<JsonObject> {
        // Clearing the cached fields first makes the next accessor calls reload them from the
        // table.
        autoStart = null
        sslStart = null
        realTimeUpdate = null
        batchCloudPrint = null
        cloudPrintUpperLimmit = null
        // Not awaited: the separate "realTimeUpdate" row is written in parallel with the JSON row,
        // and its cached flag is set only if that write succeeds. A missing key counts as false.
        saveConfig("realTimeUpdate", value.getString("realTimeUpdate") ?: "false")
        return Future.future { f ->
            JdbcTemplate.simpleQuery(tableName, *arrayOf("code" to systemAddressConfig))
                .onSuccess { rs ->
                    val params = mapOf(
                        "code" to systemAddressConfig,
                        "value" to Json.encode(value),
                        "savedAt" to LocalDateTime.now()
                    )
                    // With no existing row, the JSON is inserted with version 0.
                    if (rs.size() == 0) {
                        val res = params + mapOf("version" to 0)
                        JdbcTemplate.insert(tableName, res).onFailure {
                            f.fail(it)
                        }.onSuccess {
                            // Completes with the exact column map that was written, including
                            // savedAt.
                            f.complete(JsonObject.mapFrom(res))
                        }
                    } else {
                        val o = rs.first()
                        // An existing row keeps its stored version, so a stored 3 stays 3; a null
                        // version becomes 0.
                        val res = params + mapOf("version" to (o.get<Int?>("version") ?: 0))
                        JdbcTemplate.update(tableName, res, systemAddressConfig, "code").onFailure {
                            f.fail(it)
                        }.onSuccess {
                            f.complete(JsonObject.mapFrom(res))
                        }
                    }
                }
                .onFailure { t ->
                    JdbcTemplate.logger.error(t.localizedMessage ?: t.toString(), t)
                    f.fail(t)
                }
        }
    }
}
