/*
 * Provides shared portrait A4, A5 and A6 sheets sized in points, each with its printable area set
 * to the whole sheet starting at the origin.
 */
package com.obvetix.cbt.print.client.verticles.report.pager

import java.awt.print.Paper

// A4 — 595×842
// A5 — 420×595
// A6 — 297,5×420

object Papers {

    val A4 = Paper().also {
        it.setSize(595.0, 842.0)
        it.setImageableArea(0.0, 0.0, 595.0, 842.0)
    }

    val A5 = Paper().also {
        it.setSize(420.0, 595.0)
        it.setImageableArea(0.0, 0.0, 420.0, 595.0)
    }

    val A6 = Paper().also {
        it.setSize(297.5, 420.0)
        it.setImageableArea(0.0, 0.0, 297.5, 420.0)
    }

}
