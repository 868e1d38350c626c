package com.obvetix.cbt.print.client.logger

import com.obvetix.cbt.print.client.components.Generators
import com.obvetix.cbt.print.client.domain.QueueTraceLogWrapper

object TraceLoggerHolder{

    private val holder = mutableMapOf<Int, QueueTraceLogWrapper>()


    fun hold(): QueueTraceLogWrapper{
        // Each call makes a new wrapper with a fresh snowflake headerId. get falls back to this
        // when holder has no entry for the id.
        return QueueTraceLogWrapper().apply { headerId =  Generators.snowFlake.nextId() }
    }
    fun get(id: Int): QueueTraceLogWrapper{
        return holder[id] ?: hold()
    }

}
