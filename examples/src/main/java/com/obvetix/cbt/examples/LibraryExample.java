/*
 * Runs one call through each module and prints the results. It builds a Kuaishou express e-bill
 * cancel request, turns Mongo-style conditions into a WHERE clause, pages a query that uses that
 * clause on an in-memory H2 database in MySQL mode, writes longs past the JavaScript safe-integer
 * limit, and prints each module's VersionOf annotation. The WHERE text from the second step is
 * spliced straight into the third step's SQL.
 */
package com.obvetix.cbt.examples;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.kuaishou.merchant.open.api.request.express.OpenExpressEbillCancelRequest;
import com.obvetix.cbt.ais.VersionOfCbtAis;
import com.obvetix.cbt.core.VersionOfCbtCore;
import com.obvetix.cbt.events.VersionOfCbtEvents;
import com.obvetix.cbt.jdbc.rest.page.MySqlPagination;
import com.obvetix.cbt.message.VersionOfCbtMessage;
import com.obvetix.cbt.meta.VersionOf;
import com.obvetix.cbt.meta.VersionOfCbtMeta;
import com.obvetix.cbt.mongo.VersionOfCbtMongo;
import com.obvetix.cbt.reactor.VersionOfCbtReactor;
import com.obvetix.cbt.service.WhereBuilder;
import com.obvetix.cbt.swagger.VersionOfCbtSwagger;
import com.obvetix.cbt.util.SafeLongSerializer;

import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;

/**
 * Uses the library modules as a caller would and prints what each gives back.
 */
public class LibraryExample {

    public static void main(String[] args) throws Exception {
        // Kuaishou express API: a request names its call and carries its business params as JSON
        OpenExpressEbillCancelRequest cancel = new OpenExpressEbillCancelRequest();
        cancel.setExpressCompanyCode("SF");
        cancel.setWaybillCode("SF1234567890");
        System.out.println("kuaishou request: " + cancel.getApiMethodName() + " " + cancel.getHttpRequestMethod() + " "
            + cancel.getRequestSpecialPath() + " -> " + cancel.getResponseClass().getSimpleName());
        System.out.println("  params: " + cancel.getKsBusinessParam());

        // WhereBuilder: Mongo-style conditions to an SQL WHERE clause
        String where = WhereBuilder.start("qty", Map.of(WhereBuilder.GTE, 2))
            .add("name", Map.of(WhereBuilder.IN, List.of("pen", "ink", "pad", "cap"))).toString();
        System.out.println("where: " + where);

        // MySqlPagination: the second page, two rows a page (rows 2..3 from 0), of that query on an in-memory database
        JdbcTemplate jdbc = new JdbcTemplate(new SingleConnectionDataSource("jdbc:h2:mem:example;MODE=MySQL", true));
        jdbc.execute("create table item (id int primary key, name varchar(20), qty int)");
        String[] names = {"pen", "ink", "pad", "cap", "box"};
        // Row i+1 gets qty i+1. So qty >= 2 drops only pen and the IN list drops box, leaving ink,
        // pad and cap: 3 matching rows.
        for (int i = 0; i < names.length; i++) {
            jdbc.update("insert into item values (?, ?, ?)", i + 1, names[i], i + 1);
        }
        // Indexes 2 to 3 make two rows a page. Of the 3 matches only cap, at index 2, falls on
        // this page, which prints as page 2/2+1 = 2 of (3+1)/2 = 2.
        MySqlPagination page = new MySqlPagination("select id, name, qty from item where " + where + " order by id",
            jdbc, 2, 3, new Object[0]);
        System.out.println("page " + page.getCurrentPage() + " of " + page.getTotalPages() + " (" + page.getTotal()
            + " rows): " + page.getRows());

        // SafeLongSerializer: longs above 2^53-1 go out as strings
        ObjectMapper mapper = new ObjectMapper()
            .registerModule(new SimpleModule().addSerializer(Long.class, new SafeLongSerializer(Long.class)));
        // 2^53+1 cannot be held exactly by a double, so it is written as a quoted string, while
        // 2^53−1 stays a number.
        System.out.println("json: " + mapper.writeValueAsString(List.of(9007199254740991L, 9007199254740993L)));

        // VersionOf: each module's name, version and build time, read at run time
        for (Class<?> module : List.of(VersionOfCbtCore.class, VersionOfCbtAis.class, VersionOfCbtEvents.class,
            VersionOfCbtMessage.class, VersionOfCbtMeta.class, VersionOfCbtMongo.class, VersionOfCbtReactor.class,
            VersionOfCbtSwagger.class)) {
            // Every listed class must carry VersionOf. getAnnotation gives null otherwise, and
            // v.name() would then throw a NullPointerException.
            VersionOf v = module.getAnnotation(VersionOf.class);
            System.out.println("module " + v.name() + " " + v.version() + " built " + v.datetime());
        }
    }
}
