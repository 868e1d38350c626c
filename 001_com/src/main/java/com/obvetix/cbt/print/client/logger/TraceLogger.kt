/*
 * Defines a trace log kept in a header table and a detail table, where detail rows point at their
 * header through headerId. Implementers name the two tables and the header columns. Reads go
 * through JdbcTemplate and pass each row through resultFormat, which rewrites id and turns begAt
 * and endAt text into LocalDateTime. clean removes headers older than a given number of days
 * together with their details. traceHeaderBeg opens a new Tracer over both tables.
 */
package com.obvetix.cbt.print.client.logger

import com.obvetix.cbt.print.client.domain.SimpleQueryOrder
import com.obvetix.cbt.print.client.util.jdbc.JdbcTemplate
import io.vertx.core.Future
import io.vertx.core.json.JsonObject
import io.vertx.sqlclient.RowSet
import java.time.LocalDateTime

/**
 * 追踪日志
 */
interface TraceLogger {

    val headerTable: String

    val detailTable: String

    val headerStructure: String

    /**
     * Shared by every implementer unless overridden; headerId links each detail row to a header
     * id.
     */
    val detailStructure: String
        get() = """
          "id" integer NOT NULL PRIMARY KEY,
          "headerId" integer NOT NULL,
          "batchId" text DEFAULT "",
          "input" text DEFAULT "",
          "output" text DEFAULT "",
          "description" text DEFAULT "",
          "status" text DEFAULT "",
          "begAt" datetime DEFAULT NULL,
          "endAt" datetime DEFAULT NULL
      """

    /**
     * limit defaults to 0 to 100; no filters are applied and rows are ordered on begAt.
     */
    fun findHeaders(limit: Pair<Int, Int> = 0 to 100): Future<RowSet<JsonObject>> {
        val orders = listOf(SimpleQueryOrder("begAt"))
        return JdbcTemplate.simpleQuery(headerTable, emptyMap(), emptyList(), orders, limit)
            .map { rs ->
                rs.forEach(::resultFormat)
                rs
            }
    }

    /**
     * 格式化查询结果中的 id 与时间字段
     */
    fun resultFormat(jo: JsonObject) {
        val id = jo.getString("id")
        jo.put("id", id)
        val begAt = jo.getString("begAt") ?: ""
        // Blank or missing times are left as they are; otherwise the text must be ISO-8601, such
        // as 2020-01-01T08:00, or parse throws.
        if (begAt.isNotBlank()) {
            jo.put("begAt", LocalDateTime.parse(begAt))
        }
        val endAt = jo.getString("endAt") ?: ""
        if (endAt.isNotBlank()) {
            jo.put("endAt", LocalDateTime.parse(endAt))
        }

    }

    fun findHeader(id: Long): Future<RowSet<JsonObject>> {
        return JdbcTemplate.findById(headerTable, id)
    }

    fun findDetails(headerId: Long): Future<RowSet<JsonObject>> {
        return JdbcTemplate.simpleQuery(detailTable, "headerId" to headerId).map { rs ->
            rs.forEach(::resultFormat)
            rs
        }
    }

    /**
     * 清理历史数据
     */
    fun clean(days: Long) {
        val sql = """select id from $headerTable where begAt < #{begAt}"""
        val headerDeleteSql = """delete from $headerTable where id = #{id}"""
        val detailDeleteSql = """delete from $detailTable where headerId = #{headerId}"""
        // With days = 7, the cutoff is the moment exactly seven days ago, and headers begun before
        // it are selected.
        val begAt = LocalDateTime.now().minusDays(days)
        JdbcTemplate.query(sql).execute(mapOf("begAt" to begAt))
            .onSuccess { rs: RowSet<JsonObject> ->
                rs.forEach { jo ->
                    val id = jo.getLong("id")
                    // For each old header, its delete and its details' delete are both issued
                    // without awaiting either result.
                    JdbcTemplate.update(headerDeleteSql).execute(mapOf("id" to id))
                    JdbcTemplate.update(detailDeleteSql).execute(mapOf("headerId" to id))
                }
            }
    }

    suspend fun traceHeaderBeg(description: String = ""): Tracer {
        // Adds description to values, which already hold the new tracer's generated id.
        return Tracer(headerTable, detailTable).apply { values = values + ("description" to description) }
    }


}
