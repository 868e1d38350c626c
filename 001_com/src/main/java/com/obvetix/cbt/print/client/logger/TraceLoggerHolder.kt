package com.obvetix.cbt.print.client.logger

import com.obvetix.cbt.print.client.components.Generators
import com.obvetix.cbt.print.client.domain.QueueTraceLogWrapper

object TraceLoggerHolder{

    private val holder = mutableMapOf<Int, QueueTraceLogWrapper>()


    fun hold(): QueueTraceLogWrapper{
        // Each call makes a new wrapper with a fresh snowflake headerId. get keeps the one it makes
        // for an id, so later calls with that id log into the same trace.
        return QueueTraceLogWrapper().apply { headerId =  Generators.snowFlake.nextId() }
    }
    fun get(id: Int): QueueTraceLogWrapper{
        return holder.getOrPut(id, ::hold)
    }

}
