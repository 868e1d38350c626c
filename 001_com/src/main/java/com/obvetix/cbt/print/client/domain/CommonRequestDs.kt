/*
 * Holds one print request that implements IRequestDs and wraps a TaskDs, whose taskID it reports
 * as its own. The request ID is drawn once from Generators.snowFlake at construction, using the
 * preview flag. Setting the printer through the interface writes it to both this object and the
 * task, so the two stay matched.
 */
package com.obvetix.cbt.print.client.domain

import com.obvetix.cbt.print.client.components.Generators
import java.util.concurrent.atomic.AtomicLong

class CommonRequestDs(preview:Boolean):IRequestDs {

    val requestID: String = Generators.snowFlake.nextId(preview)
    override fun requestID(): String = requestID
    override fun taskID(): String = task.taskID

    var version:String = "1.0"
    var cmd:String = "print"

    var task = TaskDs(preview)
    var _platform:String = ""
    var _printer:String = ""

    override fun _platform(): String = _platform
    override fun _printer(): String = _printer
    override fun _printer(printer: String) {
        _printer = printer
        task.printer = printer
    }

    /**
     * Shared atomic counter, which starts at zero.
     */
    val flag = AtomicLong(0)
    override fun flag(): AtomicLong = flag
}
