/*
 * Stores pairs of "from" and "to" payloads under an id in a debug table, but only while a debug
 * flag is on, and reads them back. Turning debugging on empties the table, sets the window length
 * in milliseconds and records the start time. Each save then checks the elapsed time and turns the
 * flag off once the window has passed. All of this state sits in atomic fields on a single shared
 * object.
 */
package com.obvetix.cbt.print.client.dao

import com.obvetix.cbt.print.client.components.LoggingAround
import com.obvetix.cbt.print.client.util.jdbc.JdbcTemplate
import io.vertx.kotlin.coroutines.await
import io.vertx.core.json.JsonObject
import io.vertx.core.json.jackson.JacksonFactory
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

object DebugDao : LoggingAround, IDao {

    private val debugFlag: AtomicBoolean by lazy {
        AtomicBoolean(false)
    }

    fun debug() = this.debugFlag.get()
    fun debug(debug: Boolean, interval: Int) {
        this.debugFlag.set(debug)
        if (debug) {
            // The interval is given in minutes, so an interval of 5 becomes 300000 ms.
            DEBUG_INTERVAL.set(1 * interval.toLong() * 60 * 1000)
            JdbcTemplate.delete(tableName)
            last.set(System.currentTimeMillis())
        }
    }

    override val tableName = "cloud_print_debug_info"
    override val structure = """
        "id" integer PRIMARY KEY,
        "from" text(2000000) NOT NULL,
        "to" text(2000000) DEFAULT NULL
    """

    private val last: AtomicLong by lazy {
        AtomicLong(0)
    }

    private val DEBUG_INTERVAL: AtomicLong by lazy {
        AtomicLong(1 * 5 * 60 * 1000)
    }

    /**
     * Does nothing while the flag is off. Non-String arguments are written as JSON text.
     */
    fun save(id: Long, from: Any, to: Any) {
        if (debug()) {
            JdbcTemplate.save(
                tableName = tableName,
                params = mapOf(
                    "id" to id,
                    "from" to when (from) {
                        is String -> from
                        else -> JacksonFactory.CODEC.toString(from)
                    },
                    "to" to when (to) {
                        is String -> to
                        else -> JacksonFactory.CODEC.toString(to)
                    }
                )
            ).onComplete {
                it.result()
            }
            // switch debugging off once the configured interval has elapsed
            if (System.currentTimeMillis() - last.get() > DEBUG_INTERVAL.get()) {
                // Switching off skips the branch that resets the interval and empties the table,
                // so the -1 is never used and the saved rows stay.
                this@DebugDao.debug(debug = false, interval = -1)
                last.set(0)
            }
        }
    }

    suspend fun fromValueAt(index: Int): String {
        // Throws if queryAll returns null or the index is past the last row.
        return this.queryAll()!![index].getString("from")
    }

    /**
     * Returns null rather than throwing when the query fails.
     */
    suspend fun queryAll(): List<JsonObject>? {
        return try {
            JdbcTemplate.simpleQuery(this.tableName)
                .await()
                .toList()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

}
