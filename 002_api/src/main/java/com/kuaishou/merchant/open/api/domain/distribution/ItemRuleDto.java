/*
 * Holds one item rule, made of a list of QuotaConditionDto entries and an Integer apply type,
 * behind plain accessors with no checks.
 */
package com.kuaishou.merchant.open.api.domain.distribution;

import java.util.List;

public class ItemRuleDto {

    private List<QuotaConditionDto> quotaCondition;

    private Integer applyType;

    public List<QuotaConditionDto> getQuotaCondition() {
        return quotaCondition;
    }

    /**
     * The caller's list is kept as the same reference and is not copied, so later edits to it show
     * through getQuotaCondition; it stays null until set.
     */
    public void setQuotaCondition(List<QuotaConditionDto> quotaCondition) {
        this.quotaCondition = quotaCondition;
    }

    public Integer getApplyType() {
        return applyType;
    }

    public void setApplyType(Integer applyType) {
        this.applyType = applyType;
    }
}
