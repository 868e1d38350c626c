/*
 * Pins the exact SQL text WhereBuilder makes from Mongo-style condition maps. It covers AND-joined
 * top-level groups, push/pop nesting, $or lists, the $in, $not and $ne operators, field renaming
 * and type coercion, value quoting and null. Each assertion compares the whole string, so any
 * change in spacing or parentheses fails here.
 */
package com.obvetix.cbt.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.RoundingMode;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class WhereBuilderTest {

    @Test
    void conditionsBecomeAWhereClause() {
        // push("qty") opens a group in which each add(operator, value) applies to qty. pop returns
        // to the outer group, which renders it as (qty >= 5 AND qty < 10).
        WhereBuilder where = WhereBuilder.start("status", "OPEN")
            .push("qty").add(WhereBuilder.GTE, 5).add(WhereBuilder.LT, 10).pop()
            .add(WhereBuilder.OR, List.of(Map.of("a", 1), Map.of("b", "x")));
        assertEquals("(status = 'OPEN' AND (qty >= 5 AND qty < 10) AND ((a = 1) OR (b = 'x')))", where.toString());
    }

    @Test
    void operatorsAndValues() {
        assertEquals("((id IN (1,2)))", WhereBuilder.start("id", Map.of("$in", new Object[] {1, 2})).toString());
        assertEquals("((t.id IN (1,2)))", WhereBuilder.start("id", Map.of("$in", List.of(1, 2))).prefix("t").toString());
        // An empty $in list renders as FALSE instead of an empty IN () list.
        assertEquals("((FALSE))", WhereBuilder.start("id", Map.of("$in", List.of())).toString());
        assertEquals("((!((name LIKE 'a%'))))", WhereBuilder.start("name", Map.of("$not", Map.of("$like", "a%"))).toString());
        assertEquals("((a != 1))", WhereBuilder.start("a", Map.of("$ne", 1)).toString());
        // fieldMap renames id to t_id in the output, and fieldTypeMap with String makes the
        // integer 5 come out quoted as '5'.
        assertEquals("(t_id = '5')",
            WhereBuilder.start("id", 5).fieldMap(Map.of("id", "t_id")).fieldTypeMap(Map.of("id", String.class)).toString());
        // Inside string literals, single quotes and backslashes are both doubled. A Date becomes
        // FROM_UNIXTIME of its whole seconds, so 1000000 ms gives 1000.
        assertEquals("(n = 'O''B\\\\' AND d = FROM_UNIXTIME(1000) AND f = 1.5 AND b = true)",
            WhereBuilder.start("n", "O'B\\").add("d", new Date(1000000)).add("f", 1.5).add("b", true).toString());
    }

    @Test
    void nullValueBecomesIsNull() {
        Map<String, Object> document = new HashMap<>();
        document.put("a", null);
        assertEquals("(a IS NULL)", WhereBuilder.start(document).toString());
    }

    @Test
    void otherValuesAreQuotedStrings() {
        UUID id = UUID.fromString("00000000-0000-0000-0000-000000000001");
        assertEquals("(id = '00000000-0000-0000-0000-000000000001' AND m = 'HALF_UP')",
            WhereBuilder.start("id", id).add("m", RoundingMode.HALF_UP).toString());
        // A value that is neither a number, a boolean nor a date is quoted through its string
        // form, also inside an operator map.
        assertEquals("((m != 'HALF_UP') AND n = 1)",
            WhereBuilder.start("m", Map.of("$ne", RoundingMode.HALF_UP)).add("n", 1).toString());
    }

    @Test
    void rootCannotBePopped() {
        assertThrows(IllegalArgumentException.class, () -> WhereBuilder.start().push("a").pop().pop());
    }
}
