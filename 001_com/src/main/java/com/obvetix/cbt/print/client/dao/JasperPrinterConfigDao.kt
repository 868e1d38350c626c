/*
 * Keeps a printer name for each report code in an SQL table and mirrors it in a shared in-memory
 * cache. Lookups answer from the cache and, on a miss, reload the whole table into it before
 * answering. Saving and syncing clear the cache first; saving re-adds each entry it writes, while
 * syncing leaves the cache empty until the next lookup refills it.
 */
package com.obvetix.cbt.print.client.dao

import com.obvetix.cbt.print.client.components.LoggingAround
import com.obvetix.cbt.print.client.components.StaticCache
import com.obvetix.cbt.print.client.domain.JasperPrinterConfig
import com.obvetix.cbt.print.client.util.jdbc.JdbcTemplate
import com.obvetix.cbt.print.client.verticles.report.components.PrinterUtils
import io.vertx.core.CompositeFuture
import io.vertx.core.Future
import io.vertx.core.Promise
import io.vertx.core.json.JsonObject
import io.vertx.sqlclient.RowSet
import io.vertx.sqlclient.SqlResult

object JasperPrinterConfigDao : LoggingAround, IDao {
    override val tableName: String = "jasper_printer_config"
    override val structure: String = """
        "code" text NOT NULL PRIMARY KEY,
        "type" text DEFAULT NULL,
        "printer" text DEFAULT NULL,
        "version" integer DEFAULT NULL,
        "savedDate" datetime DEFAULT NULL
    """
    /**
     * Primary key column, used to match rows for updates and deletes and as the cache key.
     */
    const val idColumnName = "code"

    fun addToCache(code: String, printer: String) {
        StaticCache.jasperPrinterConfigCache.put(code, printer)
    }

    fun clearCache() {
        StaticCache.jasperPrinterConfigCache.clear()
    }

    fun getPrinterByCode(code: String): Future<String> {
        return Future.future { promise ->
            if(StaticCache.jasperPrinterConfigCache.containsKey(code)) {
                promise.complete(StaticCache.jasperPrinterConfigCache.get(code))
            } else {
                // On a miss the whole table is reloaded, then the cache is read again; a failed
                // query fails the returned future.
                getJasperPrinterList()
                    .onSuccess {
                        promise.complete(StaticCache.jasperPrinterConfigCache.get(code))
                    }
                    .onFailure {
                        promise.fail(it)
                    }
            }
        }
    }

    fun getJasperPrinterList(): Future<RowSet<JsonObject>> {
        // Clearing first drops codes that are no longer in the table; lookups made while the query
        // runs miss and start their own reload.
        clearCache()
        return JdbcTemplate.simpleQuery(tableName)
            .onSuccess {
                it.forEach { jo ->
                    if (jo.containsKey(idColumnName) && jo.containsKey("printer")) {
                        addToCache(jo.getString(idColumnName), jo.getString("printer"))
                    }
                }
            }
    }

    fun saveJasperPrinterConfig(configs: List<JasperPrinterConfig>) {
        clearCache()

        configs.forEach {
            // Entries with a blank printer are neither stored nor cached.
            if (it.printer.isNotBlank()) {
                // The update is not awaited, so the cache below holds the new printer before the
                // write finishes.
                JdbcTemplate.update(
                    tableName,
                    JsonObject.mapFrom(it).map,
                    it.code, idColumnName
                )
                addToCache(it.code, it.printer)
            }
        }
    }


    fun syncJasperPrinterConfig(configs: List<JasperPrinterConfig>, onComplete: () -> Unit) {
        StaticCache.jasperPrinterConfigCache.clear()
        JdbcTemplate.simpleQuery(tableName)
            .onSuccess {
                val collect = it.groupBy { it.getString(idColumnName) }
                val futures = ArrayList<Future<SqlResult<Void>>>()
                // Existing codes keep their stored printer, new codes get the default printer
                val ids = configs.map { config ->
                    val future: Future<SqlResult<Void>> = if (collect.containsKey(config.code)) {
                        // Grouping on the primary key gives one row per code, so first() is that
                        // code's row; the caller's config object is changed in place.
                        val oldPrinterName = collect[config.code]!!.first().getString("printer");
                        config.printer = oldPrinterName
                        JdbcTemplate.update(
                            tableName,
                            JsonObject.mapFrom(config).map,
                            config.code, idColumnName
                        )
                    } else {
                        // Stores an empty printer name when no default printer is found.
                        config.printer = PrinterUtils.findDefaultPrinterName() ?: ""
                        JdbcTemplate.insert(
                            tableName,
                            JsonObject.mapFrom(config).map
                        )
                    }
                    futures.add(future)
                    // The codes collected here decide which rows the delete below keeps.
                    config.code
                }

                // Remove rows whose code is no longer among the given configs
                CompositeFuture
                    .join(futures.toList())
                    .onComplete { e ->
                        JdbcTemplate.deleteNotIn(tableName, ids, idColumnName)
                            .onComplete {
                                // Runs whether the writes and delete succeed or fail, because join
                                // and onComplete wait for every outcome; if the first query fails,
                                // it is never called.
                                onComplete()
                            }
                    }
            }
    }
}
