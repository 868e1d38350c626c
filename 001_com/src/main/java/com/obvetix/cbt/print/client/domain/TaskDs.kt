/*
 * Open base for a print task that carries the target printer, preview settings and a growable list
 * of documents.
 */
package com.obvetix.cbt.print.client.domain

import com.obvetix.cbt.print.client.components.Generators

open class TaskDs(preview: Boolean) {
    /**
     * The constructor's preview flag only feeds id generation. The preview property below starts
     * null and must be set on its own.
     */
    val taskID = Generators.snowFlake.nextId(preview)
    var preview: Boolean? = null
    var printer: String? = null
    var previewType: String? = null
    var documents: MutableList<DocumentDs> = ArrayList()
}
