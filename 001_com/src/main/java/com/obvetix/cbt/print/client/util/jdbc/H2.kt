package com.obvetix.cbt.print.client.util.jdbc

import io.vertx.core.Vertx
import io.vertx.core.json.JsonObject
import io.vertx.ext.jdbc.JDBCClient
import io.vertx.jdbcclient.JDBCConnectOptions
import io.vertx.jdbcclient.JDBCPool
import io.vertx.sqlclient.PoolOptions

/**
 * Each call builds a new client or pool; nothing is cached here.
 */
object H2 {

    /**
     * create connect.
     *
     * @param vertx  vertx instance
     * @param dbPath database file path
     */
    fun configClient(vertx: Vertx, dbPath: String): JDBCClient {
        // The URL is "jdbc:h2:" plus dbPath as given, e.g. "./data/print" gives
        // "jdbc:h2:./data/print".
        return JDBCClient.create(
            vertx, JsonObject()
                .put("jdbcUrl", "jdbc:h2:$dbPath")
                .put("driverClassName", "org.h2.Driver")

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
        // With the default size of 1, all queries through this pool share one connection and run
        // one after another.
        return JDBCPool.pool(
            vertx,
            JDBCConnectOptions().setJdbcUrl("jdbc:h2:$dbPath"),
            PoolOptions().setMaxSize(poolSize)
        )
    }

    fun tableExistsSQL(): String {
        return "SELECT COUNT(*) FROM sqlite_master where type = 'table' and name = #{tableName}"
    }
}
