/*
 * Holds seventeen routing values as plain bean properties. They are the end code with its type,
 * name and net site code; a fullCode; section names and codes; mark destination and bundle
 * code/name pairs; and an out-of-zone Boolean with its reason. Its field names match those of
 * RouterInfoDTO in this package, which also declares firstSectionCode and secondSectionCode. When
 * values are copied between the two classes by property name, those two codes therefore have no
 * counterpart here. Every field reads null until set, and no accessor validates or derives
 * anything.
 */
package com.kuaishou.merchant.open.api.domain.express;

/**
 * The fields are independent. outZoneReason is stored whether outZoneFlag is true, false or null,
 * and fullCode is not built from the section values.
 */
public class RouterInfo{
    private String endCode;
    private String endCodeType;
    private String endNetSiteCode;
    private String endCodeName;
    private String fullCode;
    private String fourSectionName;
    private String fourSectionCode;
    private String thirdSectionName;
    private String thirdSectionCode;
    /**
     * The second and first sections carry only a name in this class. The third and fourth sections
     * carry both a name and a code.
     */
    private String secondSectionName;
    private String firstSectionName;
    private String markDestinationName;
    private String markDestinationCode;
    private String bundleName;
    private String bundleCode;
    private Boolean outZoneFlag;
    private String outZoneReason;

    public String getEndCode() {
        return this.endCode;
    }

    public void setEndCode(String endCode) {
        this.endCode = endCode;
    }

    public String getEndCodeType() {
        return this.endCodeType;
    }

    public void setEndCodeType(String endCodeType) {
        this.endCodeType = endCodeType;
    }

    public String getEndNetSiteCode() {
        return this.endNetSiteCode;
    }

    public void setEndNetSiteCode(String endNetSiteCode) {
        this.endNetSiteCode = endNetSiteCode;
    }

    public String getEndCodeName() {
        return this.endCodeName;
    }

    public void setEndCodeName(String endCodeName) {
        this.endCodeName = endCodeName;
    }

    public String getFullCode() {
        return this.fullCode;
    }

    /**
     * fullCode is stored exactly as passed. Changing a section code later does not update it.
     */
    public void setFullCode(String fullCode) {
        this.fullCode = fullCode;
    }

    public String getFourSectionName() {
        return this.fourSectionName;
    }

    public void setFourSectionName(String fourSectionName) {
        this.fourSectionName = fourSectionName;
    }

    public String getFourSectionCode() {
        return this.fourSectionCode;
    }

    public void setFourSectionCode(String fourSectionCode) {
        this.fourSectionCode = fourSectionCode;
    }

    public String getThirdSectionName() {
        return this.thirdSectionName;
    }

    public void setThirdSectionName(String thirdSectionName) {
        this.thirdSectionName = thirdSectionName;
    }

    public String getThirdSectionCode() {
        return this.thirdSectionCode;
    }

    public void setThirdSectionCode(String thirdSectionCode) {
        this.thirdSectionCode = thirdSectionCode;
    }

    public String getSecondSectionName() {
        return this.secondSectionName;
    }

    public void setSecondSectionName(String secondSectionName) {
        this.secondSectionName = secondSectionName;
    }

    public String getFirstSectionName() {
        return this.firstSectionName;
    }

    public void setFirstSectionName(String firstSectionName) {
        this.firstSectionName = firstSectionName;
    }

    public String getMarkDestinationName() {
        return this.markDestinationName;
    }

    public void setMarkDestinationName(String markDestinationName) {
        this.markDestinationName = markDestinationName;
    }

    public String getMarkDestinationCode() {
        return this.markDestinationCode;
    }

    public void setMarkDestinationCode(String markDestinationCode) {
        this.markDestinationCode = markDestinationCode;
    }

    public String getBundleName() {
        return this.bundleName;
    }

    public void setBundleName(String bundleName) {
        this.bundleName = bundleName;
    }

    public String getBundleCode() {
        return this.bundleCode;
    }

    public void setBundleCode(String bundleCode) {
        this.bundleCode = bundleCode;
    }

    /**
     * Returns the wrapper itself. Null means never set, which is different from false, and
     * unboxing it throws NullPointerException.
     */
    public Boolean getOutZoneFlag() {
        return this.outZoneFlag;
    }

    /**
     * Setting the flag leaves outZoneReason untouched, so a caller that clears the flag must clear
     * the reason separately if needed.
     */
    public void setOutZoneFlag(Boolean outZoneFlag) {
        this.outZoneFlag = outZoneFlag;
    }

    public String getOutZoneReason() {
        return this.outZoneReason;
    }

    public void setOutZoneReason(String outZoneReason) {
        this.outZoneReason = outZoneReason;
    }
}
