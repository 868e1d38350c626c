/*
 * Builds a query for printer elements that takes no business parameters. getKsBusinessParam still
 * sends a "param" entry, serialized from an empty ParamDTO, and the call goes out with GET to the
 * printer element path.
 */
package com.kuaishou.merchant.open.api.request.express;

import com.kuaishou.merchant.open.api.AccessTokenKsMerchantRequestSupport;
import com.kuaishou.merchant.open.api.KsMerchantApiException;
import com.kuaishou.merchant.open.api.common.HttpRequestMethod;
import com.kuaishou.merchant.open.api.common.utils.GsonUtils;
import com.kuaishou.merchant.open.api.response.express.OpenExpressPrinterElementQueryResponse;

import java.util.HashMap;
import java.util.Map;

public class OpenExpressPrinterElementQueryRequest extends AccessTokenKsMerchantRequestSupport<OpenExpressPrinterElementQueryResponse> {


    /**
     * There are no fields, so there is nothing to check.
     */
    @Override
    public void checkKsBusinessParams() throws KsMerchantApiException {
        
    }

    @Override
    public Map<String, String> getKsBusinessParam() {
        Map<String, String> udfParams = new HashMap<>();
        ParamDTO paramDTO = new ParamDTO();

        // Because ParamDTO has no fields, "param" holds the serialization of an empty object
        // rather than being absent from the map.
        udfParams.put("param", GsonUtils.toJSON(paramDTO));
        return udfParams;
    }

    /**
     * Kept empty so that this request builds its "param" entry the same way as the other express
     * requests.
     */
    public static class ParamDTO {

        
    }

    @Override
    public String getApiMethodName() {
        return "open.express.printer.element.query";
    }

    @Override
    public Class<OpenExpressPrinterElementQueryResponse> getResponseClass() {
        return OpenExpressPrinterElementQueryResponse.class;
    }

    @Override
    public HttpRequestMethod getHttpRequestMethod() {
        // GET is used because there are no parameters to carry beyond the empty "param".
        return HttpRequestMethod.GET;
    }

    @Override
    public String getRequestSpecialPath() {
        return "/open/express/printer/element/query";
    }
}
