/*
 * Describes an update to an existing electronic waybill, identified by waybillCode and
 * expressCompanyCode, carrying new goods, packaging, contact, address and package-measure details.
 * Callers fill whichever fields they need through the setters; getKsBusinessParam copies all
 * fifteen into a ParamDTO in one pass and serializes it to JSON under the single key "param". The
 * overrides send that payload with POST to the update path and name the response class. Field
 * semantics such as units and the KY_COST-only fields are described in the field comments; this
 * class neither converts units nor checks which fields apply to which order type.
 */
package com.kuaishou.merchant.open.api.request.express;

import com.kuaishou.merchant.open.api.AccessTokenKsMerchantRequestSupport;
import com.kuaishou.merchant.open.api.KsMerchantApiException;
import com.kuaishou.merchant.open.api.common.HttpRequestMethod;
import com.kuaishou.merchant.open.api.common.utils.GsonUtils;
import com.kuaishou.merchant.open.api.domain.express.AddressDTO;
import com.kuaishou.merchant.open.api.domain.express.Contract;
import com.kuaishou.merchant.open.api.domain.express.ItemDTO;
import com.kuaishou.merchant.open.api.response.express.OpenExpressEbillUpdateResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every field is optional at this level; unset fields stay null and are still passed through to
 * serialization.
 */
public class OpenExpressEbillUpdateRequest extends AccessTokenKsMerchantRequestSupport<OpenExpressEbillUpdateResponse> {

    /**
     * 商品描述
     */
    private String goodsDescription;
    /**
     * 包裹描述，包裹材料类型，如文件/快件
     */
    private String packagingDescription;
    /**
     * 包裹长，单位CM，保留两位小数，仅对KY_COST类型订单有效
     */
    private Double totalPackageLength;
    /**
     * 商品列表
     */
    private List<ItemDTO> itemList;
    /**
     * 扩展字段，传回对应物流平台模板二维码中，详见通用要求以及：
快递，快运
ext_data支持参数：
orderItems:[{
"zeroByteNumber": 3,
"standingNumber": 1,
"handNumber": 2,
"realWeight": 5.12
}]
"extData": "{\"orderItems\":[{\"zeroByteNumber\": 3,\"standingNumber\": 1,\"handNumber\": 2,\"realWeight\": 5.12}]}"
     */
    private String extData;
    /**
     * 收件人联系人方式
     */
    private Contract receiverContract;
    /**
     * 寄件人联系人方式
     */
    private Contract senderContract;
    /**
     * 物流公司编码，可通过「查询可达网点」获取
     */
    private String expressCompanyCode;
    /**
     * 包裹宽，单位CM，保留两位小数，仅对KY_COST类型订单有效
     */
    private Double totalPackageWidth;
    /**
     * <p>
此处参数为包裹总重量，单位KG，精确小数点后两位，仅对KY_COST类型有效。
     */
    private Double totalPackageWeight;
    /**
     * 订单备注，仅对KY_COST类型有效
     */
    private String tradeOrderRemark;
    /**
     * 包裹体积，单位M³，保留四位小数，仅对KY_COST类型订单有效
     */
    private Double totalPackageVolume;
    /**
     * 包裹高，单位CM，保留两位小数，仅对KY_COST类型订单有效
     */
    private Double totalPackageHeight;
    /**
     * 收件人地址
     */
    private AddressDTO receiverAddress;
    /**
     * 电子面单号
     */
    private String waybillCode;

    /**
     * 商品描述
     */
    public String getGoodsDescription() {
        // Returns the stored value; nothing here is derived from other fields.
        return goodsDescription;
    }

    /**
     * 商品描述
     */
    public void setGoodsDescription(String goodsDescription) {
        this.goodsDescription = goodsDescription;
    }
    /**
     * 包裹描述，包裹材料类型，如文件/快件
     */
    public String getPackagingDescription() {
        return packagingDescription;
    }

    /**
     * 包裹描述，包裹材料类型，如文件/快件
     */
    public void setPackagingDescription(String packagingDescription) {
        this.packagingDescription = packagingDescription;
    }
    /**
     * 包裹长，单位CM，保留两位小数，仅对KY_COST类型订单有效
     */
    public Double getTotalPackageLength() {
        // Returned exactly as set: no rounding to two decimals happens in this class, so 12.345
        // stays 12.345 in the JSON.
        return totalPackageLength;
    }

    /**
     * 包裹长，单位CM，保留两位小数，仅对KY_COST类型订单有效
     */
    public void setTotalPackageLength(Double totalPackageLength) {
        this.totalPackageLength = totalPackageLength;
    }
    /**
     * 商品列表
     */
    public List<ItemDTO> getItemList() {
        return itemList;
    }

    /**
     * 商品列表
     */
    public void setItemList(List<ItemDTO> itemList) {
        // Stores the caller's list reference, so changes to that list before getKsBusinessParam
        // runs are included in the payload.
        this.itemList = itemList;
    }
    /**
     * 扩展字段，传回对应物流平台模板二维码中，详见通用要求以及：
快递，快运
ext_data支持参数：
orderItems:[{
"zeroByteNumber": 3,
"standingNumber": 1,
"handNumber": 2,
"realWeight": 5.12
}]
"extData": "{\"orderItems\":[{\"zeroByteNumber\": 3,\"standingNumber\": 1,\"handNumber\": 2,\"realWeight\": 5.12}]}"
     */
    public String getExtData() {
        return extData;
    }

    /**
     * 扩展字段，传回对应物流平台模板二维码中，详见通用要求以及：
快递，快运
ext_data支持参数：
orderItems:[{
"zeroByteNumber": 3,
"standingNumber": 1,
"handNumber": 2,
"realWeight": 5.12
}]
"extData": "{\"orderItems\":[{\"zeroByteNumber\": 3,\"standingNumber\": 1,\"handNumber\": 2,\"realWeight\": 5.12}]}"
     */
    public void setExtData(String extData) {
        // The value is itself a JSON text, but it is kept as a plain String, so it ends up as an
        // escaped string value inside the outer "param" JSON rather than as a nested object, as
        // the escaped example in the field comment shows.
        this.extData = extData;
    }
    /**
     * 收件人联系人方式
     */
    public Contract getReceiverContract() {
        return receiverContract;
    }

    /**
     * 收件人联系人方式
     */
    public void setReceiverContract(Contract receiverContract) {
        // Stores the Contract reference as given; the receiver and sender contacts are independent
        // fields, and setting one never fills the other.
        this.receiverContract = receiverContract;
    }
    /**
     * 寄件人联系人方式
     */
    public Contract getSenderContract() {
        return senderContract;
    }

    /**
     * 寄件人联系人方式
     */
    public void setSenderContract(Contract senderContract) {
        this.senderContract = senderContract;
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
     * 包裹宽，单位CM，保留两位小数，仅对KY_COST类型订单有效
     */
    public Double getTotalPackageWidth() {
        return totalPackageWidth;
    }

    /**
     * 包裹宽，单位CM，保留两位小数，仅对KY_COST类型订单有效
     */
    public void setTotalPackageWidth(Double totalPackageWidth) {
        // Width, like length and height, is kept in centimetres exactly as passed; no unit
        // conversion is done anywhere in this request.
        this.totalPackageWidth = totalPackageWidth;
    }
    /**
     * <p>
此处参数为包裹总重量，单位KG，精确小数点后两位，仅对KY_COST类型有效。
     */
    public Double getTotalPackageWeight() {
        return totalPackageWeight;
    }

    /**
     * <p>
此处参数为包裹总重量，单位KG，精确小数点后两位，仅对KY_COST类型有效。
     */
    public void setTotalPackageWeight(Double totalPackageWeight) {
        // Weight is in kilograms and is not compared with or derived from itemList; the caller
        // supplies the package total directly.
        this.totalPackageWeight = totalPackageWeight;
    }
    /**
     * 订单备注，仅对KY_COST类型有效
     */
    public String getTradeOrderRemark() {
        return tradeOrderRemark;
    }

    /**
     * 订单备注，仅对KY_COST类型有效
     */
    public void setTradeOrderRemark(String tradeOrderRemark) {
        this.tradeOrderRemark = tradeOrderRemark;
    }
    /**
     * 包裹体积，单位M³，保留四位小数，仅对KY_COST类型订单有效
     */
    public Double getTotalPackageVolume() {
        return totalPackageVolume;
    }

    /**
     * 包裹体积，单位M³，保留四位小数，仅对KY_COST类型订单有效
     */
    public void setTotalPackageVolume(Double totalPackageVolume) {
        // Volume is not computed from length, width and height: for a 10 by 20 by 30 cm package
        // the caller must pass 0.006 itself, since 6000 cm³ is 0.006 m³.
        this.totalPackageVolume = totalPackageVolume;
    }
    /**
     * 包裹高，单位CM，保留两位小数，仅对KY_COST类型订单有效
     */
    public Double getTotalPackageHeight() {
        return totalPackageHeight;
    }

    /**
     * 包裹高，单位CM，保留两位小数，仅对KY_COST类型订单有效
     */
    public void setTotalPackageHeight(Double totalPackageHeight) {
        this.totalPackageHeight = totalPackageHeight;
    }
    /**
     * 收件人地址
     */
    public AddressDTO getReceiverAddress() {
        return receiverAddress;
    }

    /**
     * 收件人地址
     */
    public void setReceiverAddress(AddressDTO receiverAddress) {
        // Only the receiver's address is part of this request; there is no sender address field to
        // set.
        this.receiverAddress = receiverAddress;
    }
    /**
     * 电子面单号
     */
    public String getWaybillCode() {
        return waybillCode;
    }

    /**
     * 电子面单号
     */
    public void setWaybillCode(String waybillCode) {
        // Together with expressCompanyCode, this code tells the server which existing waybill the
        // update applies to.
        this.waybillCode = waybillCode;
    }

    /**
     * No validation: a missing waybillCode, measures sent for a non-KY_COST order or negative
     * sizes all pass through to the server unchanged.
     */
    @Override
    public void checkKsBusinessParams() throws KsMerchantApiException {
        
    }

    /**
     * Copies all fifteen fields from the request into a new DTO, then serializes it once. The copy
     * order has no effect on the result. Any field added to the request class must be copied here
     * and declared in ParamDTO as well, or it will be silently dropped from the payload.
     */
    @Override
    public Map<String, String> getKsBusinessParam() {
        Map<String, String> udfParams = new HashMap<>();
        ParamDTO paramDTO = new ParamDTO();
        paramDTO.setGoodsDescription(this.goodsDescription);
        paramDTO.setPackagingDescription(this.packagingDescription);
        paramDTO.setTotalPackageLength(this.totalPackageLength);
        // The list reference is shared with the DTO, not copied, and it is serialized straight
        // away within this same call.
        paramDTO.setItemList(this.itemList);
        // Passed through as a raw string; nothing checks here that it is valid JSON.
        paramDTO.setExtData(this.extData);
        paramDTO.setReceiverContract(this.receiverContract);
        paramDTO.setSenderContract(this.senderContract);
        paramDTO.setExpressCompanyCode(this.expressCompanyCode);
        paramDTO.setTotalPackageWidth(this.totalPackageWidth);
        paramDTO.setTotalPackageWeight(this.totalPackageWeight);
        paramDTO.setTradeOrderRemark(this.tradeOrderRemark);
        paramDTO.setTotalPackageVolume(this.totalPackageVolume);
        paramDTO.setTotalPackageHeight(this.totalPackageHeight);
        paramDTO.setReceiverAddress(this.receiverAddress);
        paramDTO.setWaybillCode(this.waybillCode);

        udfParams.put("param", GsonUtils.toJSON(paramDTO));
        return udfParams;
    }

    /**
     * Mirrors the fifteen request fields one for one, so its field names become the keys of the
     * JSON sent under "param". Keeping it separate means only these values, and none of the base
     * support class's state, are serialized.
     */
    public static class ParamDTO {
        /**
        * 商品描述
        */
        private String goodsDescription;
        /**
        * 包裹描述，包裹材料类型，如文件/快件
        */
        private String packagingDescription;
        /**
        * 包裹长，单位CM，保留两位小数，仅对KY_COST类型订单有效
        */
        private Double totalPackageLength;
        /**
        * 商品列表
        */
        private List<ItemDTO> itemList;
        /**
        * 扩展字段，传回对应物流平台模板二维码中，详见通用要求以及：
快递，快运
ext_data支持参数：
orderItems:[{
"zeroByteNumber": 3,
"standingNumber": 1,
"handNumber": 2,
"realWeight": 5.12
}]
"extData": "{\"orderItems\":[{\"zeroByteNumber\": 3,\"standingNumber\": 1,\"handNumber\": 2,\"realWeight\": 5.12}]}"
        */
        private String extData;
        /**
        * 收件人联系人方式
        */
        private Contract receiverContract;
        /**
        * 寄件人联系人方式
        */
        private Contract senderContract;
        /**
        * 物流公司编码，可通过「查询可达网点」获取
        */
        private String expressCompanyCode;
        /**
        * 包裹宽，单位CM，保留两位小数，仅对KY_COST类型订单有效
        */
        private Double totalPackageWidth;
        /**
        * <p>
此处参数为包裹总重量，单位KG，精确小数点后两位，仅对KY_COST类型有效。
        */
        private Double totalPackageWeight;
        /**
        * 订单备注，仅对KY_COST类型有效
        */
        private String tradeOrderRemark;
        /**
        * 包裹体积，单位M³，保留四位小数，仅对KY_COST类型订单有效
        */
        private Double totalPackageVolume;
        /**
        * 包裹高，单位CM，保留两位小数，仅对KY_COST类型订单有效
        */
        private Double totalPackageHeight;
        /**
        * 收件人地址
        */
        private AddressDTO receiverAddress;
        /**
        * 电子面单号
        */
        private String waybillCode;

            /**
        * 商品描述
        */
        public String getGoodsDescription() {
            return goodsDescription;
        }

        /**
        * 商品描述
        */
        public void setGoodsDescription(String goodsDescription) {
            this.goodsDescription = goodsDescription;
        }
            /**
        * 包裹描述，包裹材料类型，如文件/快件
        */
        public String getPackagingDescription() {
            return packagingDescription;
        }

        /**
        * 包裹描述，包裹材料类型，如文件/快件
        */
        public void setPackagingDescription(String packagingDescription) {
            this.packagingDescription = packagingDescription;
        }
            /**
        * 包裹长，单位CM，保留两位小数，仅对KY_COST类型订单有效
        */
        public Double getTotalPackageLength() {
            return totalPackageLength;
        }

        /**
        * 包裹长，单位CM，保留两位小数，仅对KY_COST类型订单有效
        */
        public void setTotalPackageLength(Double totalPackageLength) {
            this.totalPackageLength = totalPackageLength;
        }
            /**
        * 商品列表
        */
        public List<ItemDTO> getItemList() {
            return itemList;
        }

        /**
        * 商品列表
        */
        public void setItemList(List<ItemDTO> itemList) {
            // Holds the same list instance that was set on the outer request.
            this.itemList = itemList;
        }
            /**
        * 扩展字段，传回对应物流平台模板二维码中，详见通用要求以及：
快递，快运
ext_data支持参数：
orderItems:[{
"zeroByteNumber": 3,
"standingNumber": 1,
"handNumber": 2,
"realWeight": 5.12
}]
"extData": "{\"orderItems\":[{\"zeroByteNumber\": 3,\"standingNumber\": 1,\"handNumber\": 2,\"realWeight\": 5.12}]}"
        */
        public String getExtData() {
            return extData;
        }

        /**
        * 扩展字段，传回对应物流平台模板二维码中，详见通用要求以及：
快递，快运
ext_data支持参数：
orderItems:[{
"zeroByteNumber": 3,
"standingNumber": 1,
"handNumber": 2,
"realWeight": 5.12
}]
"extData": "{\"orderItems\":[{\"zeroByteNumber\": 3,\"standingNumber\": 1,\"handNumber\": 2,\"realWeight\": 5.12}]}"
        */
        public void setExtData(String extData) {
            // Receives the already-encoded extData text; serializing this DTO encodes it a second
            // time as a string value.
            this.extData = extData;
        }
            /**
        * 收件人联系人方式
        */
        public Contract getReceiverContract() {
            return receiverContract;
        }

        /**
        * 收件人联系人方式
        */
        public void setReceiverContract(Contract receiverContract) {
            this.receiverContract = receiverContract;
        }
            /**
        * 寄件人联系人方式
        */
        public Contract getSenderContract() {
            return senderContract;
        }

        /**
        * 寄件人联系人方式
        */
        public void setSenderContract(Contract senderContract) {
            this.senderContract = senderContract;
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
        * 包裹宽，单位CM，保留两位小数，仅对KY_COST类型订单有效
        */
        public Double getTotalPackageWidth() {
            return totalPackageWidth;
        }

        /**
        * 包裹宽，单位CM，保留两位小数，仅对KY_COST类型订单有效
        */
        public void setTotalPackageWidth(Double totalPackageWidth) {
            this.totalPackageWidth = totalPackageWidth;
        }
            /**
        * <p>
此处参数为包裹总重量，单位KG，精确小数点后两位，仅对KY_COST类型有效。
        */
        public Double getTotalPackageWeight() {
            return totalPackageWeight;
        }

        /**
        * <p>
此处参数为包裹总重量，单位KG，精确小数点后两位，仅对KY_COST类型有效。
        */
        public void setTotalPackageWeight(Double totalPackageWeight) {
            this.totalPackageWeight = totalPackageWeight;
        }
            /**
        * 订单备注，仅对KY_COST类型有效
        */
        public String getTradeOrderRemark() {
            return tradeOrderRemark;
        }

        /**
        * 订单备注，仅对KY_COST类型有效
        */
        public void setTradeOrderRemark(String tradeOrderRemark) {
            this.tradeOrderRemark = tradeOrderRemark;
        }
            /**
        * 包裹体积，单位M³，保留四位小数，仅对KY_COST类型订单有效
        */
        public Double getTotalPackageVolume() {
            return totalPackageVolume;
        }

        /**
        * 包裹体积，单位M³，保留四位小数，仅对KY_COST类型订单有效
        */
        public void setTotalPackageVolume(Double totalPackageVolume) {
            this.totalPackageVolume = totalPackageVolume;
        }
            /**
        * 包裹高，单位CM，保留两位小数，仅对KY_COST类型订单有效
        */
        public Double getTotalPackageHeight() {
            return totalPackageHeight;
        }

        /**
        * 包裹高，单位CM，保留两位小数，仅对KY_COST类型订单有效
        */
        public void setTotalPackageHeight(Double totalPackageHeight) {
            this.totalPackageHeight = totalPackageHeight;
        }
            /**
        * 收件人地址
        */
        public AddressDTO getReceiverAddress() {
            return receiverAddress;
        }

        /**
        * 收件人地址
        */
        public void setReceiverAddress(AddressDTO receiverAddress) {
            this.receiverAddress = receiverAddress;
        }
            /**
        * 电子面单号
        */
        public String getWaybillCode() {
            return waybillCode;
        }

        /**
        * 电子面单号
        */
        public void setWaybillCode(String waybillCode) {
            this.waybillCode = waybillCode;
        }
        
    }

    @Override
    public String getApiMethodName() {
        // Must stay consistent with the path below; both name the update endpoint.
        return "open.express.ebill.update";
    }

    @Override
    public Class<OpenExpressEbillUpdateResponse> getResponseClass() {
        return OpenExpressEbillUpdateResponse.class;
    }

    @Override
    public HttpRequestMethod getHttpRequestMethod() {
        // POST suits this request, the largest payload among the express requests in this package.
        return HttpRequestMethod.POST;
    }

    @Override
    public String getRequestSpecialPath() {
        // The path mirrors the dotted method name with slashes.
        return "/open/express/ebill/update";
    }
}
