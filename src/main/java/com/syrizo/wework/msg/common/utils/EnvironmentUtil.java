/*
 * Holds the running environment in a static field that Spring sets from app.env when it builds
 * this bean; before that the field reads dev.
 */
package com.syrizo.wework.msg.common.utils;

import java.util.Arrays;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 运行环境, 取自配置 app.env
 */
@Component
public class EnvironmentUtil {

    public enum Environment {
        rd, dev, test, prod
    }

    private static Environment environment = Environment.dev;

    public EnvironmentUtil(@Value("${app.env:dev}") String env) {
        // valueOf is case-sensitive and throws for any name outside rd, dev, test and prod, which
        // fails bean creation.
        EnvironmentUtil.environment = Environment.valueOf(env);
    }

    public static Environment getEnvironment() {
        return environment;
    }

    /**
     * True when the current environment is among the arguments; no arguments give false.
     */
    public static boolean isXXEnvironment(Environment... environments) {
        return Arrays.asList(environments).contains(environment);
    }
}
