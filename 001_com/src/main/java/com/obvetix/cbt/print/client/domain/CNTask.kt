/*
 * Print task data adding document counts for combined waybill printing.
 */
package com.obvetix.cbt.print.client.domain

class CNTask(preview: Boolean) : TaskDs(preview) {
    var firstDocumentNumber = 1;//第一份快递面单打印文档中的快递面单数（适用于合单打印）
    var totalDocumentCount = 2;//打印文档总数（有几份面单数据） documents
}
