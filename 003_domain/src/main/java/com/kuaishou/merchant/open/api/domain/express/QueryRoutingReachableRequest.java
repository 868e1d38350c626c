/*
 * Plain mutable data holder for a routing reachability query. Lombok @Data generates getters,
 * setters, equals, hashCode and toString over all fields, and unset fields stay null.
 */
package com.kuaishou.merchant.open.api.domain.express;

import java.util.List;

import lombok.Data;

@Data
public class QueryRoutingReachableRequest {

    private String requestId;

    /**
     * 快递公司CODE
     */
    private String expressCompanyCode;

    private Integer type;

    /**
     * 发件人信息
     */
    private AddressDTO senderAddress;

    /**
     * 收件人信息
     */
    private AddressDTO receiverAddress;

    /**
     * 快递产品编码
     */
    private String expressProductCode;


    /**
     * 快递增值服务信息
     */
    private List<ExpressServiceDTO> expressServices;
}
