/*
 * Declares account operations that list accounts, bind, unbind or change a bound user, and read
 * online logs; the three binding operations share BindUserReqDto and return nothing.
 */
package com.syrizo.wework.wework.service;

import com.syrizo.wework.wework.dto.request.account.BindUserReqDto;
import com.syrizo.wework.wework.dto.request.account.OnlineLogReqDto;
import com.syrizo.wework.wework.dto.request.account.WeworkAccountReqDto;
import com.syrizo.wework.wework.dto.response.account.OnlineLogRespDto;
import com.syrizo.wework.wework.dto.response.account.WeworkAccountRespDto;

import java.util.List;

/**
 * 企微账号管理
 *
 */

public interface WeworkAccountService {

    List<WeworkAccountRespDto> list(WeworkAccountReqDto req);

    void unbinding(BindUserReqDto bindUserReqDto);

    void binding(BindUserReqDto bindUserReqDto);

    void changeBindUser(BindUserReqDto reqDto);

    List<OnlineLogRespDto> onlineLog(OnlineLogReqDto reqDto);

}
