/*
 * Describes one goods line: a title, a Long quantity, a specs string and per-item volume, weight,
 * length, width and height as Double values. Each is a nullable field with a plain getter and
 * setter.
 */
package com.kuaishou.merchant.open.api.domain.express;

/**
 * No accessor converts, validates or derives a value. For example, itemVolume is not computed from
 * length times width times height and may disagree with them.
 */
public class Item{
    private String itemTitle;
    private Long itemQuantity;
    private String itemSpecs;
    private Double itemVolume;
    private Double itemWeight;
    private Double itemLength;
    private Double itemWidth;
    private Double itemHeight;

    public String getItemTitle() {
        return this.itemTitle;
    }

    public void setItemTitle(String itemTitle) {
        this.itemTitle = itemTitle;
    }

    public Long getItemQuantity() {
        return this.itemQuantity;
    }

    /**
     * No lower bound is enforced, so zero, negative or null quantities are stored as given.
     */
    public void setItemQuantity(Long itemQuantity) {
        this.itemQuantity = itemQuantity;
    }

    public String getItemSpecs() {
        return this.itemSpecs;
    }

    public void setItemSpecs(String itemSpecs) {
        this.itemSpecs = itemSpecs;
    }

    /**
     * Each Double is null until set, so unboxing it into a primitive double before it is set
     * throws NullPointerException.
     */
    public Double getItemVolume() {
        return this.itemVolume;
    }

    public void setItemVolume(Double itemVolume) {
        this.itemVolume = itemVolume;
    }

    public Double getItemWeight() {
        return this.itemWeight;
    }

    public void setItemWeight(Double itemWeight) {
        this.itemWeight = itemWeight;
    }

    public Double getItemLength() {
        return this.itemLength;
    }

    public void setItemLength(Double itemLength) {
        this.itemLength = itemLength;
    }

    public Double getItemWidth() {
        return this.itemWidth;
    }

    public void setItemWidth(Double itemWidth) {
        this.itemWidth = itemWidth;
    }

    public Double getItemHeight() {
        return this.itemHeight;
    }

    public void setItemHeight(Double itemHeight) {
        this.itemHeight = itemHeight;
    }
}
