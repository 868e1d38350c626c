/*
 * Declares a suspending info call for implementers to provide.
 */
package com.obvetix.cbt.print.client.components

interface LoggerWrapper {
    suspend fun info(msg: String)
}
