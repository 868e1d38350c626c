/*
 * Describes a customer print template with its link to a standard template code, its carrier and
 * its placeholder keys. Lombok generates all accessors and value equality.
 */
package com.kuaishou.merchant.open.api.domain.express;

import java.util.List;

import lombok.Data;

/**
 * equals and hashCode compare every field, including placeholderKeys by its list contents.
 */
@Data
public class TemplateCustomDTO {
    /**
     * 客户打印模板名称
     */
    private String customTemplateName;

    /**
     * 客户打印模板code
     */
    private String customTemplateCode;

    /**
     * 标准打印模板code
     */
    private String standardTemplateCode;

    /**
     * 展示样例
     */
    private String customTemplateUrl;

    /**
     * 快递公司名字
     */
    private String expressCompanyName;

    /**
     * 模板类型
     */
    private Integer type;

    /**
     * 快递公司code
     */
    private String expressCompanyCode;

    /**
     * 模板中的变量
     */
    private List<String> placeholderKeys;
}
