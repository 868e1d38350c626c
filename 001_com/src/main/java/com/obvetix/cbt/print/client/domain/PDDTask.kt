/*
 * Task payload made of document maps and notify types, with a preview flag; previewType is fixed
 * at "image".
 */
package com.obvetix.cbt.print.client.domain

class PDDTask() {

    var documents:List<Map<String,Any>>? = null

    var notifyType:List<String>? = null
    var preview:Boolean = false
    val previewType:String = "image"
    var printer:String = ""

    var taskID:String = ""
}
