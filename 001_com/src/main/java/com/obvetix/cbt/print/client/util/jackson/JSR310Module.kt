/*
 * This Jackson module registers this package's serializers for LocalDateTime and LocalDate and a
 * deserializer for LocalDateTime, so an ObjectMapper handles both types once the module is
 * registered.
 */
package com.obvetix.cbt.print.client.util.jackson

import com.fasterxml.jackson.core.json.PackageVersion
import com.fasterxml.jackson.databind.module.SimpleModule

import java.time.LocalDate
import java.time.LocalDateTime

class JSR310Module : SimpleModule(PackageVersion.VERSION) {

    companion object {
        private const val serialVersionUID = 1L
    }

    init {
        // The shared INSTANCE objects are reused, so registering the module creates no new
        // serializers.
        addSerializer(LocalDateTime::class.java, LocalDateTimeSerializer.INSTANCE)
        addSerializer(LocalDate::class.java, LocalDateSerializer.INSTANCE)

        addDeserializer(LocalDateTime::class.java, LocalDateTimeDeserializer.INSTANCE)
    }
}
