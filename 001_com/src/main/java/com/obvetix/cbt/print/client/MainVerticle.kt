/*
 * Sets up and runs the print client's main verticle. startProcess builds the shared infrastructure
 * in a fixed order: a marker file, the tray and HTTP server verticles, two SQLite pools on one
 * file, table setup and consumers, two web clients, and the process-wide Jackson mapper. It then
 * starts a background clean and listens on the event bus for report reload requests. Those
 * requests are matched against StaticCache.eventCache, and stopProcess closes both pools held in
 * JdbcTemplate.
 */
package com.obvetix.cbt.print.client

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.SerializationFeature
import com.obvetix.cbt.print.client.components.Cleaner
import com.obvetix.cbt.print.client.components.ConsumersInitialization
import com.obvetix.cbt.print.client.components.LoggingCoroutineVerticle
import com.obvetix.cbt.print.client.components.StaticCache
import com.obvetix.cbt.print.client.components.TableInitialization
import com.obvetix.cbt.print.client.components.WebClients
import com.obvetix.cbt.print.client.dao.JasperPrinterConfigDao
import com.obvetix.cbt.print.client.domain.JasperPrinterConfig
import com.obvetix.cbt.print.client.util.jackson.JSR310Module
import com.obvetix.cbt.print.client.util.jdbc.JdbcTemplate
import com.obvetix.cbt.print.client.util.jdbc.Sqlite
import com.obvetix.cbt.print.client.verticles.HttpServerVerticle
import com.obvetix.cbt.print.client.verticles.TrayVerticle
import io.vertx.core.DeploymentOptions
import io.vertx.core.eventbus.Message
import io.vertx.core.json.jackson.DatabindCodec
import io.vertx.ext.web.client.WebClient
import io.vertx.ext.web.client.WebClientOptions
import java.io.File
import java.text.SimpleDateFormat
import kotlinx.coroutines.launch

class MainVerticle : LoggingCoroutineVerticle() {

    companion object {
        val DB_NAME = "pdb.db"
        val FLAG_NAME = "(｡ớ₃ờ)ھ.f"
    }

    override val verticleName: String
        get() = "Print Client"

    /**
     * The tray and HTTP deployments are not awaited, so they may finish after the later steps.
     * Cleaner.clean runs in its own coroutine so startup does not wait for it, and the reload
     * consumer is registered last.
     */
    override suspend fun startProcess() {
        makeFlag()
        initTray()
        vertx.deployVerticle(HttpServerVerticle())
        initJdbc()
        initTable()
        initWebClient()
        initJacksonMapper()
        launch { Cleaner.clean() }

        val eventBus = vertx.eventBus()
        eventBus.consumer<String>("jasperReportFileReload", ::reloadJasperReportFiles)
    }

    // Creates a marker file in the working directory if it is not there yet
    private fun makeFlag() {
        // File("").absolutePath resolves to the process working directory, so the marker is placed
        // wherever the client was launched from.
        val f = File(File("").absolutePath + File.separator + FLAG_NAME)
        if (f.exists()) return
        f.createNewFile()
    }

    private fun initTray() {
        // Deploying as a worker keeps the tray verticle's blocking work off the event loop.
        vertx.deployVerticle(TrayVerticle(), DeploymentOptions().apply { isWorker = true })
            .onFailure { throw it }
    }

    private fun initJdbc() = logInfo("Jdbc Initialization") {
        // Both pools open the same DB_NAME file, so reads and writes reach one database through
        // separate pools, sized 1 for writes and 10 for reads.
        JdbcTemplate.writePool = Sqlite.configPool(vertx, DB_NAME, 1)
        JdbcTemplate.readPool  = Sqlite.configPool(vertx, DB_NAME, 10)

    }

    private fun initTable() = logInfo("init table") {
        TableInitialization.execute()
        ConsumersInitialization(vertx).execute()
    }

    private fun initWebClient() = logInfo("init web client") {
        // With keep-alive off, each request opens a fresh connection instead of reusing one.
        val webClientOptions = WebClientOptions().apply { isKeepAlive = false }
        WebClients.client = WebClient.create(vertx, webClientOptions)

        // Client that always connects over TLS
        val noSSLWebClientOptions = WebClientOptions().apply {
            isTrustAll = false
            isKeepAlive = false
            isSsl = true
            isVerifyHost = true
        }
        WebClients.noSSLClient = WebClient.create(vertx, noSSLWebClientOptions)
    }

    private fun initJacksonMapper() {
        // This changes Vert.x's shared DatabindCodec mapper, so these settings apply to every JSON
        // encode and decode that goes through it in the process.
        DatabindCodec.mapper().apply {
            registerModule(JSR310Module())
            dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            configure(DeserializationFeature.FAIL_ON_IGNORED_PROPERTIES, false)
            configure(DeserializationFeature.FAIL_ON_TRAILING_TOKENS, false)
            configure(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS, true)
            configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true)
            configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true)
            configure(JsonParser.Feature.IGNORE_UNDEFINED, true)
            configure(JsonParser.Feature.ALLOW_BACKSLASH_ESCAPING_ANY_CHARACTER, true)
            // With this off, BigDecimal values may be written in exponent form, for example 1E+3
            // rather than 1000.
            configure(JsonGenerator.Feature.WRITE_BIGDECIMAL_AS_PLAIN, false)
            // Null properties are left out of serialized JSON.
            setSerializationInclusion(JsonInclude.Include.NON_NULL)
            disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
        }
    }

    fun reloadJasperReportFiles(message: Message<String>) {
        val eventId = message.body()

        // If the id is not cached, nothing is synced and no reply is sent.
        if(StaticCache.eventCache.containsKey(eventId)) {

            // remove both reads and evicts the entry, so a repeated message with the same id finds
            // nothing.
            val configs = StaticCache.eventCache.remove(eventId) as List<JasperPrinterConfig>
            JasperPrinterConfigDao.syncJasperPrinterConfig(configs) {
                // The reply is sent only once syncJasperPrinterConfig calls back, so the sender
                // hears nothing until then.
                message.reply("")
            }
        }
    }

    override suspend fun stopProcess() {
        // Both pools are closed on stop.
        JdbcTemplate.writePool.close()
        JdbcTemplate.readPool.close()
    }
}
