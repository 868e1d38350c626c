/*
 * Carries routing values as a plain bean whose fields are documented one by one. They are an
 * out-of-zone flag and reason, bundle and mark-destination code/name pairs, code/name pairs for
 * the first through fourth sections, a fullCode and four end-code fields. Unlike RouterInfo, it
 * has both a code and a name at every section level. The accessors read and write fields directly.
 * None validates, trims or derives a value, so every field is null until its setter runs.
 */
package com.kuaishou.merchant.open.api.domain.express;

/**
 * Nothing depends on the order in which the fields are declared, and that order differs from
 * RouterInfo's. Any mapping between the two classes should match fields by name.
 */
public class RouterInfoDTO {

	/**
     * 转运中心标识是否越界
     */
    private Boolean outZoneFlag;
    /**
     * 转运中心越界原因
     */
    private String outZoneReason;
    /**
     * 打单流向线路集合编码
     */
    private String bundleCode;
    /**
     * 打单流向线路集合名称
     */
    private String bundleName;
    /**
     *  分拣标识编码
     */
    private String markDestinationCode;
    /**
     *  分拣标识名称
     */
    private String markDestinationName;
    /**
     *  一段码区域编码
     */
    private String firstSectionCode;
    /**
     *  一段码区域名称
     */
    private String firstSectionName;
    /**
     *  二段码区域编码
     */
    private String secondSectionCode;
    /**
     *  二段码区域名称
     */
    private String secondSectionName;
    /**
     *  三段码区域编码
     */
    private String thirdSectionCode;
    /**
     *  三段码区域名称
     */
    private String thirdSectionName;
    /**
     *  四段码区域编码
     */
    private String fourSectionCode;
    /**
     *  四段码区域名称
     */
    private String fourSectionName;
    /**
     * 打单段码
     */
    private String fullCode;
    /**
     *  结束码（目的地集包地编码）
     */
    private String endCode;
    /**
     *  目的地集包地名称
     */
    private String endCodeName;
    /**
     *  目的地网点编码
     */
    private String endNetSiteCode;
    /**
     *  目的地码类型
     */
    private String endCodeType;

    /**
     * Returns the stored Boolean as is. A null result means the flag was never set, and
     * auto-unboxing it into boolean throws NullPointerException.
     */
    public Boolean getOutZoneFlag() {
        return outZoneFlag;
    }

    public void setOutZoneFlag(Boolean outZoneFlag) {
        this.outZoneFlag = outZoneFlag;
    }

    public String getOutZoneReason() {
        return outZoneReason;
    }

    /**
     * The reason is stored independently of outZoneFlag. Setting a reason does not set the flag,
     * and resetting the flag leaves the reason in place.
     */
    public void setOutZoneReason(String outZoneReason) {
        this.outZoneReason = outZoneReason;
    }

    public String getBundleCode() {
        return bundleCode;
    }

    public void setBundleCode(String bundleCode) {
        this.bundleCode = bundleCode;
    }

    public String getBundleName() {
        return bundleName;
    }

    public void setBundleName(String bundleName) {
        this.bundleName = bundleName;
    }

    public String getMarkDestinationCode() {
        return markDestinationCode;
    }

    public void setMarkDestinationCode(String markDestinationCode) {
        this.markDestinationCode = markDestinationCode;
    }

    public String getMarkDestinationName() {
        return markDestinationName;
    }

    public void setMarkDestinationName(String markDestinationName) {
        this.markDestinationName = markDestinationName;
    }

    /**
     * RouterInfo has no firstSectionCode or secondSectionCode. A property copy from RouterInfo
     * into this class leaves both codes null, and a copy the other way drops them.
     */
    public String getFirstSectionCode() {
        return firstSectionCode;
    }

    public void setFirstSectionCode(String firstSectionCode) {
        this.firstSectionCode = firstSectionCode;
    }

    public String getFirstSectionName() {
        return firstSectionName;
    }

    public void setFirstSectionName(String firstSectionName) {
        this.firstSectionName = firstSectionName;
    }

    /**
     * A second-section code can be set without its name, and the reverse is also allowed. No
     * accessor requires a code/name pair to be filled together.
     */
    public String getSecondSectionCode() {
        return secondSectionCode;
    }

    public void setSecondSectionCode(String secondSectionCode) {
        this.secondSectionCode = secondSectionCode;
    }

    public String getSecondSectionName() {
        return secondSectionName;
    }

    public void setSecondSectionName(String secondSectionName) {
        this.secondSectionName = secondSectionName;
    }

    public String getThirdSectionCode() {
        return thirdSectionCode;
    }

    public void setThirdSectionCode(String thirdSectionCode) {
        this.thirdSectionCode = thirdSectionCode;
    }

    public String getThirdSectionName() {
        return thirdSectionName;
    }

    public void setThirdSectionName(String thirdSectionName) {
        this.thirdSectionName = thirdSectionName;
    }

    public String getFourSectionCode() {
        return fourSectionCode;
    }

    public void setFourSectionCode(String fourSectionCode) {
        this.fourSectionCode = fourSectionCode;
    }

    public String getFourSectionName() {
        return fourSectionName;
    }

    public void setFourSectionName(String fourSectionName) {
        this.fourSectionName = fourSectionName;
    }

    public String getFullCode() {
        return fullCode;
    }

    /**
     * fullCode is not rebuilt from the four section codes. Updating any section code leaves it
     * unchanged, so callers must set it themselves to keep the two consistent.
     */
    public void setFullCode(String fullCode) {
        this.fullCode = fullCode;
    }

    public String getEndCode() {
        return endCode;
    }

    /**
     * endCode, endCodeName, endNetSiteCode and endCodeType are each written by their own setter.
     * Nothing keeps them consistent, so a change to the end point should update all four.
     */
    public void setEndCode(String endCode) {
        this.endCode = endCode;
    }

    public String getEndCodeName() {
        return endCodeName;
    }

    public void setEndCodeName(String endCodeName) {
        this.endCodeName = endCodeName;
    }

    public String getEndNetSiteCode() {
        return endNetSiteCode;
    }

    public void setEndNetSiteCode(String endNetSiteCode) {
        this.endNetSiteCode = endNetSiteCode;
    }

    public String getEndCodeType() {
        return endCodeType;
    }

    /**
     * endCodeType is a free-form String. Any value, including null or empty, is accepted without
     * checking.
     */
    public void setEndCodeType(String endCodeType) {
        this.endCodeType = endCodeType;
    }
}
