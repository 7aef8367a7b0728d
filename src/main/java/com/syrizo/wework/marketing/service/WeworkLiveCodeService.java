/*
 * Declares one no-argument start method and defines no behaviour here.
 */
package com.syrizo.wework.marketing.service;

public interface WeworkLiveCodeService {
    void start();
}
