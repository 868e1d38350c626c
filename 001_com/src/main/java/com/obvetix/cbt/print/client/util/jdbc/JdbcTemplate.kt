/*
 * Builds SQL statements from a table name and a column-to-value map, then runs them through Vert.x
 * SqlTemplate, binding each #{name} placeholder from the same map. Writes go through writePool and
 * reads through readPool, so both lateinit pools must be assigned before any call. Most methods
 * return a Future and log failures before passing them on. save chains exists into update or
 * insert, and init chains tableExists or dropTable into createTable. tableExists reads
 * sqlite_master, so that check expects an SQLite database.
 */
package com.obvetix.cbt.print.client.util.jdbc

import com.obvetix.cbt.print.client.domain.SimpleQueryOrder
import io.vertx.core.Future
import io.vertx.core.json.JsonObject
import io.vertx.jdbcclient.JDBCPool
import io.vertx.sqlclient.Row
import io.vertx.sqlclient.RowSet
import io.vertx.sqlclient.SqlResult
import io.vertx.sqlclient.templates.SqlTemplate
import org.apache.logging.log4j.kotlin.Logging

object JdbcTemplate : Logging {

  /**
   * Accessing either pool before it is assigned throws UninitializedPropertyAccessException.
   */
  lateinit var writePool: JDBCPool
  lateinit var readPool: JDBCPool

  /**
   * Borrows one connection and hands block a template bound to it. The connection is closed as
   * soon as block returns, not when any query it started completes. The value block returns is
   * discarded.
   */
  fun <T> update(sql: String, block: (SqlTemplate<Map<String, Any>, SqlResult<Void>>) -> T) {
    writePool.connection
      .onFailure { logger.error(it.toString(), it) }
      .onSuccess { connection ->
        val template = SqlTemplate.forUpdate(connection, sql)
        block(template)
        connection.close()
      }
  }

  /**
   * This template is bound to the pool, so each execute borrows and releases its own connection.
   */
  fun update(sql: String): SqlTemplate<Map<String, Any>, SqlResult<Void>> {
    return SqlTemplate.forUpdate(writePool, sql)
  }

  fun query(sql: String): SqlTemplate<Map<String, Any>, RowSet<JsonObject>> {
    // Each row is turned into a JsonObject keyed by column label.
    return SqlTemplate.forQuery(readPool, sql).mapTo(Row::toJson)
  }

  fun exists(tableName: String, vararg pairs: Pair<String, Any>): Future<RowSet<JsonObject>> =
    exists(tableName, mapOf(*pairs))

  /**
   * Passing limit 0 to 1 fetches at most one matching row, so callers test size() > 0.
   */
  fun exists(tableName: String, condition: Map<String, Any>): Future<RowSet<JsonObject>> =
    simpleQuery(tableName, condition, limit = 0 to 1)

  // Updates the row when one with the same id already exists, otherwise inserts it.
  fun save(
    tableName: String,
    params: Map<String, Any>,
    idColumnName: String = "id",
  ): Future<SqlResult<Void>> = Future.future { promise ->
    if (params.containsKey(idColumnName)) {
      val id = params[idColumnName]!!
      // The promise completes with the result of whichever write runs, and fails if the lookup or
      // the write fails.
      exists(tableName, idColumnName to id)
        .onSuccess {
          val result: Future<SqlResult<Void>> =
            if (it.size() > 0) {
              update(tableName, params, id, idColumnName)
            } else {
              insert(tableName, params)
            }
          result
            .onSuccess(promise::complete)
            .onFailure(promise::fail)
        }
        .onFailure(promise::fail)
    } else {
      promise.fail("参数map必须包含id列")
    }
  }

  fun tableExists(tableName: String): Future<Boolean> {
    val sql =
      "SELECT COUNT(*) as CNT FROM sqlite_master WHERE type = 'table' AND name = #{tableName}"
    val params = mapOf("tableName" to tableName)
    return query(sql)
      .execute(params).onFailure { logger.error(it) }
      .map {
        // COUNT(*) yields exactly one row, so this reduces to CNT > 0.
        if (it.size() > 0) it.first().getInteger("CNT") > 0 else false
      }
  }

  fun findById(
    tableName: String,
    id: Any,
    idColumnName: String = "id",
    columns: List<String> = listOf(),
  ): Future<RowSet<JsonObject>> {
    val sql =
      "select ${columns2sql(columns)} from $tableName where `$idColumnName` = #{$idColumnName} limit 1"
    return query(sql).execute(mapOf(idColumnName to id))
  }

  private fun columns2sql(columns: Collection<String>): String {
    // An empty list selects every column. For example, ["a", "b"] becomes "`a`, `b`".
    return if (columns.isEmpty()) "*" else columns.joinToString(", ") { "`${it}`" }
  }

  fun simpleQuery(
    tableName: String,
    vararg pairs: Pair<String, Any>,
  ): Future<RowSet<JsonObject>> {
    return simpleQuery(tableName, mapOf(*pairs))
  }

  fun simpleQuery(
    tableName: String,
    params: Map<String, Any>,
    columns: List<String> = listOf(),
    orders: List<SimpleQueryOrder> = listOf(),
    limit: Pair<Int, Int>? = null
  ): Future<RowSet<JsonObject>> {
    val sql = StringBuilder("select ")
    sql.append(columns2sql(columns)).append(" from $tableName")
    if (params.isNotEmpty()) {
      // Each key becomes an equality test joined with "and", and the same map supplies the bound
      // values.
      sql.append(whereSql(params))
    }
    if (orders.isNotEmpty()) {
      // For example, one order (name, asc) appends " order by  name asc ", with the column and
      // direction inserted unquoted.
      sql.append(" order by ${orders.joinToString(",") { " ${it.column} ${it.type}" }} ")
    }
    if (limit != null) {
      // The pair is (offset, count), so 0 to 1 appends " limit 0,1".
      sql.append(" limit ${limit.first},${limit.second}")
    }
    return query(sql.toString()).execute(params).onFailure { logger.error(it) }
  }

  fun update(
    tableName: String,
    params: Map<String, Any>,
    id: Any,
    idColumnName: String = "id",
  ): Future<SqlResult<Void>> {
    // The id is added so the WHERE placeholder can be bound. It also replaces any id value already
    // in params, and the id column is SET to that same value.
    val map = params + mapOf(idColumnName to id)
    // For example, params {name} with id 5 gives UPDATE `t` SET `name` = #{name},`id` = #{id}
    // WHERE `id` = #{id}.
    val sql =
      "UPDATE `$tableName` SET ${
        map.keys.joinToString(",") { "`$it` = #{$it}" }
      } WHERE `$idColumnName` = #{$idColumnName}"
    return update(sql).execute(map).onFailure { logger.error(it.message ?: it.toString(), it) }
  }

  fun whereSql(params: Map<String, Any>): String =
    if (params.isEmpty()) "" else " WHERE ${buildAndWhere(params)}"

  fun buildAndWhere(params: Map<String, Any>): String {
    return params.keys.joinToString(" and ") {
      "`${it}` = #{${it}}"
    }
  }

  fun delete(tableName: String, vararg pairs: Pair<String, Any>) = delete(tableName, mapOf(*pairs))

  fun delete(tableName: String, params: Map<String, Any>): Future<SqlResult<Void>> {
    // With an empty map there is no WHERE clause, so every row in the table is deleted.
    val sql = "DELETE FROM `$tableName` ${whereSql(params)}"
    return update(sql).execute(params).onFailure { logger.error(it.message ?: it.toString(), it) }
  }

  fun delete(tableName: String, id: Int): Future<SqlResult<Void>> {
    val sql = "DELETE FROM `$tableName` WHERE id = $id"
    return update(sql).execute(emptyMap()).onFailure { logger.error(it.message ?: it.toString(), it) }
  }

  fun findIn(
    tableName: String,
    ids: List<Any>,
    idColumnName: String = "id"
  ): Future<RowSet<JsonObject>> {
    // Placeholders are named by position. For example, ids [7, 9] become #{id0},#{id1} with id0=7
    // and id1=9.
    val params = ids.withIndex().map { "id${it.index}" to it.value }.toMap()
    val sql =
      "SELECT * FROM `$tableName` WHERE $idColumnName in (${params.keys.joinToString(",") { "#{$it}" }})"
    return query(sql).execute(params).onFailure { logger.error(it.message ?: it.toString(), it) }
  }

  fun deleteNotIn(tableName: String, ids: List<Any>, idColumnName: String = "id"): Future<SqlResult<Void>> {
    val params = ids.withIndex().map { "id${it.index}" to it.value }.toMap()
    val sql =
      "DELETE FROM `$tableName` WHERE $idColumnName not in (${params.keys.joinToString(",") { "#{$it}" }})"
    return update(sql).execute(params).onFailure { logger.error(it) }
  }

  fun insert(tableName: String, vararg pairs: Pair<String, Any>): Future<SqlResult<Void>> =
    insert(tableName, mapOf(*pairs))

  fun insert(
    tableName: String,
    params: Map<String, Any>
  ): Future<SqlResult<Void>> {
    val sql = StringBuilder("INSERT INTO `$tableName`(")
    // Column names are double-quoted, and values go in as placeholders. For example, {a, b} gives
    // INSERT INTO `t`( "a", "b") VALUES ( #{a}, #{b}).
    val columns = params.keys.joinToString(",") { " \"$it\"" }
    val values = params.keys.joinToString(",") { " #{$it}" }

    sql.append(columns)
    sql.append(") VALUES (")
    sql.append(values)
    sql.append(")")
    return update(sql.toString())
      .execute(params)
      .onFailure { logger.error(it.message ?: it.toString(), it) }
  }

  /**
   * The call returns before any SQL runs. With drop set, the table is dropped and then recreated.
   * Otherwise it is created only when absent, and failures are only logged.
   */
  fun init(tableName: String, structure: String, drop: Boolean = false) {
    if (drop) {
      dropTable(tableName).onSuccess { createTable(tableName, structure) }
    } else {
      tableExists(tableName)
        .onSuccess {
          if (!it) {
            createTable(tableName, structure)
          }
        }
    }
  }

  fun dropTable(tableName: String): Future<SqlResult<Void>> {
    return update("DROP TABLE IF EXISTS `$tableName`").execute(emptyMap()).onFailure { logger.error(it.toString(), it) }
  }

  fun createTable(tableName: String, structure: String): Future<SqlResult<Void>> {
    val sql =
      """
      CREATE TABLE `$tableName` (
        $structure
      );
    """
        .trimIndent()
    return update(sql).execute(emptyMap()).onFailure { logger.error(it.toString(), it) }
  }
}
