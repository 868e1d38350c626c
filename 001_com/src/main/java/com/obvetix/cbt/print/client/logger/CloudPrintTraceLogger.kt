/*
 * Singleton TraceLogger that supplies the table names and the column definitions for the
 * cloud-print log header and detail tables.
 */
package com.obvetix.cbt.print.client.logger

object CloudPrintTraceLogger: TraceLogger {
    override val headerTable: String // 头表的数据库表名称
        get() = "cloud_print_log_header"

    override val detailTable: String // 详情表的数据库表名称
        get() = "cloud_print_log_detail"

    /**
     * This is raw SQL column text without CREATE TABLE or parentheses; its begAt, endAt and status
     * columns match the keys that ITracer's init and end write.
     */
    override val headerStructure: String // 头表的数据结构
        get() = """
        "id" integer NOT NULL PRIMARY KEY,
        "type" text DEFAULT "",
        "taskID" text DEFAULT "",
        "filePath" text DEFAULT "",
        "printer" text DEFAULT "",
        "description" text DEFAULT "",
        "status" text DEFAULT "",
        "begAt" datetime DEFAULT NULL,
        "endAt" datetime DEFAULT NULL
    """
}
