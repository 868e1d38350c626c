/*
 * Tracer for one detail-table row, linked to a header row by headerId, with a snowflake id
 * generated unless one is passed in.
 */
package com.obvetix.cbt.print.client.logger

import com.obvetix.cbt.print.client.components.Generators

/**
 * 详情表的跟踪者
 */
class DetailTracer(
    override val tableName: String,
    headerId: Long,
    description: String = "",
    input: String? = null,
    override val id: Long = Generators.snowFlake.nextId()
) : ITracer {
    /**
     * A null input is stored as "{}"; status and begAt are not included here and are added later
     * by init.
     */
    override var values: Map<String, Any> = mapOf(
        "id" to id,
        "headerId" to headerId,
        "description" to description,
        "input" to (input ?: "{}")
    )

    /**
     * status starts as SUCCESS, so error stays false until withError, hasError or end overwrites
     * the "status" key.
     */
    override var status: String = "SUCCESS"
}
