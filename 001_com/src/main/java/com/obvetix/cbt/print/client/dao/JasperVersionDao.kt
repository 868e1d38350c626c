/*
 * Caches a version number per code in memory, backed by the jasper_version_info table, using -1
 * for a version not yet known. query falls back to the table only on -1, and saveAndCompare runs
 * its callback and writes the row only when the version changes.
 */
package com.obvetix.cbt.print.client.dao

import com.obvetix.cbt.print.client.components.LoggingAround
import com.obvetix.cbt.print.client.util.jdbc.JdbcTemplate
import io.vertx.kotlin.coroutines.await
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

object JasperVersionDao : LoggingAround, IDao {
    override val tableName: String = "jasper_version_info";
    override val structure: String = """
        "code" text NOT NULL PRIMARY KEY,
        "version" integer DEFAULT -1
    """;
    private val map by lazy {
        ConcurrentHashMap<String, AtomicInteger>();
    };

    suspend fun query(code: String): Int {
        val cachedVersion = map.getOrPut(code) { AtomicInteger(-1); };
        val tmp = cachedVersion.get();
        // A code with no row stays at -1, so every query for it reads the table again.
        if (-1 == tmp) {
            JdbcTemplate.simpleQuery(tableName, mapOf("code" to code)).await().forEach {
                it.getInteger("version")?.also { i ->
                    map.getOrPut(it.getString("code") ?: "") { AtomicInteger(-1); }.set(i);
                };
            };
            return map.getOrPut(code) { AtomicInteger(-1); }.get();
        }
        else
            return tmp;
    }

    fun saveAndCompare(code: String, version: Int, func: () -> (Unit)) {
        val cachedVersion = map.getOrPut(code) { AtomicInteger(-1); };
        // Locking the per-code counter keeps the compare, callback and save for one code from
        // interleaving.
        synchronized(cachedVersion, block = {
            if (cachedVersion.get() != version) {
                cachedVersion.set(version);
                func();
                JdbcTemplate.save(tableName, mapOf("code" to code, "version" to version), "code");
            }
        });
    }

}
