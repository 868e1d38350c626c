/*
 * Builds the request that asks for the list of custom waybill templates, narrowed by a standard
 * template code and a query type. A caller sets the two fields, and getKsBusinessParam then copies
 * them into a ParamDTO and serializes it to JSON under the single key "param". The other overrides
 * give the base support class the method name, the GET verb, the path and the response class for
 * this call.
 */
package com.kuaishou.merchant.open.api.request.express;

import com.kuaishou.merchant.open.api.AccessTokenKsMerchantRequestSupport;
import com.kuaishou.merchant.open.api.KsMerchantApiException;
import com.kuaishou.merchant.open.api.common.HttpRequestMethod;
import com.kuaishou.merchant.open.api.common.utils.GsonUtils;
import com.kuaishou.merchant.open.api.response.express.OpenExpressCustomTempateListQueryResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 查询自定义面单模板列表
 */
public class OpenExpressCustomTempateListQueryRequest extends AccessTokenKsMerchantRequestSupport<OpenExpressCustomTempateListQueryResponse> {

    /**
     * 面单类型标准模板
     */
    private String standardTemplateCode;
    /**
     * 查询类型 0 全部
1 只查询用户自定义的模板
2 只查询平台模板
     */
    private Integer type;

    /**
     * 面单类型标准模板
     */
    public String getStandardTemplateCode() {
        return standardTemplateCode;
    }

    /**
     * 面单类型标准模板
     */
    public void setStandardTemplateCode(String standardTemplateCode) {
        this.standardTemplateCode = standardTemplateCode;
    }
    /**
     * 查询类型 0 全部
1 只查询用户自定义的模板
2 只查询平台模板
     */
    public Integer getType() {
        return type;
    }

    /**
     * 查询类型 0 全部
1 只查询用户自定义的模板
2 只查询平台模板
     */
    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * No validation is done here, so a null type or an unlisted value such as 3 is sent to the
     * server unchanged.
     */
    @Override
    public void checkKsBusinessParams() throws KsMerchantApiException {
        
    }

    /**
     * Reads the fields at call time and builds a new map on each call, so setters called
     * afterwards do not alter a map that was already returned.
     */
    @Override
    public Map<String, String> getKsBusinessParam() {
        Map<String, String> udfParams = new HashMap<>();
        ParamDTO paramDTO = new ParamDTO();
        paramDTO.setStandardTemplateCode(this.standardTemplateCode);
        paramDTO.setType(this.type);

        udfParams.put("param", GsonUtils.toJSON(paramDTO));
        return udfParams;
    }

    /**
     * Holds only the two query values, so the JSON in "param" contains exactly these fields and
     * none of the request object's base-class state.
     */
    public static class ParamDTO {
        /**
        * 面单类型标准模板
        */
        private String standardTemplateCode;
        /**
        * 查询类型 0 全部
1 只查询用户自定义的模板
2 只查询平台模板
        */
        private Integer type;

            /**
        * 面单类型标准模板
        */
        public String getStandardTemplateCode() {
            return standardTemplateCode;
        }

        /**
        * 面单类型标准模板
        */
        public void setStandardTemplateCode(String standardTemplateCode) {
            this.standardTemplateCode = standardTemplateCode;
        }
            /**
        * 查询类型 0 全部
1 只查询用户自定义的模板
2 只查询平台模板
        */
        public Integer getType() {
            return type;
        }

        /**
        * 查询类型 0 全部
1 只查询用户自定义的模板
2 只查询平台模板
        */
        public void setType(Integer type) {
            this.type = type;
        }
        
    }

    @Override
    public String getApiMethodName() {
        // The dotted method name matches the slash path below segment for segment, so a change to
        // one should be made to the other.
        return "open.express.custom.tempate.list.query";
    }

    @Override
    public Class<OpenExpressCustomTempateListQueryResponse> getResponseClass() {
        return OpenExpressCustomTempateListQueryResponse.class;
    }

    @Override
    public HttpRequestMethod getHttpRequestMethod() {
        // Uses GET even though the parameters travel as one JSON string under "param"; the append
        // and update requests in this package use POST instead.
        return HttpRequestMethod.GET;
    }

    @Override
    public String getRequestSpecialPath() {
        return "/open/express/custom/tempate/list/query";
    }
}
