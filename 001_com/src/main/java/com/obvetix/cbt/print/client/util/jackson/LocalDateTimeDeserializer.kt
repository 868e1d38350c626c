/*
 * Jackson deserializer that reads a JSON string of the form year-month-day, space,
 * hour:minute:second into a LocalDateTime, using one formatter shared by every instance.
 */
package com.obvetix.cbt.print.client.util.jackson

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

class LocalDateTimeDeserializer : JsonDeserializer<LocalDateTime>() {

    /**
     * Text in any other layout, such as ISO text with a T separator or text without seconds, makes
     * parse throw DateTimeParseException rather than return a value.
     */
    override fun deserialize(parser: JsonParser, context: DeserializationContext): LocalDateTime =
        LocalDateTime.parse(parser.valueAsString, formatter)

    companion object {
        /**
         * Reads the pattern that LocalDateTimeSerializer writes.
         */
        private val formatter: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
        val INSTANCE = LocalDateTimeDeserializer()
    }
}
