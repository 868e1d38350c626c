/*
 * Holds an image-print request read from a JSON body and turns its string settings into printing
 * types. The scaling, orientation and paper names are looked up in fixed tables, so PDFBox
 * scaling, AWT orientation and a Paper come from plain strings. Unknown names fall back to
 * SCALE_TO_FIT, PORTRAIT and A4.
 */
package com.obvetix.cbt.print.client.verticles.report.dto

import com.obvetix.cbt.print.client.verticles.report.pager.PaperDescription
import com.obvetix.cbt.print.client.verticles.report.pager.Papers
import java.awt.print.PageFormat
import java.awt.print.Paper
import org.apache.pdfbox.printing.Scaling

class ImgReportDto {
    val urls: Array<String>? = arrayOf()
    var copies: Int = 1
    val printer = ""
    var code: String? = ""
    val dpi = 288.0f
    var showPageBorder = false
        private set
    val scaling: String = "SCALE_TO_FIT"
    val paperType: String = "A4"
    val orientation: String = "PORTRAIT"
    val paperDesc = PaperDescription()

    companion object {
        private val paperMapping = mapOf(
            "A4" to Papers.A4,
            "A5" to Papers.A5,
            "A6" to Papers.A6
        )

        private val orientationMapping = mapOf(
            "PORTRAIT" to PageFormat.PORTRAIT,
            "LANDSCAPE" to PageFormat.LANDSCAPE,
            "REVERSE_LANDSCAPE" to PageFormat.REVERSE_LANDSCAPE
        )

        private val scalingMapping = mapOf(
            "SCALE_TO_FIT" to Scaling.SCALE_TO_FIT,
            "SHRINK_TO_FIT" to Scaling.SHRINK_TO_FIT,
            "STRETCH_TO_FIT" to Scaling.STRETCH_TO_FIT,
            "ACTUAL_SIZE" to Scaling.ACTUAL_SIZE
        )
    }

    /**
     * The lookup is case-sensitive, so "shrink_to_fit" is not found and yields SCALE_TO_FIT.
     */
    fun printableScaling() = scalingMapping.getOrDefault(scaling, Scaling.SCALE_TO_FIT)

    fun pageFormatOrientation() = orientationMapping.getOrDefault(orientation, PageFormat.PORTRAIT)

    /**
     * An empty paperType and an unlisted one such as "A3" both end up as Papers.A4, which
     * paperDesc then turns into a Paper.
     */
    fun paper(): Paper = paperMapping.getOrDefault(
        if (paperType.isEmpty()) "A4" else paperType,
        Papers.A4
    ).let {
        paperDesc.paper(it)
    }

}
