/*
 * Plain data holder for one subscription's site, carrier, sender addresses, settlement account and
 * quantity counters. Lombok @Data generates all accessors and value equality.
 */
package com.kuaishou.merchant.open.api.domain.express;

import java.util.List;

import lombok.Data;

@Data
public class SubscribeDTO {
    /**
     * 网点code
     */
    private String netSiteCode;

    /**
     * 剩余额度
     */
    private Long availableQuantity;

    /**
     * 电子面单类型
     */
    private Integer expressCompanyType;

    /**
     * 寄件人信息
     */
    private List<AddressDTO> senderAddress;


    /**
     * 作废数量
     */
    private Long cancelQuantity;

    /**
     * 网点名称
     */
    private String netSiteName;

    /**
     * 使用数量
     */
    private Long usedQuantity;

    /**
     * 快递公司编码
     */
    private String expressCompanyCode;

    /**
     * Like the other quantity counters, this is a boxed Long, so an unset value is null rather
     * than 0, and callers must check for null before unboxing it.
     */
    private Long recycledQuantity;

    private Long allocatedQuantity;

    /**
     * 结算账号
     */
    private String settleAccount;
}
