/*
 * Declares one no-argument method that starts the group live-code flow.
 */
package com.syrizo.wework.marketing.service;

public interface GroupLiveCodeService {
    /**
     * 启动群活码流程
     */
    void start();
}
