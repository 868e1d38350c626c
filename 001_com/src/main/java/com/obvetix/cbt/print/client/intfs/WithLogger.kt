/*
 * Gives implementers a LoggerWrapper backed by an slf4j logger named after the implementing class.
 */
package com.obvetix.cbt.print.client.intfs

import com.obvetix.cbt.print.client.components.LoggerWrapper
import org.slf4j.LoggerFactory

/**
 * 提供 slf4j Logger 接口
 * @see LoggerFactory
 */
interface WithLogger {
    /**
     * The getter has no backing field, so each access builds a new wrapper and looks the logger up
     * again.
     */
    val logger: LoggerWrapper
        get() = object : LoggerWrapper {
            private val logger = LoggerFactory.getLogger(this@WithLogger.javaClass)

            override suspend fun info(msg: String) {
                logger.info(msg)
            }
        }
}
