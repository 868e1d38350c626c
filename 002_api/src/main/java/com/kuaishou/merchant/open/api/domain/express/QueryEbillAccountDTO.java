/*
 * Groups three string codes for a net site, a merchant and an express company in one object with
 * plain accessors. None is trimmed or checked, and each reads null until set.
 */
package com.kuaishou.merchant.open.api.domain.express;

public class QueryEbillAccountDTO{
    private String netSiteCode;
    private String merchantCode;
    private String expressCompanyCode;

    public String getNetSiteCode() {
        return this.netSiteCode;
    }

    public void setNetSiteCode(String netSiteCode) {
        this.netSiteCode = netSiteCode;
    }

    public String getMerchantCode() {
        return this.merchantCode;
    }

    public void setMerchantCode(String merchantCode) {
        this.merchantCode = merchantCode;
    }

    public String getExpressCompanyCode() {
        return this.expressCompanyCode;
    }

    public void setExpressCompanyCode(String expressCompanyCode) {
        this.expressCompanyCode = expressCompanyCode;
    }
}
