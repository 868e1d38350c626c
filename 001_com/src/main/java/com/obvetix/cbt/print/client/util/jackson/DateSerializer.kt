/*
 * Writes java.util.Date values to JSON as "yyyy-MM-dd HH:mm:ss" strings, using one formatter
 * shared by all instances.
 */
package com.obvetix.cbt.print.client.util.jackson

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonSerializer
import com.fasterxml.jackson.databind.SerializerProvider

import java.text.SimpleDateFormat
import java.time.format.DateTimeFormatter
import java.util.Date

class DateSerializer() : JsonSerializer<Date>() {
    companion object {
        private val dateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    }
    val timeFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd hh:mm:ss")

    override fun serialize(date: Date?, jgen: JsonGenerator, provider: SerializerProvider) {
        // SimpleDateFormat keeps mutable state and the companion instance is shared, so formatting
        // happens under its lock.
        val formattedDate = synchronized(dateFormat) { dateFormat.format(date) }
        jgen.writeString(formattedDate)
    }
}
