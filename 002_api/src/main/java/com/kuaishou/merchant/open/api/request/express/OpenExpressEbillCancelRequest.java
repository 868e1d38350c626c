/*
 * Describes a cancel call for one electronic waybill, identified by its waybill code together with
 * the express company code. The two fields are copied into a ParamDTO, serialized to JSON under
 * the key "param", and sent with GET to the cancel path given by the overrides.
 */
package com.kuaishou.merchant.open.api.request.express;

import com.kuaishou.merchant.open.api.AccessTokenKsMerchantRequestSupport;
import com.kuaishou.merchant.open.api.KsMerchantApiException;
import com.kuaishou.merchant.open.api.common.HttpRequestMethod;
import com.kuaishou.merchant.open.api.common.utils.GsonUtils;
import com.kuaishou.merchant.open.api.response.express.OpenExpressEbillCancelResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * One instance cancels one waybill; to cancel several, build a request per waybill code.
 */
public class OpenExpressEbillCancelRequest extends AccessTokenKsMerchantRequestSupport<OpenExpressEbillCancelResponse> {

    /**
     * 物流公司编码，可通过「查询可达网点」获取
     */
    private String expressCompanyCode;
    /**
     * 电子面单编号
     */
    private String waybillCode;

    /**
     * 物流公司编码，可通过「查询可达网点」获取
     */
    public String getExpressCompanyCode() {
        return expressCompanyCode;
    }

    /**
     * 物流公司编码，可通过「查询可达网点」获取
     */
    public void setExpressCompanyCode(String expressCompanyCode) {
        this.expressCompanyCode = expressCompanyCode;
    }
    /**
     * 电子面单编号
     */
    public String getWaybillCode() {
        return waybillCode;
    }

    /**
     * 电子面单编号
     */
    public void setWaybillCode(String waybillCode) {
        this.waybillCode = waybillCode;
    }

    /**
     * No checks are done, so a null waybillCode or expressCompanyCode is passed through for the
     * server to reject.
     */
    @Override
    public void checkKsBusinessParams() throws KsMerchantApiException {
        
    }

    /**
     * Builds a new single-entry map from the current field values on every call.
     */
    @Override
    public Map<String, String> getKsBusinessParam() {
        Map<String, String> udfParams = new HashMap<>();
        ParamDTO paramDTO = new ParamDTO();
        paramDTO.setExpressCompanyCode(this.expressCompanyCode);
        paramDTO.setWaybillCode(this.waybillCode);

        udfParams.put("param", GsonUtils.toJSON(paramDTO));
        return udfParams;
    }

    /**
     * Carries only the company code and waybill code, so the JSON contains just these two keys.
     */
    public static class ParamDTO {
        /**
        * 物流公司编码，可通过「查询可达网点」获取
        */
        private String expressCompanyCode;
        /**
        * 电子面单编号
        */
        private String waybillCode;

            /**
        * 物流公司编码，可通过「查询可达网点」获取
        */
        public String getExpressCompanyCode() {
            return expressCompanyCode;
        }

        /**
        * 物流公司编码，可通过「查询可达网点」获取
        */
        public void setExpressCompanyCode(String expressCompanyCode) {
            this.expressCompanyCode = expressCompanyCode;
        }
            /**
        * 电子面单编号
        */
        public String getWaybillCode() {
            return waybillCode;
        }

        /**
        * 电子面单编号
        */
        public void setWaybillCode(String waybillCode) {
            this.waybillCode = waybillCode;
        }
        
    }

    @Override
    public String getApiMethodName() {
        // Must stay consistent with the path below; both name the same cancel endpoint.
        return "open.express.ebill.cancel";
    }

    @Override
    public Class<OpenExpressEbillCancelResponse> getResponseClass() {
        return OpenExpressEbillCancelResponse.class;
    }

    @Override
    public HttpRequestMethod getHttpRequestMethod() {
        // GET is used even though the parameters are a JSON body string under "param".
        return HttpRequestMethod.GET;
    }

    @Override
    public String getRequestSpecialPath() {
        return "/open/express/ebill/cancel";
    }
}
