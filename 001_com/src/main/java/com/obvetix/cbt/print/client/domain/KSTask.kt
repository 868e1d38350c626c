/*
 * Extends TaskDs with a starting document number and a total document count, defaulting to 1 and
 * 2.
 */
package com.obvetix.cbt.print.client.domain

class KSTask(preview: Boolean) : TaskDs(preview) {
    /* 快手
     * 起始单号
     */
    var firstDocumentNumber = 1
    //总单数
    var totalDocumentCount = 2
}
