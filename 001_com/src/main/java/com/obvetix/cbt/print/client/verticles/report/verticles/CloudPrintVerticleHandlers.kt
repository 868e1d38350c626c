/*
 * Supplies an empty handler map whose iteration follows insertion order.
 */
package com.obvetix.cbt.print.client.verticles.report.verticles

import java.util.LinkedHashMap

internal object CloudPrintVerticleHandlers : () -> Map<String, CloudPrintVerticle._Handler> {
    /**
     * Each call returns a new map, so callers never share handler state.
     */
    override fun invoke(): Map<String, CloudPrintVerticle._Handler> = LinkedHashMap()
}
