/*
 * One report entry: code and type must be set before they are read, file defaults to empty and
 * version to zero.
 */
package com.obvetix.cbt.print.client.domain

class ReportResponseItem {
    lateinit var code:String
    lateinit var type:String
    var file = ""
    var version = 0
}
