/*
 * Writes LocalDate values as JSON strings in ISO date form, for example 2000-01-02; JSR310Module
 * registers it through the shared INSTANCE.
 */
package com.obvetix.cbt.print.client.util.jackson

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonSerializer
import com.fasterxml.jackson.databind.SerializerProvider

import java.time.LocalDate
import java.time.format.DateTimeFormatter

class LocalDateSerializer : JsonSerializer<LocalDate>() {

    override fun serialize(date: LocalDate, jgen: JsonGenerator, provider: SerializerProvider) {
        val formattedDate: String = date.format(DateTimeFormatter.ISO_DATE)
        jgen.writeString(formattedDate)
    }

    companion object {
        /**
         * The class holds no state, so a single instance can serve every mapper.
         */
        val INSTANCE = LocalDateSerializer()
    }
}
