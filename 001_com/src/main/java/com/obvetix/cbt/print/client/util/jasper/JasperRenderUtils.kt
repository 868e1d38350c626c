/*
 * Percent-escapes selected characters in a URL string while copying every other character
 * unchanged, so separators such as ?, & and = keep their meaning.
 */
package com.obvetix.cbt.print.client.util.jasper

import java.net.URLEncoder

object JasperRenderUtils {
    private const val lowInt = 19968
    private const val hightInt = 40869
    /**
     * @param urlStr
     * 需要转换的地址
     * @return 转换后的地址
     * 将url中的中文进行编码转换
     *  http://localhost:8080/index.jsp?name="me"&password = "我就试试你"
     */
    fun encodeChineseUrl(urlStr: String): String {
        var charInt = 0
        val sb = StringBuffer()
        val cs = urlStr.toCharArray()
        for (c in cs) {
            charInt = c.code
            // 中文范围 19968-40869
            if (charInt in lowInt..hightInt) {
                sb.append(URLEncoder.encode(c.toString(), "UTF-8"))
            } else {
                sb.append(c)
            }
        }
        return sb.toString()
    }
}
