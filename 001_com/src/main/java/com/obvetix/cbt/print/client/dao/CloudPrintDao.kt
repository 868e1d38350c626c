/*
 * Keeps cloud print settings in the cloud_print_config table, one row per code, with a type of
 * ADDRESS, CONFIG or maxValue, and mirrors client addresses into
 * StaticCache.cloudPrintConfigCache. saveCloudPrintConfig replaces the whole table, restores the
 * value from DefaultDao.enable(), writes the timeout, the max value and every client address, and
 * calls Dats.max once all writes succeed. findCloudPrintConfig reads every row back, lays stored
 * addresses over defaultValues, fills the cache and refreshes previewTimeout. findAddressWithCode
 * checks the cache first, then the table, then defaultValues.
 */
package com.obvetix.cbt.print.client.dao

import com.obvetix.cbt.print.client.components.LoggingAround
import com.obvetix.cbt.print.client.components.StaticCache
import com.obvetix.cbt.print.client.domain.CloudPrintClientConfig
import com.obvetix.cbt.print.client.domain.CloudPrintConfig
import com.obvetix.cbt.print.client.util.data.Dats
import com.obvetix.cbt.print.client.util.jdbc.JdbcTemplate
import io.vertx.core.CompositeFuture
import io.vertx.core.Future
import io.vertx.core.impl.NoStackTraceThrowable
import io.vertx.core.json.JsonObject
import io.vertx.kotlin.coroutines.await

object CloudPrintDao : LoggingAround, IDao {

    override val tableName: String = "cloud_print_config"
    override val structure: String = """
        "code" text NOT NULL PRIMARY KEY,
        "type" text DEFAULT NULL,
        "value" text DEFAULT NULL,
        "version" integer DEFAULT 0,
        "noDelete" integer DEFAULT 0,
        "savedDate" datetime DEFAULT NULL
    """

    const val idColumnName = "code"

    const val addressType = "ADDRESS"
    const val configType = "CONFIG"
    const val maxValue = "maxValue"

    /**
     * Shared mutable state. It stays 30 until a save or a find assigns it, and it is overwritten
     * by whichever of the two ran last.
     */
    var previewTimeout = 30

    /**
     * These are the fallback addresses per code. A stored ADDRESS row for the same code replaces
     * the entry in findCloudPrintConfig.
     */
    val defaultValues = mapOf(
        "CAINIAO" to "ws://127.0.0.1:13528",
        "PINDUODUO" to "ws://127.0.0.1:5000",
        "JD" to "ws://127.0.0.1:9113",
        "DOUYIN" to "ws://127.0.0.1:13888",
        "KUAISHOU" to "ws://127.0.0.1:16888/ks/printer",
        "VIP" to "ws://127.0.0.1:12233/print",
        "SF" to ""
    )

    fun getCache(code: String): String? = StaticCache.cloudPrintConfigCache[code]

    fun addToCache(code: String, value: String) {
        StaticCache.cloudPrintConfigCache[code] = value
    }

    fun clearCache() {
        StaticCache.cloudPrintConfigCache.clear()
    }

    suspend fun saveCloudPrintConfig(cpc: CloudPrintConfig): CompositeFuture {

        // Read before the delete so it can be written back afterwards.
        val enable = DefaultDao.enable()

        // Awaited, so the table is empty before any save below is issued.
        JdbcTemplate.update("DELETE FROM $tableName").execute(emptyMap()).await()

        // the delete above also removes the enable flag, so it is written back
        DefaultDao.updateEnable(enable)

        val futures = mutableListOf<Future<*>>()

        previewTimeout = cpc.previewTimeout
        futures.add(
            JdbcTemplate.save(
                tableName,
                mapOf("code" to "previewTimeout", "type" to configType, "value" to "$previewTimeout"),
                idColumnName
            )
        )

        futures.add(
            JdbcTemplate.save(
                tableName,
                mapOf("type" to maxValue, "value" to "${cpc.maxValue}", "code" to maxValue),
                idColumnName
            )
        )

        cpc.printClients.forEach {
            futures.add(
                JdbcTemplate.save(
                    tableName,
                    mapOf("code" to it.code, "type" to addressType, "value" to it.address),
                    idColumnName
                )
            )
            // The cache is updated as each save is issued, not when that save completes.
            addToCache(it.code, it.address)
        }

        // join waits for every save to finish, even if one fails, and fails if any of them failed.
        // Dats is set after the writes: its first use loads this table into the address cache
        return CompositeFuture.join(futures).onSuccess { Dats.max(cpc.maxValue) }
    }

    @Suppress("unused")
    private fun deletedAll() = JdbcTemplate.delete(tableName)

    fun findCloudPrintConfig(): Future<CloudPrintConfig> {

        return JdbcTemplate.simpleQuery(tableName).map { rs ->
            val cpc = CloudPrintConfig()
            val cloudClients = mutableMapOf<String, String>()

            // Rows with any other type are skipped. A non-numeric value in a CONFIG or maxValue
            // row makes toInt throw, which fails the returned future.
            rs.forEach { jo ->
                when (jo.getString("type")) {
                    configType -> {
                        val value = jo.getString("value")
                        val code = jo.getString("code")
                        // Only previewTimeout is read back. Other CONFIG codes are ignored.
                        when (code) {
                            "previewTimeout" -> cpc.previewTimeout = value.toInt()
                            else -> {}
                        }
                    }
                    addressType -> {
                        val address = jo.getString("value")
                        cloudClients[jo.getString("code")] = address
                    }
                    maxValue -> {
                        val max = jo.getString("value")
                        cpc.maxValue = max.toInt()
                        Dats.max(cpc.maxValue)
                    }
                }
            }

            (defaultValues + cloudClients).forEach { (code, address) ->
                addToCache(code, address)
                cpc.printClients.add(CloudPrintClientConfig(code, address))
            }

            previewTimeout = cpc.previewTimeout

            cpc
        }
    }

    @Suppress("unused")
    fun findAddressWithCode(code: String): Future<String> {

        val cacheAddress = getCache(code)
        // On a cache miss, the address comes from a matching ADDRESS row. Failing that, it comes
        // from defaultValues.
        if (cacheAddress == null) {
            return JdbcTemplate.simpleQuery(tableName, mapOf("code" to code, "type" to addressType))
                .map { rs ->
                    if (rs.size() > 0) {
                        val dbAddress = rs.first().getString("value")
                        addToCache(code, dbAddress)
                        dbAddress
                    } else {
                        if (!defaultValues.containsKey(code)) {
                            // A code with no stored row and no default fails the future.
                            throw NoStackTraceThrowable("不支持的云打印")
                        }
                        val defaultAddress = defaultValues[code]!!
                        // The insert's future is not awaited, so the default is cached and
                        // returned whatever the insert's outcome.
                        JdbcTemplate.insert(
                            tableName,
                            "code" to code,
                            "type" to addressType,
                            "value" to defaultAddress
                        )
                        addToCache(code, defaultAddress)
                        defaultAddress
                    }
                }
        }
        // A cache hit returns at once without querying the table.
        return Future.succeededFuture(cacheAddress)
    }
}
