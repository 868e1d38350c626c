/*
 * Records one execution as a database row. init inserts the row with id, status and begAt. After
 * that, emit, withError, hasError and end each merge new keys into values and update the row by
 * id. arround wraps a block in an init and end pair.
 */
package com.obvetix.cbt.print.client.logger

import com.obvetix.cbt.print.client.util.jdbc.JdbcTemplate
import java.time.LocalDateTime

/**
 * 执行跟踪者接口
 */
interface ITracer {
    val tableName: String
    val id: Long
    var values: Map<String, Any>
    var status: String
    /**
     * error reads values["status"] rather than the status property, so it follows the last status
     * written; both ERROR and HAS_ERROR make it true.
     */
    val error: Boolean
        get() = values["status"] != "SUCCESS"

    /**
     * 初始化
     */
    fun init(): ITracer {
        val begAt = LocalDateTime.now()
        // Map plus keeps the right-hand value for duplicate keys, so init overwrites any id or
        // status already present in values.
        values = values + mapOf("id" to id, "status" to status, "begAt" to begAt)
        JdbcTemplate.insert(tableName, values)
        return this
    }

    /**
     * 处理一次数据更新操作
     * @param pair Pair<String, Any>
     */
    fun emit(vararg pair: Pair<String, Any>) {
        values = values + mapOf(*pair)
        JdbcTemplate.update(tableName, values, id)
    }

    /**
     * 结束并更新数据
     * @param pair Pair<String, Any>
     */
    fun end(vararg pair: Pair<String, Any>) {
        end(mapOf(*pair))
    }

    /**
     * 结束并更新数据
     */
    fun end(map: Map<String, Any> = emptyMap()) {
        val endAt = LocalDateTime.now()
        // map is added last, so caller keys win; for example, end("status" to "ERROR") from
        // endWithError replaces the status.
        values = values + mapOf("endAt" to endAt) + map
        JdbcTemplate.update(tableName, values, id)
    }

    /**
     * 结束并附带错误信息输出
     * @param description String
     */
    fun endWithError(description: String) {
        end("status" to "ERROR", "description" to description)
    }

    /**
     * 输出一个错误
     * @param description String
     */
    fun withError(description: String) {
        withError("description" to description)
    }

    /**
     * 输出一个错误
     * @param pair Pair<String, Any>
     */
    fun withError(vararg pair: Pair<String, Any>) {
        withError(mapOf(*pair))
    }

    /**
     * 输出一个错误
     * 该方法会将【标记】修改为 ERROR
     */
    fun withError(map: Map<String, Any> = emptyMap()) {
        // A "status" key inside map overrides the ERROR set here, because map is merged after it.
        values = values + mapOf("status" to "ERROR") + map
        JdbcTemplate.update(tableName, values, id)
    }

    /**
     * 输出一个错误，但返回值执行继续执行，需要手动 END
     */
    fun hasError() {
        values = values + mapOf("status" to "HAS_ERROR")
        JdbcTemplate.update(tableName, values, id)
    }

    /**
     * 在 init 与 end 之间执行 block
     */
    suspend fun <T> arround(block: () -> T): T {
        init()
        // If block throws, end is never reached, so endAt is not written for that row.
        val t = block()
        end(mapOf<String, Any>())
        return t
    }
}
