/*
 * Asks which delivery routes are reachable, for a batch of QueryRoutingReachableRequest entries in
 * one call. The caller sets the list; getKsBusinessParam wraps it in a ParamDTO, serializes it as
 * JSON under "param", and the overrides send it with POST to the reachable query path. The express
 * company codes that the other requests in this package need are obtained through this query.
 */
package com.kuaishou.merchant.open.api.request.express;

import com.kuaishou.merchant.open.api.AccessTokenKsMerchantRequestSupport;
import com.kuaishou.merchant.open.api.KsMerchantApiException;
import com.kuaishou.merchant.open.api.common.HttpRequestMethod;
import com.kuaishou.merchant.open.api.common.utils.GsonUtils;
import com.kuaishou.merchant.open.api.domain.express.QueryRoutingReachableRequest;
import com.kuaishou.merchant.open.api.response.express.OpenExpressReachableQueryResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OpenExpressReachableQueryRequest extends AccessTokenKsMerchantRequestSupport<OpenExpressReachableQueryResponse> {


    /**
     * Stored as the caller's list reference, not a copy.
     */
    private List<QueryRoutingReachableRequest> reachableRequests;

    public List<QueryRoutingReachableRequest> getReachableRequests() {
        return reachableRequests;
    }

    public void setReachableRequests(List<QueryRoutingReachableRequest> reachableRequests) {
        this.reachableRequests = reachableRequests;
    }

    /**
     * No checks: an empty or null list is serialized and sent as is.
     */
    @Override
    public void checkKsBusinessParams() throws KsMerchantApiException {
        
    }

    /**
     * Shares the list reference with the DTO and serializes it immediately, so the payload
     * reflects the list's contents at this call.
     */
    @Override
    public Map<String, String> getKsBusinessParam() {
        Map<String, String> udfParams = new HashMap<>();
        ParamDTO paramDTO = new ParamDTO();
        paramDTO.setReachableRequests(this.reachableRequests);

        udfParams.put("param", GsonUtils.toJSON(paramDTO));
        return udfParams;
    }

    /**
     * Its single field name becomes the JSON key that wraps the whole batch.
     */
    public static class ParamDTO {

        private List<QueryRoutingReachableRequest> reachableRequests;

                public List<QueryRoutingReachableRequest> getReachableRequests() {
            return reachableRequests;
        }

        public void setReachableRequests(List<QueryRoutingReachableRequest> reachableRequests) {
            this.reachableRequests = reachableRequests;
        }
        
    }

    @Override
    public String getApiMethodName() {
        return "open.express.reachable.query";
    }

    @Override
    public Class<OpenExpressReachableQueryResponse> getResponseClass() {
        return OpenExpressReachableQueryResponse.class;
    }

    @Override
    public HttpRequestMethod getHttpRequestMethod() {
        // POST carries the batch as one JSON body.
        return HttpRequestMethod.POST;
    }

    @Override
    public String getRequestSpecialPath() {
        // Must stay aligned with the method name above, as both identify the reachable query
        // endpoint.
        return "/open/express/reachable/query";
    }
}
