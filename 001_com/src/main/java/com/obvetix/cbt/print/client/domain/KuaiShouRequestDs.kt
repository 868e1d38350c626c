/*
 * Extends a document with a waybill code and an order flag that is true by default.
 */
package com.obvetix.cbt.print.client.domain

class KuaiShouRequestDs(
    docId: String
) :
    DocumentDs(
        docId
    ) {
    var waybillCode = ""

    var ksOrderFlag = true
}
