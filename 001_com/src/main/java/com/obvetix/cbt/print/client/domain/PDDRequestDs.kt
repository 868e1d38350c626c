/*
 * Holds one print request that implements IRequestDs, adding an ERP ID and an optional command.
 * The request ID is drawn once from Generators.snowFlake at construction and is also returned as
 * the task ID, so task.taskID is not used.
 */
package com.obvetix.cbt.print.client.domain

import com.obvetix.cbt.print.client.components.Generators
import java.util.concurrent.atomic.AtomicLong

class PDDRequestDs(preview:Boolean):IRequestDs {

    var ERPId:Long = 0

    var cmd:String? = null

    val requestID: String = Generators.snowFlake.nextId(preview)
    override fun requestID(): String = requestID
    override fun taskID(): String = requestID

    var task:PDDTask? = null

    var version:String = "1.0"

    var _platform:String = ""
    var _printer:String = ""

    override fun _platform(): String = _platform
    override fun _printer(): String = _printer
    /**
     * If task is still null, only this object's printer changes, and a task assigned later does
     * not receive this printer.
     */
    override fun _printer(printer: String) {
        _printer = printer
        task?.printer = printer
    }

    val flag = AtomicLong(0)
    override fun flag(): AtomicLong = flag
}
