/*
 * Registers SafeLongSerializer for Long on a plain ObjectMapper and checks the cut-off. 2^53−1,
 * the largest integer up to which a JavaScript number holds every integer exactly, stays a JSON
 * number, while 2^53 is written as a quoted string.
 */
package com.obvetix.cbt.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.util.List;

import org.junit.jupiter.api.Test;

class SafeLongSerializerTest {

    @Test
    void longsAboveTwoToThe53MinusOneBecomeStrings() throws Exception {
        ObjectMapper mapper = new ObjectMapper()
            .registerModule(new SimpleModule().addSerializer(Long.class, new SafeLongSerializer(Long.class)));
        assertEquals("[9007199254740991,\"9007199254740992\"]",
            mapper.writeValueAsString(List.of(9007199254740991L, 9007199254740992L)));
    }
}
