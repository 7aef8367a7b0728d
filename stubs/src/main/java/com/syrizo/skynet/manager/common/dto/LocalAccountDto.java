package com.syrizo.skynet.manager.common.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * STAND-IN for the sign-in system's (skynet manager's) account class. The sign-in system stores it,
 * JDK-serialized, in Redis under the app-token key (and in the session); the program only reads it.
 */
@Data
public class LocalAccountDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String loginName;

    private String name;

    private String avatar;
}
