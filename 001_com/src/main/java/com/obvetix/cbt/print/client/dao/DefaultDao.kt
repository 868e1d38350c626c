/*
 * Stores string settings grouped by a type in the config_defaults table, with a per-type in-memory
 * map in front of it. save and updateEnable change the cached map and then write one row per key
 * through JdbcTemplate. enable, cloudPrintCache and fillCloudPrinter read the cloud_print map from
 * the cache. On a miss they query the rows of that type and cache the result.
 */
package com.obvetix.cbt.print.client.dao

import com.obvetix.cbt.print.client.components.LoggingAround
import com.obvetix.cbt.print.client.util.jdbc.JdbcTemplate
import io.vertx.kotlin.coroutines.await

object DefaultDao : LoggingAround, IDao {
    override val tableName = "config_defaults"
    override val structure = """
        "id" text NOT NULL PRIMARY KEY,
        "type" text DEFAULT NULL,
        "value" text DEFAULT NULL
    """

    private val lock by lazy {
        Any()
    }

    private val cache by lazy {
        mutableMapOf<String, Map<String, String>>()
    }

    private val CLOUD_PRINT = "cloud_print"

    /**
     * The cache changes before any row is written, one JdbcTemplate.save per entry; e.g. cached
     * {a=1,b=2} saved with {b=3} becomes {a=1,b=3}.
     */
    fun save(map: Map<String, String>, type: String = CLOUD_PRINT) {
        synchronized(lock) {
            // cloud print settings are merged into the cached ones, other types replace them
            if (type == CLOUD_PRINT) {
                val tmp = cache[type]
                if (!tmp.isNullOrEmpty()) {
                    // A fresh LinkedHashMap holds the merge, which lets updateEnable later edit
                    // the cached map in place.
                    val tmpMap = linkedMapOf<String, String>()
                    tmpMap.putAll(tmp)
                    tmpMap.putAll(map)
                    cache[type] = tmpMap
                } else
                    cache[type] = map
            } else
                cache[type] = map
        }

        map.forEach { (name, value) ->
            JdbcTemplate.save(
                tableName, mapOf(
                    "id" to name,
                    "value" to value,
                    "type" to type
                )
            )
        }
    }

    fun updateEnable(value: Boolean) {
        synchronized(lock) {
            val map = cache[CLOUD_PRINT]
            // Only a cached LinkedHashMap is edited; a map stored as passed to save may be another
            // type and then stays unchanged, while the row is still written.
            if (map != null && map is LinkedHashMap<String, String>)
                map["enable"] = value.toString()
        }

        JdbcTemplate.save(tableName,
            mapOf(
                "id" to "enable",
                "value" to value.toString(),
                "type" to CLOUD_PRINT
            )
        ).onFailure { logger.error(it) }
    }

    suspend fun enable(): Boolean {
        cache[CLOUD_PRINT]?.let { map ->
            if (map.isNotEmpty() && map.containsKey("enable"))
                // toBoolean gives true only for "true" in any case; without the key, the database
                // lookup decides, with true as the default.
                return map["enable"]?.toBoolean() ?: true
        }

        return cloudPrintCache()["enable"]?.toBoolean() ?: true
    }

    suspend fun cloudPrintCache(): Map<String, String> {
        cache[CLOUD_PRINT]?.let { tmp ->
            if (tmp.isNotEmpty())
                return tmp
        }

        val rows = JdbcTemplate.simpleQuery(
            tableName, mapOf("type" to CLOUD_PRINT)
        ).await()

        val map = linkedMapOf<String, String>()
        // Rows with a null or empty value are left out, so an empty setting counts as absent.
        rows.forEach { row ->
            row.getString("value").let { v ->
                if (!v.isNullOrEmpty()) {
                    map[row.getString("id")] = v
                }
            }
        }

        // cloudPrintCache queries again while the cached map is empty, but fillCloudPrinter
        // queries only when no map is cached.
        cache[CLOUD_PRINT] = map
        return map
    }

    fun fillCloudPrinter(func: (Map<String, String>) -> Unit) {
        val tmp = cache[CLOUD_PRINT]
        if (tmp == null) {
            JdbcTemplate.simpleQuery(
                tableName, mapOf("type" to CLOUD_PRINT)
            ).onSuccess {
                val map = linkedMapOf<String, String>()
                it.forEach { row ->
                    row.getString("value").let { v ->
                        if (!v.isNullOrEmpty()) {
                            map[row.getString("id")] = v
                        }
                    }
                }
                cache[CLOUD_PRINT] = map
                func(map)
            }.onFailure {
                it.printStackTrace()
                // When the query fails, the callback still runs, with an empty map, and nothing is
                // cached.
                func(emptyMap())
            }
        } else
            func(tmp)
    }
}
