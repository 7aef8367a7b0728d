package com.syrizo.common.enums;

/** An enum constant with a stored int value and a display description. */
public interface EnumService {

    /**
     * The int kept in storage; the description is for display only.
     */
    int getValue();

    String getDesc();
}
