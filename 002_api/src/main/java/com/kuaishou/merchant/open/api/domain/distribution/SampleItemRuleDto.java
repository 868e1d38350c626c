/*
 * Ties a Long item id to a list of ItemRuleDto rules for that item. Both fields are nullable and
 * are stored exactly as set.
 */
package com.kuaishou.merchant.open.api.domain.distribution;

import java.util.List;

public class SampleItemRuleDto {

    private Long itemId;

    private List<ItemRuleDto> itemRule;

    public Long getItemId() {
        return itemId;
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }

    public List<ItemRuleDto> getItemRule() {
        return itemRule;
    }

    public void setItemRule(List<ItemRuleDto> itemRule) {
        this.itemRule = itemRule;
    }
}
