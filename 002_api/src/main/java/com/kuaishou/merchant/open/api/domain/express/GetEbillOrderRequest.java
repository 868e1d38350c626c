/*
 * Gathers every input of one Ebill order request into a mutable bean: merchant, carrier and net
 * site codes, sender, receiver and podModel addresses, two Contract objects, package totals, an
 * ItemDTO list, payment, a reserve time window and an ExpressServiceDTO list. Callers fill it
 * through the setters in any order and read it back through the getters. No method checks a value,
 * derives one field from another or links fields together. Every field is a wrapper or reference
 * type, so any field left unset reads back as null.
 */
package com.kuaishou.merchant.open.api.domain.express;

import java.util.List;

public class GetEbillOrderRequest{
    private String merchantCode;
    private String merchantName;
    /**
     * totalPackageQuantity and the length, width, weight, volume and height totals declared below
     * are set one by one. Nothing here sums them from itemList or checks them against each other,
     * so a caller who changes itemList must update them too.
     */
    private Long totalPackageQuantity;
    private String goodsDescription;
    private String packagingDescription;
    private Double totalPackageLength;
    private String packageCode;
    private String expressProductCode;
    /**
     * The list is held by reference, not copied. Adding or removing ItemDTO entries after
     * setItemList changes what getItemList returns.
     */
    private List<ItemDTO> itemList;
    private String extData;
    /**
     * receiverContract and senderContract have the same type, so the compiler cannot catch a call
     * that passes the sender object to setReceiverContract.
     */
    private Contract receiverContract;
    private Contract senderContract;
    /**
     * This is a Boolean, not a boolean. Null means the flag was never set and must be handled
     * apart from false, because unboxing null throws NullPointerException.
     */
    private Boolean hasFreightInsurance;
    private String netSiteCode;
    private String netSiteName;
    private String expressCompanyCode;
    private String orderChannel;
    /**
     * podModelAddress is a third AddressDTO, separate from senderAddress and receiverAddress.
     * Setting one of the three has no effect on the others.
     */
    private AddressDTO podModelAddress;
    private Double totalPackageWidth;
    private Double totalPackageWeight;
    private String tradeOrderRemark;
    private Double totalPackageVolume;
    /**
     * The accessors are named getIsSignBack and setIsSignBack. JavaBeans introspection therefore
     * sees a property named isSignBack, not signBack.
     */
    private Boolean isSignBack;
    /**
     * payAmount is a whole number and its method code sits in payMethod. Neither is range-checked,
     * so zero, negative or null values pass through.
     */
    private Long payAmount;
    private Integer payMethod;
    private Double totalPackageHeight;
    private String tradeOrderCode;
    private AddressDTO senderAddress;
    private String templateUrl;
    /**
     * reserveTime and reserveEndTime are independent Long values. Nothing here requires the end to
     * come after the start.
     */
    private Long reserveTime;
    private Long reserveEndTime;
    private AddressDTO receiverAddress;
    /**
     * requestId is stored as given. This class does not check that it is unique or non-empty.
     */
    private String requestId;
    /**
     * Like itemList, this list is held by reference, and an empty list and null are both accepted.
     */
    private List<ExpressServiceDTO> expressServices;
    private String settleAccount;
    private WarehouseDTO warehouse;

    public String getMerchantCode() {
        return this.merchantCode;
    }

    public void setMerchantCode(String merchantCode) {
        this.merchantCode = merchantCode;
    }

    public String getMerchantName() {
        return this.merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public Long getTotalPackageQuantity() {
        return this.totalPackageQuantity;
    }

    public void setTotalPackageQuantity(Long totalPackageQuantity) {
        this.totalPackageQuantity = totalPackageQuantity;
    }

    public String getGoodsDescription() {
        return this.goodsDescription;
    }

    public void setGoodsDescription(String goodsDescription) {
        this.goodsDescription = goodsDescription;
    }

    public String getPackagingDescription() {
        return this.packagingDescription;
    }

    public void setPackagingDescription(String packagingDescription) {
        this.packagingDescription = packagingDescription;
    }

    public Double getTotalPackageLength() {
        return this.totalPackageLength;
    }

    public void setTotalPackageLength(Double totalPackageLength) {
        this.totalPackageLength = totalPackageLength;
    }

    public String getPackageCode() {
        return this.packageCode;
    }

    public void setPackageCode(String packageCode) {
        this.packageCode = packageCode;
    }

    public String getExpressProductCode() {
        return this.expressProductCode;
    }

    public void setExpressProductCode(String expressProductCode) {
        this.expressProductCode = expressProductCode;
    }

    public List<ItemDTO> getItemList() {
        return this.itemList;
    }

    public void setItemList(List<ItemDTO> itemList) {
        this.itemList = itemList;
    }

    public String getExtData() {
        return this.extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }

    public Contract getReceiverContract() {
        return this.receiverContract;
    }

    public void setReceiverContract(Contract receiverContract) {
        this.receiverContract = receiverContract;
    }

    public Contract getSenderContract() {
        return this.senderContract;
    }

    public void setSenderContract(Contract senderContract) {
        this.senderContract = senderContract;
    }

    public Boolean getHasFreightInsurance() {
        return this.hasFreightInsurance;
    }

    public void setHasFreightInsurance(Boolean hasFreightInsurance) {
        this.hasFreightInsurance = hasFreightInsurance;
    }

    public String getNetSiteCode() {
        return this.netSiteCode;
    }

    public void setNetSiteCode(String netSiteCode) {
        this.netSiteCode = netSiteCode;
    }

    public String getNetSiteName() {
        return this.netSiteName;
    }

    public void setNetSiteName(String netSiteName) {
        this.netSiteName = netSiteName;
    }

    public String getExpressCompanyCode() {
        return this.expressCompanyCode;
    }

    public void setExpressCompanyCode(String expressCompanyCode) {
        this.expressCompanyCode = expressCompanyCode;
    }

    public String getOrderChannel() {
        return this.orderChannel;
    }

    public void setOrderChannel(String orderChannel) {
        this.orderChannel = orderChannel;
    }

    public AddressDTO getPodModelAddress() {
        return this.podModelAddress;
    }

    public void setPodModelAddress(AddressDTO podModelAddress) {
        this.podModelAddress = podModelAddress;
    }

    public Double getTotalPackageWidth() {
        return this.totalPackageWidth;
    }

    public void setTotalPackageWidth(Double totalPackageWidth) {
        this.totalPackageWidth = totalPackageWidth;
    }

    public Double getTotalPackageWeight() {
        return this.totalPackageWeight;
    }

    public void setTotalPackageWeight(Double totalPackageWeight) {
        this.totalPackageWeight = totalPackageWeight;
    }

    public String getTradeOrderRemark() {
        return this.tradeOrderRemark;
    }

    public void setTradeOrderRemark(String tradeOrderRemark) {
        this.tradeOrderRemark = tradeOrderRemark;
    }

    public Double getTotalPackageVolume() {
        return this.totalPackageVolume;
    }

    public void setTotalPackageVolume(Double totalPackageVolume) {
        this.totalPackageVolume = totalPackageVolume;
    }

    /**
     * Returns the stored wrapper. A caller that assigns it to a boolean gets NullPointerException
     * while the flag is still unset.
     */
    public Boolean getIsSignBack() {
        return this.isSignBack;
    }

    /**
     * The parameter name signBack differs from the field name. The assignment still targets
     * isSignBack through the explicit this.
     */
    public void setIsSignBack(Boolean signBack) {
        this.isSignBack = signBack;
    }

    public Long getPayAmount() {
        return this.payAmount;
    }

    public void setPayAmount(Long payAmount) {
        this.payAmount = payAmount;
    }

    public Integer getPayMethod() {
        return this.payMethod;
    }

    public void setPayMethod(Integer payMethod) {
        this.payMethod = payMethod;
    }

    public Double getTotalPackageHeight() {
        return this.totalPackageHeight;
    }

    public void setTotalPackageHeight(Double totalPackageHeight) {
        this.totalPackageHeight = totalPackageHeight;
    }

    public String getTradeOrderCode() {
        return this.tradeOrderCode;
    }

    public void setTradeOrderCode(String tradeOrderCode) {
        this.tradeOrderCode = tradeOrderCode;
    }

    public AddressDTO getSenderAddress() {
        return this.senderAddress;
    }

    public void setSenderAddress(AddressDTO senderAddress) {
        this.senderAddress = senderAddress;
    }

    public String getTemplateUrl() {
        return this.templateUrl;
    }

    public void setTemplateUrl(String templateUrl) {
        this.templateUrl = templateUrl;
    }

    public Long getReserveTime() {
        return this.reserveTime;
    }

    public void setReserveTime(Long reserveTime) {
        this.reserveTime = reserveTime;
    }

    public Long getReserveEndTime() {
        return this.reserveEndTime;
    }

    public void setReserveEndTime(Long reserveEndTime) {
        this.reserveEndTime = reserveEndTime;
    }

    public AddressDTO getReceiverAddress() {
        return this.receiverAddress;
    }

    public void setReceiverAddress(AddressDTO receiverAddress) {
        this.receiverAddress = receiverAddress;
    }

    public String getRequestId() {
        return this.requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public List<ExpressServiceDTO> getExpressServices() {
        return this.expressServices;
    }

    /**
     * Replaces the whole list reference. Nothing is merged with a list set earlier.
     */
    public void setExpressServices(List<ExpressServiceDTO> expressServices) {
        this.expressServices = expressServices;
    }

    public String getSettleAccount() {
        return this.settleAccount;
    }

    public void setSettleAccount(String settleAccount) {
        this.settleAccount = settleAccount;
    }

    public WarehouseDTO getWarehouse() {
        return this.warehouse;
    }

    public void setWarehouse(WarehouseDTO warehouse) {
        this.warehouse = warehouse;
    }
}
