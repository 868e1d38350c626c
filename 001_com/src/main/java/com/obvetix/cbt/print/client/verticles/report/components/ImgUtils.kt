/*
 * Turns image or PDF URLs into PDF bytes and caches each download as a file from
 * FileUtils.tmpFile, named after its URL. The bulk download checks that cache first and fetches
 * only the missing URLs concurrently. Each success is written with saveToPath, converted with
 * toPdfBytes, stored in the caller's map under its URL, and counted in successCounts. toPdfBytes
 * passes PDFs through unchanged and wraps any other image in a one-page PDF sized to the image.
 */
package com.obvetix.cbt.print.client.verticles.report.components

import com.obvetix.cbt.print.client.components.LoggingAround
import com.obvetix.cbt.print.client.components.WebClients
import io.vertx.core.buffer.Buffer
import io.vertx.kotlin.coroutines.await
import java.awt.print.PrinterJob
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.nio.file.Files
import java.nio.file.Path
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger
import javax.imageio.ImageIO
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject

object ImgUtils : LoggingAround {

  val SUPPPORTED = setOf(".jpg", ".jpeg", ".png", ".gif", ".pdf")

  /**
   * Created on the first printJob() call and the same instance is returned afterwards.
   */
  private val printJob by lazy { PrinterJob.getPrinterJob() }

  fun printJob() = printJob

  suspend fun download(
    scope: CoroutineScope,
    urls: Array<String>,
    map: MutableMap<String, ByteArray>,
    successCounts: MutableMap<String, AtomicInteger>
  ) {
    // The predicate has side effects. Cached URLs are converted and counted right away, and
    // uncached URLs lose any old map entry. Only the uncached URLs are kept for download.
    val tmp = urls.filter {
      val f = isExistOrNull(it)
      if (f != null) {
        map[it] = toPdfBytes(f)
        successCounts.getOrPut(it, { AtomicInteger(0) }).incrementAndGet()
      } else {
        map.remove(it)
      }
      f == null
    }.takeIf { it.isNotEmpty() } ?: return
    // Starts one async per missing URL, and all of them are awaited below, so the call returns
    // only after every request has ended. Failures are logged, not thrown, so a failed URL is
    // simply absent from the map. otherwiseEmpty turns a failed request into a null result so
    // await does not throw.
    val jobs = tmp.map { url ->
      scope.async {
        WebClients.noSSLClient.getAbs(url).send().onComplete {
          if (it.succeeded()) {
            val result = it.result()
            val statusCode = result.statusCode()
            if (statusCode in 200..299) {
              try {
                map[url] = toPdfBytes(saveToPath(result.bodyAsBuffer(), url))
                successCounts.getOrPut(url, { AtomicInteger(0) }).incrementAndGet()
              } catch (e: Exception) {
                logger.error("failed download pic from ${it} for error -> ${e.message}")
                logger.error(e)
              }
            } else {
              logger.error("failed download pic from $it for error -> $statusCode ->${result.statusMessage()}")
            }
          } else {
            logger.error("failed download pic from $it for error -> ${it.cause().message}")
            logger.error(it)
          }
        }.onFailure {
          logger.error("failed download pic from ${it} for error -> ${it.message}")
          logger.error(it)
        }.otherwiseEmpty().await()
      }
    }
    jobs.forEach {
      it.await()
    }
  }

  /**
   * Sends the token as X-Auth-token. The body is returned only for a 2xx status; any other status
   * is logged and gives null.
   */
  suspend fun download(code: String, url: String, token: String?): ByteArray? {
    val result = WebClients.noSSLClient.getAbs(url).putHeader("X-Auth-token", token).send().await()
    val statusCode = result.statusCode()
    if (statusCode in 200..299) {
      return result.bodyAsBuffer().bytes
    } else {
      logger.error("code: = ${result.statusCode()} \nfailed download pic from ${url} for error -> ${result.statusMessage()}")
      return null
    }
  }

  fun saveToPath(buffer: Buffer, url: String): Path {
    return saveToPath(buffer.bytes, url)
  }

  /**
   * If a file with the derived name already exists, it is returned and the new bytes are not
   * written.
   */
  fun saveToPath(bytes: ByteArray, url: String): Path {
    val name = urlToName(url)
    val f = FileUtils.tmpFile(name, "")
    if (Files.exists(f)) {
      return f
    }
    /// 直接从内存写入
    Files.createFile(f)
    Files.write(f, bytes)
    return f
  }

  fun isExistOrNull(url: String): Path? {
    val name = urlToName(url)
    val f = FileUtils.tmpFile(name, "")
    if (Files.exists(f)) {
      return f
    }
    return null
  }

  fun urlToName(url: String): String {
    if (url.isEmpty()) return url
    var tmp = url
    ///  简单截断 ? 后面的
    val mark = tmp.lastIndexOf('?')
    if (mark > 0) {
      tmp = tmp.substring(0, mark)
    }

    if (tmp.startsWith("http://")) {
      tmp = tmp.replace("http://", "http.")
    } else if (tmp.startsWith("https://")) {
      tmp = tmp.replace("https://", "https.")
    }
    tmp = tmp.replace(":", "")
    tmp = tmp.replace("/", "_")
    tmp = tmp.replace("\\", "-")
    return tmp
  }

  /**
   * For example, "p.PNG?x" gives ".png". The result keeps its dot, and a name with no dot throws a
   * Throwable.
   */
  fun subSuffix(url: String): String {
    var tmp = url
    val lastQuestionMarkPosition = url.lastIndexOf('?')
    if (lastQuestionMarkPosition > 0) {
      tmp = tmp.substring(0, lastQuestionMarkPosition)
    }
    val lastIndex = tmp.lastIndexOf(".")
    if (lastIndex < 0) throw Throwable("[$url] has no suffix")
    val suffix = tmp.substring(lastIndex, tmp.length)
    if (suffix.isEmpty()) throw Throwable("[$url] illegal suffix")
    return suffix.lowercase(Locale.getDefault())
  }

  fun toBytes(path: Path): ByteArray {
    return Files.readAllBytes(path)
  }

  /**
   * ImageIO decodes the image only to read its pixel width and height. The page is made exactly
   * that many points in size, and the image is drawn at the origin so it fills the page. The
   * finally block closes the document even when conversion fails.
   */
  fun toPdfBytes(path: Path): ByteArray {
    val suffix = subSuffix(path.fileName.toString())
    if (suffix == ".pdf") {
      return toBytes(path)
    }
    val bytes = toBytes(path)
    // 新建一个PDF文档
    val document = PDDocument()
    try {
      // 读取图片
      val image = ImageIO.read(ByteArrayInputStream(bytes))
      // 计算长宽
      val w = image.width
      val h = image.height

      // 增加空白页并且设置指定长宽
      val page = PDPage(PDRectangle(w.toFloat(), h.toFloat()))
      document.addPage(page)

      // 设置图片
      val img = PDImageXObject.createFromByteArray(document, bytes, "")

      // 设置内容填充流
      val contensStream =
        PDPageContentStream(document, page, PDPageContentStream.AppendMode.OVERWRITE, false)
      // 从指定位置开始写入图片
      contensStream.drawImage(img, 0f, 0f)
      // 写入内容并且关闭
      contensStream.close()
      // 保存PDF
      val outPutStream = ByteArrayOutputStream()
      document.save(outPutStream) // 保存文档
      val pdfBytes = outPutStream.toByteArray() // 获取字节数组
      outPutStream.close()
      return pdfBytes
    } finally {
      document.close()
    }
  }

  /**
   * The PDF is saved under the input file name plus ".pdf", so "p.png" is stored as "p.png.pdf".
   */
  fun toPdf(path: Path): Path {
    val suffix = subSuffix(path.fileName.toString())
    if (suffix == ".pdf") {
      return path
    }
    val bytes = toPdfBytes(path)
    return saveToPath(bytes, path.fileName.toString() + ".pdf")
  }

}
