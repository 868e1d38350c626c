/*
 * Wraps a block in begin and end info logs and returns its result; if the block throws, no end
 * line is logged.
 */
package com.obvetix.cbt.print.client.components

import org.apache.logging.log4j.kotlin.Logging

interface LoggingAround : Logging {
    fun <T> logInfo(msg: String, body: () -> T): T {
        logger.info("$msg ___ beg")
        val t = body()
        logger.info("$msg ___ end")
        return t
    }
}
