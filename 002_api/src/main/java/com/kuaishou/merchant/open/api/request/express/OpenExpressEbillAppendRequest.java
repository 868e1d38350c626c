/*
 * Packages a call that adds a number of packages to an existing parent waybill, for a given
 * express company. A caller sets the three fields, and getKsBusinessParam copies them into a
 * ParamDTO and serializes that to JSON under the key "param". The overrides supply the method
 * name, the POST verb, the path and the response class that the base support class works with.
 */
package com.kuaishou.merchant.open.api.request.express;

import com.kuaishou.merchant.open.api.AccessTokenKsMerchantRequestSupport;
import com.kuaishou.merchant.open.api.KsMerchantApiException;
import com.kuaishou.merchant.open.api.common.HttpRequestMethod;
import com.kuaishou.merchant.open.api.common.utils.GsonUtils;
import com.kuaishou.merchant.open.api.response.express.OpenExpressEbillAppendResponse;

import java.util.HashMap;
import java.util.Map;

/**
 *  散单换成大单
 */
public class OpenExpressEbillAppendRequest extends AccessTokenKsMerchantRequestSupport<OpenExpressEbillAppendResponse> {

    /**
     * 散单转换的大单编号
     */
    private String parentWaybillCode;
    /**
     * 物流公司编码，可通过「查询可达网点」获取
     */
    private String expressCompanyCode;
    /**
     * 需要添加的件数
     */
    private Integer addPackageQuantity;

    /**
     * 散单转换的大单编号
     */
    public String getParentWaybillCode() {
        return parentWaybillCode;
    }

    /**
     * 散单转换的大单编号
     */
    public void setParentWaybillCode(String parentWaybillCode) {
        this.parentWaybillCode = parentWaybillCode;
    }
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
     * 需要添加的件数
     */
    public Integer getAddPackageQuantity() {
        return addPackageQuantity;
    }

    /**
     * 需要添加的件数
     */
    public void setAddPackageQuantity(Integer addPackageQuantity) {
        this.addPackageQuantity = addPackageQuantity;
    }

    /**
     * Nothing is checked here, so a null, zero or negative addPackageQuantity, or a missing
     * waybill code, reaches the server exactly as set.
     */
    @Override
    public void checkKsBusinessParams() throws KsMerchantApiException {
        
    }

    /**
     * Copies each of the three fields one to one into the DTO. A field added to this request is
     * sent only if it is also added to ParamDTO and copied here; otherwise it is silently left out
     * of the JSON.
     */
    @Override
    public Map<String, String> getKsBusinessParam() {
        Map<String, String> udfParams = new HashMap<>();
        ParamDTO paramDTO = new ParamDTO();
        paramDTO.setParentWaybillCode(this.parentWaybillCode);
        paramDTO.setExpressCompanyCode(this.expressCompanyCode);
        paramDTO.setAddPackageQuantity(this.addPackageQuantity);

        udfParams.put("param", GsonUtils.toJSON(paramDTO));
        return udfParams;
    }

    /**
     * The serialized payload is exactly this class's three fields. Renaming a field here changes
     * the key the server receives, so these names must stay aligned with the API's parameter
     * names.
     */
    public static class ParamDTO {
        /**
        * 散单转换的大单编号
        */
        private String parentWaybillCode;
        /**
        * 物流公司编码，可通过「查询可达网点」获取
        */
        private String expressCompanyCode;
        /**
        * 需要添加的件数
        */
        private Integer addPackageQuantity;

            /**
        * 散单转换的大单编号
        */
        public String getParentWaybillCode() {
            return parentWaybillCode;
        }

        /**
        * 散单转换的大单编号
        */
        public void setParentWaybillCode(String parentWaybillCode) {
            this.parentWaybillCode = parentWaybillCode;
        }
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
        * 需要添加的件数
        */
        public Integer getAddPackageQuantity() {
            return addPackageQuantity;
        }

        /**
        * 需要添加的件数
        */
        public void setAddPackageQuantity(Integer addPackageQuantity) {
            this.addPackageQuantity = addPackageQuantity;
        }
        
    }

    @Override
    public String getApiMethodName() {
        // The method name and the path below describe the same endpoint and should change
        // together.
        return "open.express.ebill.append";
    }

    @Override
    public Class<OpenExpressEbillAppendResponse> getResponseClass() {
        return OpenExpressEbillAppendResponse.class;
    }

    @Override
    public HttpRequestMethod getHttpRequestMethod() {
        // Uses POST, unlike the cancel request in this package, which sends its JSON with GET.
        return HttpRequestMethod.POST;
    }

    @Override
    public String getRequestSpecialPath() {
        return "/open/express/ebill/append";
    }
}
