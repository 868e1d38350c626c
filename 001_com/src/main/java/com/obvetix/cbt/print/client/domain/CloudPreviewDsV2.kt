/*
 * Preview payload pairing a document type with its list of documents.
 */
package com.obvetix.cbt.print.client.domain

class CloudPreviewDsV2 {
    var type: String? = "";//文档类型
    var documents: List<CloudPrevewV2Doc> = listOf();

}
