/*
 * Builds strings of random decimal digits.
 */
package com.syrizo.wework.msg.common.utils;

import java.util.concurrent.ThreadLocalRandom;

/**
 * 随机数字串
 */
public final class RandomIntUtils {

    private RandomIntUtils() {
    }

    /** length 位随机数字（可有前导 0）。 */
    public static String getRandomNumber(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each digit is drawn separately from 0 to 9, and length 0 gives an empty string.
            sb.append(ThreadLocalRandom.current().nextInt(10));
        }
        return sb.toString();
    }
}
