/*
 * Writes LocalDateTime values as JSON strings shaped "yyyy-MM-dd HH:mm:ss" using 24-hour time.
 * Seconds are kept, and anything finer than seconds is dropped.
 */
package com.obvetix.cbt.print.client.util.jackson

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonSerializer
import com.fasterxml.jackson.databind.SerializerProvider

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

class LocalDateTimeSerializer : JsonSerializer<LocalDateTime>() {

    override fun serialize(date: LocalDateTime, jgen: JsonGenerator, provider: SerializerProvider) {
        val formattedDate: String = date.format(formatter)
        jgen.writeString(formattedDate)
    }

    companion object {
        /**
         * DateTimeFormatter is immutable and thread-safe, so one shared formatter needs no
         * locking.
         */
        private val formatter: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
        val INSTANCE = LocalDateTimeSerializer()
    }
}
