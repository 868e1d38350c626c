package com.obvetix.cbt.print.client.domain.jd

class JDParams {
    /**
     * JDRequestDs._printer() overwrites this when it sets the request's printer.
     */
    var printName: String? = null // 打印机名称 获取本地打印机列表返回参数值
    var offsetTop: Int? = null // 打印格式偏移垂直
    var offsetLeft: Int? = null // 打印格式偏移水平
    var tempUrl: String? = null // 模板的 URL地址 为空可用自定义
    var customTempUrl: String? = null // 自定义模板的 URL地址 为空不可用自定义 和 URL 同时为空则打印不生效
    var printData: MutableList<Any> = ArrayList() // 长度 >= 1 这个值传指定的参数
    var customData: MutableList<Map<String, Any>> = ArrayList() // 长度 >= 1 和 customTempUrl 的对应，只能二选一
    var addData: Map<String, Any> = emptyMap() // 打印的自定义内容可为空
}
