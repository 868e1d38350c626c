package com.obvetix.cbt.print.client.util.jdbc

import io.vertx.core.Vertx
import io.vertx.core.json.JsonObject
import io.vertx.ext.jdbc.JDBCClient
import io.vertx.ext.jdbc.impl.actions.SQLValueProvider
import io.vertx.ext.jdbc.spi.impl.JDBCDecoderImpl
import io.vertx.jdbcclient.impl.actions.JDBCColumnDescriptor
import io.vertx.jdbcclient.JDBCConnectOptions
import io.vertx.jdbcclient.JDBCPool
import io.vertx.sqlclient.PoolOptions

/**
 * Sqlite database connection config utils.
 */

object Sqlite {

    /**
     * create connect.
     *
     * @param vertx  vertx instance
     * @param dbPath database file path
     */
    fun configClient(vertx: Vertx, dbPath: String): JDBCClient {
        // The URL is "jdbc:sqlite:" plus dbPath, e.g. "print.db" gives "jdbc:sqlite:print.db",
        // relative to the working directory.
        return JDBCClient.create(
            vertx, JsonObject()
                .put("jdbcUrl", "jdbc:sqlite:$dbPath")
                .put("driverClassName", "org.sqlite.JDBC")

        )
    }

    /**
     * create connect pool
     *
     * @param vertx    vertx instance
     * @param dbPath   database file path
     * @param poolSize pool connections size, default 1
     * @return a connect pool instance
     */
    fun configPool(
        vertx: Vertx,
        dbPath: String,
        poolSize: Int = 1,
        readOnly: Boolean = false
    ): JDBCPool {
        val dataSourceConfig = JsonObject()
            .put("provider_class", "io.vertx.ext.jdbc.spi.impl.HikariCPDataSourceProvider")
            .put("jdbcUrl", "jdbc:sqlite:$dbPath")
            .put("driverClassName", "org.sqlite.JDBC")
            .put("maximumPoolSize", poolSize)
            .put("connectionTestQuery", "select 1")
            .put("maxLifetime", 60000)
            .put("idleTimeout", 45000)
            .put("readOnly", readOnly)

        // With the default size of 1, every statement goes through one connection to the database
        // file, so writes run one at a time. Pools of one name share one data source, sized by the
        // first to connect, so each size gets its own name.
        return JDBCPool.pool(
            vertx,
            JDBCConnectOptions().setJdbcUrl("jdbc:sqlite:$dbPath"),
            PoolOptions().setMaxSize(poolSize).setName("$dbPath-$poolSize")
        )

    }

    /**
     * #{tableName} is a named parameter for a SQL template. The result is 1 when the table exists
     * and 0 otherwise, matched case-sensitively by "=".
     */
    fun tableExistsSQL(): String {
        return "SELECT COUNT(*) FROM sqlite_master where type = 'table' and name = #{tableName}"
    }
}

/**
 * sqlite-jdbc reports "datetime" columns as DATE and reads them back as a date only (or fails on
 * the time part); the program writes them as ISO date-time text and reads that text (TraceLogger),
 * so they are read as the text stored. Loaded through META-INF/services.
 */
class SqliteDecoder : JDBCDecoderImpl() {
    override fun decodeDateTime(valueProvider: SQLValueProvider, descriptor: JDBCColumnDescriptor): Any? =
        valueProvider.apply(String::class.java)
}
