/*
 * Creates the program's database tables by calling JdbcTemplate.init once per table with its name,
 * its structure and a boolean flag. A DAO supplies one table and a trace logger supplies two,
 * header and detail. execute runs all of these in a fixed order.
 */
package com.obvetix.cbt.print.client.components

import com.obvetix.cbt.print.client.dao.CloudPrintDao
import com.obvetix.cbt.print.client.dao.DebugDao
import com.obvetix.cbt.print.client.dao.DefaultDao
import com.obvetix.cbt.print.client.dao.IDao
import com.obvetix.cbt.print.client.dao.JasperPrinterConfigDao
import com.obvetix.cbt.print.client.dao.JasperServerConfigDao
import com.obvetix.cbt.print.client.dao.JasperVersionDao
import com.obvetix.cbt.print.client.logger.CloudPrintTraceLogger
import com.obvetix.cbt.print.client.logger.JasperTraceLogger
import com.obvetix.cbt.print.client.logger.TraceLogger
import com.obvetix.cbt.print.client.util.jdbc.JdbcTemplate
import org.apache.logging.log4j.kotlin.Logging

object TableInitialization: Logging{
    private val drop = false

    /**
     * Five DAOs are passed false. DebugDao and both trace loggers are passed true, so four of the
     * logger tables get true.
     */
    fun execute() {
        initDaoTable(DefaultDao)
        initDaoTable(JasperServerConfigDao)
        initDaoTable(JasperPrinterConfigDao)
        initDaoTable(CloudPrintDao)
        initOrDrop(DebugDao)
        initTraceLoggerTable(CloudPrintTraceLogger)
        initTraceLoggerTable(JasperTraceLogger)
        initDaoTable(JasperVersionDao)
    }

    fun initDaoTable(dao: IDao) {
        JdbcTemplate.init(dao.tableName, dao.structure, false)
    }
    fun initOrDrop(dao: IDao) {
        JdbcTemplate.init(dao.tableName, dao.structure, true)
    }

    /**
     * The header table is initialised before the detail table, both with flag true, so each logger
     * makes two init calls.
     */
    fun initTraceLoggerTable(qtl: TraceLogger) {
        JdbcTemplate.init(qtl.headerTable, qtl.headerStructure, true)
        JdbcTemplate.init(qtl.detailTable, qtl.detailStructure, true)
    }

}
