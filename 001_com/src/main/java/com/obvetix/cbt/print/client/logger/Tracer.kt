/*
 * Holds a header trace row in values, starting with a snowflake id and status SUCCESS, and hands
 * out DetailTracers bound to that id as their header.
 */
package com.obvetix.cbt.print.client.logger

import com.obvetix.cbt.print.client.components.Generators

/**
 * 追踪器
 */
class Tracer(override val tableName: String, val detailTableName: String, override val id: Long = Generators.snowFlake.nextId()) : ITracer {

    override var values: Map<String, Any> = mapOf(
        "id" to id
    )
    override var status: String = "SUCCESS"

    fun detailTracer(description: String = "", input: String? = null): DetailTracer {
        return DetailTracer(detailTableName, id, description, input)
    }

}
