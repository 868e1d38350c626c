/*
 * Holds one order's settlement and bill figures: payment, freight, commissions to the platform,
 * distributor, kzk, activity user and registered talent, allowances, refunds, income and
 * settlement status, plus nested product and refund lists. Lombok @Data generates getters,
 * setters, equals, hashCode and toString over every field, and nothing is computed here. Totals
 * such as totalIncome and totalOutgoingAmount are stored as given and are not derived from the
 * other fields.
 */
package com.kuaishou.merchant.open.api.domain.funds;

import java.util.List;

import lombok.Data;

/**
 * Every numeric field is a boxed Long or Integer, so an unset value is null rather than zero and
 * must be checked before unboxing. sellerId is a Long while settleMerchantId is a String, so
 * comparing the two needs a conversion. The pairs freightWhenOrder and freightWhenNow, and
 * settleWhenOrder and settleWhenNow, each hold the same figure under two configurations and may
 * differ.
 */
@Data
public class OrderBillDetail {

    /**
     * 下单时运费金额
     */
    private Long freightWhenOrder;

    /**
     * 平台手续费比例
     */
    private Long platformCommissionRate;

    /**
     * 活动用户佣金
     */
    private Long activityUserCommissionAmount;

    /**
     * 结算商家id
     */
    private String settleMerchantId;

    /**
     * 平台佣金金额
     */
    private Long platformCommissionAmount;

    /**
     * 分销佣金金额
     */
    private Long distributorCommissionAmount;

    /**
     * 商品简述信息
     */
    private List<GeneralProductInfoDto> productInfo;

    /**
     * 实付金额
     */
    private Long actualPayAmount;

    /**
     * 结算时间
     */
    private Long settlementTime;

    /**
     * 投放推广佣金比例
     */
    private Long investmentPromotionRate;

    /**
     * 花呗实付金额
     */
    private Long huabeiAmount;

    /**
     * 订单状态
     */
    private Integer orderStatus;

    /**
     * 订单创建时间
     */
    private Long orderCreateTime;

    /**
     * 当前结算配置结算金额
     */
    private Long settleWhenNow;

    /**
     * 入账账户名称
     */
    private String accountName;

    /**
     * 下单时结算配置结算金额
     */
    private Long settleWhenOrder;

    /**
     * 总支出费用
     */
    private Long totalOutgoingAmount;

    /**
     * 商家id
     */
    private Long sellerId;

    /**
     * kzk类型
     */
    private Long kzkType;

    /**
     * 平台补贴金额
     */
    private Long platformAllowanceAmount;

    /**
     * kzk id
     */
    private Long kzkId;

    /**
     * 结算状态
     */
    private String settlementStatus;

    /**
     * 当前结算配置运费金额
     */
    private Long freightWhenNow;

    /**
     * 分销佣金比例
     */
    private Long distributorCommissionRate;

    /**
     * 退款信息
     */
    private List<GeneralRefundInfo> refundInfo;

    /**
     * 活动用户id
     */
    private Long activityUserId;

    /**
     * 总收入
     */
    private Long totalIncome;

    /**
     * 分销商id
     */
    private Long distributorId;

    /**
     * 结算金额
     */
    private Long settlementAmount;

    /**
     * kzk佣金金额
     */
    private Long kzkCommissionAmount;

    /**
     * 主播金额
     */
    private Long anchorAmount;

    /**
     * 总退金额
     */
    private Long totalRefundAmount;

    /**
     * 订单id
     */
    private Long orderId;

    /**
     * 入账账户渠道
     */
    private String accountChannel;

    /**
     * kzk佣金比例
     */
    private Long kzkCommissionRate;

    /**
     * 报名达人id
     */
    private Long serviceUserId;

    /**
     * 报名达人佣出金额
     */
    private Long serviceAmount;

    /**
     * 报名达人佣金比例
     */
    private Long serviceCommissionRole;

    /**
     * 用户订单备注
     */
    private String orderRemark;
}
