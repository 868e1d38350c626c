/*
 * Holds the request host and two waybill settings, which validate checks before they are used.
 */
package com.obvetix.cbt.print.client.domain

class SystemAddressConfig{
    lateinit var host: String//系统请求地址
    lateinit var customerID: String//电子面单 月结编码
    lateinit var warehouseCode: String//电子面单 发货人名称

    /**
     * Reading a lateinit field that was never set throws instead of returning false, so all three
     * must be assigned before this call.
     */
    fun validate(): Boolean{
        return host.isNotBlank()
                && customerID.isNotBlank()
                && warehouseCode.isNotBlank()
    }
}
