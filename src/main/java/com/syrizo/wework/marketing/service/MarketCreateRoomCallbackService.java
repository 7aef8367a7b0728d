/*
 * Callback contract for create-and-rename chat room results, plus a timeout hook that its
 * documentation says marks work abandoned.
 */
package com.syrizo.wework.marketing.service;

import com.syrizo.wework.link.common_dto.dto.OpBaseResponse;

public interface MarketCreateRoomCallbackService {

    /**
     * 建群且改名结果回调
     *
     * @param opBaseResponse
     */
    void onCreateRoomAndRename(OpBaseResponse opBaseResponse);

    /**
     * 回调超时，需处理成抛弃状态
     *
     */
    void onTimeout();
}
