/*
 * Response shape with a code, a message and a list of report items; all three are lateinit.
 */
package com.obvetix.cbt.print.client.domain

class ReportListResponse {
    lateinit var code: String
    lateinit var msg:String
    lateinit var data:List<ReportResponseItem>
}
