/*
 * Declares what a cloud preview result must expose: preview URL, status, request and task IDs, and
 * a success check; only notifyResult has a default.
 */
package com.obvetix.cbt.print.client.domain

interface ICloudPreviewRequireDs {

    /**
     * 是否通知结果，默认为 true
     */
    fun notifyResult() = true

    /**
     * 获取预览输出结果地址
     */
    fun previewURL():String

    /**
     * 获取状态标识
     */
    fun status():String

    /**
     * 获取请求标识
     */
    fun requestID():String

    /**
     * 获取任务标识
     */
    fun taskID():String

    /**
     * 检查返回结果是否成功
     */
    fun checkSuccess():Boolean
}
