/*
 * Records one queue run's id, status, and begin and end times; status starts as SUCCESS, and the
 * companion constants name the status values.
 */
package com.obvetix.cbt.print.client.domain

import java.time.LocalDateTime

class QueueTraceLog {

    companion object {
        const val SUCCESS = "SUCCESS"
        const val HAS_ERROR = "HAS_ERROR"
        const val ERROR = "ERROR"
    }

    var id = 0L
    var status = SUCCESS
    /**
     * Both times are lateinit, so reading either one before it is set throws.
     */
    lateinit var begAt: LocalDateTime
    lateinit var endAt: LocalDateTime
}
