/*
 * Writes long values as JSON numbers when they fit JavaScript's exact integer range and as strings
 * otherwise, so JavaScript clients do not lose precision.
 */
package com.obvetix.cbt.util;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.annotation.JacksonStdImpl;
import com.fasterxml.jackson.databind.ser.std.NumberSerializers;

import java.io.IOException;

@JacksonStdImpl
public class SafeLongSerializer extends NumberSerializers.Base<Object> {
    /**
     * This is 2^53 - 1, the largest integer a JavaScript number holds exactly.
     */
    private static final Long SAFE_LONG = 9007199254740991L;

    public SafeLongSerializer(Class<?> type) {
        // Declares LONG as the number type and "number" as the schema type for the handled class.
        super(type, JsonParser.NumberType.LONG, "number");
    }

    @Override
    public void serialize(Object value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        // Values beyond +/-SAFE_LONG go out as strings, so 9007199254740993 becomes
        // "9007199254740993". Any value that is not a Long fails this cast.
        if ((Long) value > SAFE_LONG || (Long) value < -SAFE_LONG) {
            gen.writeString(value.toString());
        } else {
            gen.writeNumber((Long) value);
        }
    }
}
