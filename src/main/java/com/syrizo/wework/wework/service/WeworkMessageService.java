package com.syrizo.wework.wework.service;

import com.syrizo.wework.msg.common.model.WeworkMessage;

/**
 * 业务层处理微信消息上报
 *
 */
public interface WeworkMessageService {

    /**
     * 上报的消息
     * @param message 微信消息
     */
    void handleUpMessage(WeworkMessage message);
}
