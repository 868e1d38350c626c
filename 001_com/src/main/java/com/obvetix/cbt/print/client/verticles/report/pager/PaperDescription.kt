/*
 * Describes a page in centimetres and turns it into a java.awt.print.Paper in points, taking any
 * unset or zero value from a supplied Paper; the printable size is capped at the sheet size.
 */
package com.obvetix.cbt.print.client.verticles.report.pager

import java.awt.print.Paper
import java.math.BigDecimal
import java.math.RoundingMode

class PaperDescription {

    // offset
    var x : Double = 0.0
    var y : Double = 0.0

    // page size
    var paperWidth : Double? = null
    var paperHeight : Double? = null

    // drawn size. This determines the portion of the page that is available for printing.
    var contentWidth : Double? = null
    var contentHeight : Double? = null

    /**
     * Returns the smaller of the content and paper widths, or whichever one is set, and null only
     * when both are null; for example, content 25 and paper 21 give 21.
     */
    private fun drawnWidth() : Double? {
        val c = contentWidth
        val p = paperWidth
        return if (c == null) p else if (p == null) c else Math.min(c, p)
    }

    private fun drawnHeight() : Double? {
        val c = contentHeight
        val p = paperHeight
        return if (c == null) p else if (p == null) c else Math.min(c, p)
    }

    fun paper(op : Paper) : Paper {
        // Null converts to 0.0, so unset values and zero values, including a zero offset, all take
        // op's matching value.
        val x = aOrb(cm2px(x), op.imageableX)
        val y = aOrb(cm2px(y), op.imageableY)
        val paperWidth = aOrb(cm2px(paperWidth), op.width)
        val paperHeight = aOrb(cm2px(paperHeight), op.height)
        val contentWidth = aOrb(cm2px(drawnWidth()), op.imageableWidth)
        val contentHeight = aOrb(cm2px(drawnHeight()), op.imageableHeight)

        val paper = Paper()
        paper.setSize(paperWidth, paperHeight)
        paper.setImageableArea(x, y, contentWidth, contentHeight)

        return paper
    }

    // falls back to b when a is zero
    private fun aOrb(a : Double, b: Double) : Double {
        return if (0.0 == a) b else a
    }

    companion object {
        // points per centimetre
        private val ratio : BigDecimal = BigDecimal.valueOf(72L).divide(BigDecimal(2.54), 6, RoundingMode.HALF_UP)

        private fun cm2px(cm : Double?) : Double {
            if (cm == null) return 0.0
            return BigDecimal.valueOf(cm).multiply(ratio).toDouble()
        }
    }
}
