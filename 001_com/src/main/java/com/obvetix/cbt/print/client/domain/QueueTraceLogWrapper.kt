/*
 * Pairs header and detail maps with their IDs, which default to empty maps and zero.
 */
package com.obvetix.cbt.print.client.domain

data class QueueTraceLogWrapper(var header:Map<String, Any> = emptyMap(), var detail:Map<String, Any> = emptyMap(), var headerId:Long = 0, var detailId:Long =0)
