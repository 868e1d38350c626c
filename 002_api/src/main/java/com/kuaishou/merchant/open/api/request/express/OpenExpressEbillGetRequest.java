/*
 * Sends a batch of electronic waybill requests in one call. The caller supplies a list of
 * GetEbillOrderRequest entries, which getKsBusinessParam wraps in a ParamDTO and serializes as
 * JSON under "param", sent by POST to the get path.
 */
package com.kuaishou.merchant.open.api.request.express;

import com.kuaishou.merchant.open.api.AccessTokenKsMerchantRequestSupport;
import com.kuaishou.merchant.open.api.KsMerchantApiException;
import com.kuaishou.merchant.open.api.common.HttpRequestMethod;
import com.kuaishou.merchant.open.api.common.utils.GsonUtils;
import com.kuaishou.merchant.open.api.domain.express.GetEbillOrderRequest;
import com.kuaishou.merchant.open.api.response.express.OpenExpressEbillGetResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *   批量申请电子面单
 */
public class OpenExpressEbillGetRequest extends AccessTokenKsMerchantRequestSupport<OpenExpressEbillGetResponse> {

    /**
     * Holds the caller's list itself, not a copy.
     */
    private List<GetEbillOrderRequest> getEbillOrderRequest;

    public List<GetEbillOrderRequest> getGetEbillOrderRequest() {
        return getEbillOrderRequest;
    }

    /**
     * Stores the reference, so edits the caller makes to the list before getKsBusinessParam runs
     * are what get sent.
     */
    public void setGetEbillOrderRequest(List<GetEbillOrderRequest> getEbillOrderRequest) {
        this.getEbillOrderRequest = getEbillOrderRequest;
    }

    /**
     * No size or content checks: an empty or null list is handed straight to serialization.
     */
    @Override
    public void checkKsBusinessParams() throws KsMerchantApiException {
        
    }

    /**
     * Passes the same list reference into the DTO and serializes it at once, so the JSON reflects
     * the list at this moment.
     */
    @Override
    public Map<String, String> getKsBusinessParam() {
        Map<String, String> udfParams = new HashMap<>();
        ParamDTO paramDTO = new ParamDTO();
        paramDTO.setGetEbillOrderRequest(this.getEbillOrderRequest);

        udfParams.put("param", GsonUtils.toJSON(paramDTO));
        return udfParams;
    }

    public static class ParamDTO {

    /**
     * This field's name becomes the JSON key for the whole batch.
     */
    private List<GetEbillOrderRequest> getEbillOrderRequest;

            public List<GetEbillOrderRequest> getGetEbillOrderRequest() {
            return getEbillOrderRequest;
        }

        public void setGetEbillOrderRequest(List<GetEbillOrderRequest> getEbillOrderRequest) {
            this.getEbillOrderRequest = getEbillOrderRequest;
        }
        
    }

    @Override
    public String getApiMethodName() {
        return "open.express.ebill.get";
    }

    @Override
    public Class<OpenExpressEbillGetResponse> getResponseClass() {
        return OpenExpressEbillGetResponse.class;
    }

    @Override
    public HttpRequestMethod getHttpRequestMethod() {
        // POST carries the whole batch in one call.
        return HttpRequestMethod.POST;
    }

    @Override
    public String getRequestSpecialPath() {
        return "/open/express/ebill/get";
    }
}
