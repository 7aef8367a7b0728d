package com.syrizo.user.center.api.enums;

/** The user center's products that a business may have. */
public enum ProductTypeEnum {

    WEWORK(1);

    private final Integer value;

    ProductTypeEnum(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
}
