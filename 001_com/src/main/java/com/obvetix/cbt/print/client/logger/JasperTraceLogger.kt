/*
 * Binds the shared trace-log queries and cleanup to the jasper header and detail tables.
 */
package com.obvetix.cbt.print.client.logger

/**
 * 追踪日志
 */
object JasperTraceLogger : TraceLogger {

    override val headerTable: String = "jasper_log_header"

    override val detailTable: String = "jasper_log_detail"

    /**
     * Column definitions only, with no CREATE TABLE around them; begAt and endAt default to NULL,
     * which resultFormat leaves unparsed.
     */
    override val headerStructure: String = """
        "id" integer NOT NULL PRIMARY KEY,
        "type" text DEFAULT "",
        "reportName" text DEFAULT "",
        "filePath" text DEFAULT "",
        "printer" text DEFAULT "",
        "description" text DEFAULT "",
        "status" text DEFAULT "",
        "begAt" datetime DEFAULT NULL,
        "endAt" datetime DEFAULT NULL
    """

}
