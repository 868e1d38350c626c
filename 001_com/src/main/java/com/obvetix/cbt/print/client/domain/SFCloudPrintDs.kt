/*
 * Request body for cloud printing, pairing a list of data entries with one printer name.
 */
package com.obvetix.cbt.print.client.domain

/**
 * 顺丰云打印请求参数
 */
class SFCloudPrintDs {
    var data: List<SFCloudDataBean> = emptyList()
    var printer: String = ""
}
