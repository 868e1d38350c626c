/*
 * Holds one shared SnowFlake instance, built with arguments 1 and 0.
 */
package com.obvetix.cbt.print.client.components

import com.obvetix.cbt.print.client.util.coder.SnowFlake

object Generators {
    val snowFlake = SnowFlake(1, 0)
}
