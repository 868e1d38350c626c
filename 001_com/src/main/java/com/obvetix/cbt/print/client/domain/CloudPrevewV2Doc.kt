/*
 * One waybill document within a preview response, with empty defaults throughout.
 */
package com.obvetix.cbt.print.client.domain

class CloudPrevewV2Doc {
    var waybillCode: String? = "";//物流运单号
    var data: String = "";//打印机器文档数据 base64编码(一份面单的base64编码数据)
    var addData: Map<String, Any> = mapOf();//附加数据
    var customData: Map<String, Any> = mapOf();//自定义数据
}
