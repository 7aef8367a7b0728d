/*
 * Turns a log-pull request from the logged-in user into a PullLogReq and sends it through
 * OperateService. pullLog first requires a current user from LoginUtils and valid request params.
 * It then builds the outgoing request from both sources. A null reply raises
 * IllegalArgumentException. Otherwise the reply's code, message and request id are copied into
 * PullLogRespDto, so an error reported by the remote side is returned as data rather than thrown.
 */
package com.syrizo.wework.app.service.impl;

import com.google.common.base.Preconditions;
import com.syrizo.wework.app.dto.request.PullLogReqDto;
import com.syrizo.wework.app.dto.request.PullLogRespDto;
import com.syrizo.wework.app.service.AppLogService;
import com.syrizo.wework.link.common_dto.dto.BaseResponse;
import com.syrizo.wework.link.common_dto.enums.OpPlatform;
import com.syrizo.wework.link.service.OperateService;
import com.syrizo.wework.link.service.operate.request.PullLogReq;
import com.syrizo.wework.msg.common.dto.CurrentUserInfo;
import com.syrizo.wework.msg.common.utils.LoginUtils;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AppLogServiceImpl implements AppLogService {

    private static final Logger log = LoggerFactory.getLogger(AppLogServiceImpl.class);

    @Autowired
    private OperateService operateService;

    @Override
    public PullLogRespDto pullLog(PullLogReqDto pullLogReqDto) {
        CurrentUserInfo currentUserInfo = LoginUtils.getCurrentUser();
        //校验当前操作用户是否存在
        Preconditions.checkArgument(Objects.nonNull(currentUserInfo), "当前操作用户信息为空");
        // Logged before the params are validated, so the user id is recorded even when validation
        // then fails.
        log.info("pullLog,当前操作用户id:{}", currentUserInfo.getId());
        //校验请求参数
        pullLogReqDto.validateParams();

        PullLogReq req = new PullLogReq();
        req.setWeworkId(pullLogReqDto.getWeworkId());
        // bizId and corpId are taken from the logged-in user rather than from the request DTO.
        req.setBizId(currentUserInfo.getBizId());
        req.setCorpId(currentUserInfo.getCorpId());
        // The platform is always fixed to manager for pulls made here.
        req.setOpPlatform(OpPlatform.manager.getType());
        req.setDateFrom(pullLogReqDto.getStartTime());
        req.setDateTo(pullLogReqDto.getEndTime());
        req.setType(pullLogReqDto.getType());
        req.setUploadMethod(pullLogReqDto.getUploadMethod());

        // 发送请求
        BaseResponse baseResponse = operateService.pullLog(req);
        // 校验返回值
        Preconditions.checkArgument(Objects.nonNull(baseResponse), "拉取日志异常");

        PullLogRespDto pullLogRespDto = new PullLogRespDto();
        // The code is copied without any success check, so callers must inspect errorCode
        // themselves.
        pullLogRespDto.setErrorCode(baseResponse.getCode());
        pullLogRespDto.setErrorMessage(baseResponse.getMsg());
        pullLogRespDto.setRequestId(baseResponse.getRequestId());

        return pullLogRespDto;
    }

}
