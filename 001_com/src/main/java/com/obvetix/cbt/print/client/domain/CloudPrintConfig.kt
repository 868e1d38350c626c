/*
 * Holds the preview timeout, the client list and a maximum value.
 */
package com.obvetix.cbt.print.client.domain

/**
 * 打印配置实体类
 */
class CloudPrintConfig {
    var previewTimeout = 30;
    var printClients: MutableList<CloudPrintClientConfig> = mutableListOf();
    var maxValue: Int = 50;
}
