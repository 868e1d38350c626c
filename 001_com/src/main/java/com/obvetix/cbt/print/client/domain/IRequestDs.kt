/*
 * Common contract that request types share: request and task IDs, platform and printer names, a
 * printer setter and an atomic counter.
 */
package com.obvetix.cbt.print.client.domain

import java.util.concurrent.atomic.AtomicLong

interface IRequestDs {

    fun requestID():String

    fun taskID():String

    fun _platform():String
    fun _printer():String

    fun _printer(printer:String)
    fun flag(): AtomicLong

}
