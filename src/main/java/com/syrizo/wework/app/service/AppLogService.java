/*
 * Declares one operation that forwards a log-pull request and returns its outcome as a
 * PullLogRespDto.
 */
package com.syrizo.wework.app.service;

import com.syrizo.wework.app.dto.request.PullLogReqDto;
import com.syrizo.wework.app.dto.request.PullLogRespDto;

public interface AppLogService {

    /**
     * 拉取日志
     * @return PullLogRespDto
     */
    PullLogRespDto pullLog(PullLogReqDto pullLogReqDto);
}
