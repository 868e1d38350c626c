// Stands in for the Kuaishou merchant open-platform SDK (not on Maven Central): only what 002_api and 003_domain use.
package com.kuaishou.merchant.open.api;

import com.kuaishou.merchant.open.api.common.HttpRequestMethod;

import java.util.Map;

/**
 * Base of the access-token requests: each request names its API, path, HTTP method and response
 * class, and gives its business parameters.
 */
public abstract class AccessTokenKsMerchantRequestSupport<T> {

    public abstract void checkKsBusinessParams() throws KsMerchantApiException;

    public abstract Map<String, String> getKsBusinessParam();

    public abstract String getApiMethodName();

    public abstract Class<T> getResponseClass();

    public abstract HttpRequestMethod getHttpRequestMethod();

    public abstract String getRequestSpecialPath();
}
