/*
 * Calls FileUtils.clean with leftDays fixed at 3.
 */
package com.obvetix.cbt.print.client.components

import com.obvetix.cbt.print.client.verticles.report.components.FileUtils

object Cleaner {
    fun clean() {
        val leftDays = 3L
        FileUtils.clean(leftDays)
    }
}
