/*
 * Checks each express request class against a table of its API method name, HTTP method and the
 * JSON it sends. For each row it runs checkKsBusinessParams and derives the path by turning the
 * dots of the name into slashes. It expects the response class to be named after the request with
 * Request replaced by Response. It expects the business parameters as a single param entry holding
 * the fields as JSON.
 */
package com.kuaishou.merchant.open.api.request.express;

import static com.kuaishou.merchant.open.api.common.HttpRequestMethod.GET;
import static com.kuaishou.merchant.open.api.common.HttpRequestMethod.POST;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.kuaishou.merchant.open.api.AccessTokenKsMerchantRequestSupport;
import com.kuaishou.merchant.open.api.domain.express.QueryRoutingReachableRequest;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ExpressRequestsTest {

    @Test
    void eachRequestGivesItsCallAndItsFieldsAsJson() throws Exception {
        OpenExpressEbillCancelRequest cancel = new OpenExpressEbillCancelRequest();
        cancel.setExpressCompanyCode("SF");
        cancel.setWaybillCode("SF001");
        OpenExpressCustomTempateListQueryRequest templates = new OpenExpressCustomTempateListQueryRequest();
        templates.setType(0);
        QueryRoutingReachableRequest query = new QueryRoutingReachableRequest();
        query.setRequestId("r1");
        OpenExpressReachableQueryRequest reachable = new OpenExpressReachableQueryRequest();
        reachable.setReachableRequests(List.of(query));
        // Each row holds the request, method name, HTTP method and expected JSON; requests left
        // unset serialize as {}.
        Object[][] cases = {
            {templates, "open.express.custom.tempate.list.query", GET, "{\"type\":0}"},
            {new OpenExpressEbillAppendRequest(), "open.express.ebill.append", POST, "{}"},
            {cancel, "open.express.ebill.cancel", GET, "{\"expressCompanyCode\":\"SF\",\"waybillCode\":\"SF001\"}"},
            {new OpenExpressEbillGetRequest(), "open.express.ebill.get", POST, "{}"},
            {new OpenExpressEbillUpdateRequest(), "open.express.ebill.update", POST, "{}"},
            {new OpenExpressPrinterElementQueryRequest(), "open.express.printer.element.query", GET, "{}"},
            {reachable, "open.express.reachable.query", POST, "{\"reachableRequests\":[{\"requestId\":\"r1\"}]}"},
        };
        for (Object[] c : cases) {
            AccessTokenKsMerchantRequestSupport<?> request = (AccessTokenKsMerchantRequestSupport<?>) c[0];
            // Called before the getters; the test fails with its exception if it rejects any
            // request.
            request.checkKsBusinessParams();
            assertEquals(c[1], request.getApiMethodName());
            // For example, open.express.ebill.cancel gives /open/express/ebill/cancel.
            assertEquals("/" + ((String) c[1]).replace('.', '/'), request.getRequestSpecialPath());
            // The method name is the assertion message, naming the failing row.
            assertEquals(c[2], request.getHttpRequestMethod(), (String) c[1]);
            assertEquals(request.getClass().getSimpleName().replace("Request", "Response"),
                request.getResponseClass().getSimpleName());
            // Unset fields are left out, so the template query gives {"type":0} and a filled list
            // nests its objects.
            assertEquals(Map.of("param", c[3]), request.getKsBusinessParam());
        }
    }
}
