/*
 * Extends the JasperReports PDF exporter so that text in a font family it cannot resolve is drawn
 * with a system font that has a CJK glyph. setFont lets the parent handle every case it can
 * already resolve. Otherwise it passes the parent a copy of the attributes that names the fallback
 * font, with Identity-H encoding and embedding switched on. fallbackFont is worked out once, on
 * the first setFont call, by scanning the usual font folders of Linux, Windows and macOS.
 */
package com.obvetix.cbt.print.client.util.jasper

import com.lowagie.text.FontFactory
import com.lowagie.text.pdf.BaseFont
import java.awt.font.TextAttribute
import java.io.File
import java.text.AttributedCharacterIterator.Attribute
import java.util.Locale
import net.sf.jasperreports.engine.export.JRPdfExporter
import net.sf.jasperreports.engine.util.JRTextAttribute
import net.sf.jasperreports.export.pdf.FontRecipient

/**
 * 报表字体既不在 JasperReports 字体扩展中、也不是 OpenPDF 能加载的字体时，
 * 改用系统中能显示中文的 TrueType/TTC 字体（Identity-H，嵌入），避免文字丢失或导出失败。
 */
class FontFallbackJRPdfExporter : JRPdfExporter() {

    override fun setFont(attributes: MutableMap<Attribute, Any>, locale: Locale?, setFontLines: Boolean, recipient: FontRecipient) {
        val family = attributes[TextAttribute.FAMILY] as String?
        val fallback = fallbackFont
        // Any one of these keeps the original attributes: no usable system font was found, no
        // family is set, font info is already attached, JasperReports' font extensions know the
        // family for this locale, or OpenPDF has it registered.
        if (fallback == null || family == null || attributes[JRTextAttribute.FONT_INFO] != null
            || fontUtil.getFontInfo(family, locale) != null || FontFactory.isRegistered(family)
        ) {
            return super.setFont(attributes, locale, setFontLines, recipient)
        }
        // The copy is what gets changed, so the caller's map keeps its own font settings.
        val fallbackAttributes = HashMap(attributes)
        fallbackAttributes[JRTextAttribute.PDF_FONT_NAME] = fallback
        fallbackAttributes[JRTextAttribute.PDF_ENCODING] = BaseFont.IDENTITY_H
        fallbackAttributes[JRTextAttribute.IS_PDF_EMBEDDED] = true
        super.setFont(fallbackAttributes, locale, setFontLines, recipient)
    }

    companion object {
        private val home = System.getProperty("user.home")
        private val fontDirs = listOf(
            "/usr/share/fonts", "/usr/local/share/fonts", "$home/.fonts", "$home/.local/share/fonts",
            (System.getenv("WINDIR") ?: "C:/Windows") + "/Fonts", "/Library/Fonts", "/System/Library/Fonts"
        )
        /**
         * Case-insensitive name fragments that only decide which files are tried first, not which
         * files are candidates.
         */
        private val cjkHint = Regex("(?i)cjk|wqy|sim|msyh|hei|song|kai|ming|fallback")

        /** 系统字体中第一个含中文字形的字体，OpenPDF 字体名形式（TTC 取第 0 个） */
        val fallbackFont: String? by lazy {
            // Folders that do not exist are skipped, and walk goes into subfolders. sortedBy below
            // is stable, so hinted files come first and each group keeps its walk order.
            fontDirs.map(::File).filter { it.isDirectory }
                .flatMap { dir -> dir.walk().filter { it.extension.lowercase() in setOf("ttf", "ttc", "otf") }.toList() }
                .sortedBy { if (cjkHint.containsMatchIn(it.name)) 0 else 1 }
                .map { if (it.extension.equals("ttc", true)) "${it.path},0" else it.path }
                .firstOrNull { name ->
                    runCatching {
                        // Each candidate is loaded without embedding or caching, only to test for
                        // the glyph. A load that throws counts as false, so the scan moves on to
                        // the next file.
                        BaseFont.createFont(name, BaseFont.IDENTITY_H, BaseFont.NOT_EMBEDDED, false, null, null).charExists('中'.code)
                    }.getOrDefault(false)
                }
        }
    }
}
