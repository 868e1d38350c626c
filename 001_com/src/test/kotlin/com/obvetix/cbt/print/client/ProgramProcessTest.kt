/*
 * Starts the program as a separate JVM in the process folder. It reaches the settings server on
 * port 30004 over HTTP and ends the program through its standard input. The single test checks
 * that autoStart saved in one run starts the report server in the next run, which reuses the same
 * working folder.
 */
package com.obvetix.cbt.print.client

import io.vertx.core.json.JsonObject
import java.io.File
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration
import java.util.concurrent.TimeUnit
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

/**
 * The program in its own process (this class does not use PrintClientRun, whose ports it needs).
 */
class ProgramProcessTest {
    /**
     * Deleted and recreated each time the class is instantiated, so the first start in a test has
     * no saved settings or database.
     */
    private val dir = File("process").apply { deleteRecursively(); mkdirs() }
    private val http = HttpClient.newHttpClient()

    /**
     * Uses the running java executable and the test classpath, preferring surefire's property when
     * it is set. All output goes to out.log in the working folder.
     */
    private fun start(): Process = ProcessBuilder(
        ProcessHandle.current().info().command().get(),
        "-cp", System.getProperty("surefire.test.class.path") ?: System.getProperty("java.class.path"),
        "com.obvetix.cbt.print.client.TrayClickMainKt"
    ).directory(dir).redirectErrorStream(true).redirectOutput(File(dir, "out.log")).start()

    /**
     * Returns null on any IOException, such as a refused connection or the 5-second timeout, so
     * waitFor can keep polling.
     */
    private fun settings(path: String, body: String? = null): JsonObject? = try {
        // a request in the first moments of a first start, before the tables exist, is never answered
        val request = HttpRequest.newBuilder(URI("http://localhost:30004/print/client$path")).timeout(Duration.ofSeconds(5))
        // With no body the builder's default GET is sent.
        if (body != null) request.POST(HttpRequest.BodyPublishers.ofString(body)).header("content-type", "application/json")
        JsonObject(http.send(request.build(), HttpResponse.BodyHandlers.ofString()).body())
    } catch (e: java.io.IOException) {
        null
    }

    private fun waitFor(what: String, check: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!check()) {
            // Polls every 200 ms for up to 60 seconds. On timeout the message points to the
            // program's log.
            check(System.currentTimeMillis() < end) { "timed out waiting for $what; see ${File(dir, "out.log").absolutePath}" }
            Thread.sleep(200)
        }
    }

    private fun exitByTray(process: Process) {
        // A newline on the child's standard input is the signal the test uses to make it exit. It
        // must then end within 30 seconds with exit code 0.
        process.outputStream.apply { write('\n'.code); flush() }
        check(process.waitFor(30, TimeUnit.SECONDS)) { "the process did not end" }
        assertEquals(0, process.exitValue())
    }

    @Test
    fun `autoStart saved true brings the report server up on the next start, and 退出 ends the process`() {
        // A fresh folder means the report server is not running after the first start. Saving
        // autoStart true stores it for the next start.
        val first = start()
        waitFor("the settings server") { settings("/getPrintClientConfig") != null }
        assertEquals(false, settings("/reportServerStatus")!!.getBoolean("running"))
        settings("/savePrintClientConfig", """{"autoStart":true,"sslStart":false,"port":30005}""")
        exitByTray(first)

        // The second process runs in the same folder and reads the saved settings, so the report
        // server has to come up with no request.
        val second = start()
        waitFor("the report server to start by itself") { settings("/reportServerStatus")?.getBoolean("running") == true }
        exitByTray(second)
    }
}
