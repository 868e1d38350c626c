/*
 * Runs MySqlPagination against an H2 in-memory database in MySQL mode holding ids 1 to 25. It goes
 * once through named parameters and once through positional arguments, then checks the rows, the
 * totals and the argument checks.
 */
package com.obvetix.cbt.jdbc.rest.page;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;

class MySqlPaginationTest {
    static JdbcTemplate jdbc;

    @BeforeAll
    static void database() {
        // With suppressClose set to true, the one connection stays open between calls, so the
        // in-memory database and its table outlive each statement.
        jdbc = new JdbcTemplate(new SingleConnectionDataSource("jdbc:h2:mem:page;MODE=MySQL", true));
        jdbc.execute("create table item (id int primary key)");
        jdbc.execute("insert into item select x from system_range(1, 25)");
    }

    static List<Object> ids(Pagination page) {
        // H2 gives unquoted column names in upper case, hence the key ID.
        return page.getRows().stream().map(r -> r.get("ID")).toList();
    }

    @Test
    void onePageAndItsTotals() {
        // Indexes 5 to 9, counted from 0, give ids 6 to 10. The 12 matching rows make 3 pages of
        // 5, and 5/5+1 makes this page 2.
        MySqlPagination page = new MySqlPagination("select id from item where id <= :max order by id",
            new NamedParameterJdbcTemplate(jdbc), 5, 9, Map.of("max", 12));
        assertEquals(List.of(6, 7, 8, 9, 10), ids(page));
        assertEquals(List.of(12, 3, 2), List.of(page.getTotal(), page.getTotalPages(), page.getCurrentPage()));
    }

    @Test
    void lastPartPageThroughJdbcTemplate() {
        // Indexes 20 to 29 make ten rows a page, but only ids 21 to 25 remain. That gives
        // (25+9)/10 = 3 pages, and 20/10+1 makes this page 3.
        MySqlPagination page = new MySqlPagination("select id from item where id > ? order by id", jdbc, 20, 29,
            new Object[] {0});
        assertEquals(List.of(21, 22, 23, 24, 25), ids(page));
        assertEquals(List.of(25, 3, 3, 10), List.of(page.getTotal(), page.getTotalPages(), page.getCurrentPage(), page.getNumPerPage()));
    }

    @Test
    void missingTemplateOrSql() {
        assertThrows(IllegalArgumentException.class, () -> new MySqlPagination("select 1", (JdbcTemplate) null, 0, 9, null));
        assertThrows(IllegalArgumentException.class, () -> new MySqlPagination("", jdbc, 0, 9, null));
    }
}
