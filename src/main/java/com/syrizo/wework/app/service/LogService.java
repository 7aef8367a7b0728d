/*
 * Declares the contract for persisting a batch of log request records.
 */
package com.syrizo.wework.app.service;

import com.syrizo.wework.app.dto.request.LogReqDto;

import java.util.List;

public interface LogService {

    void saveLogs(List<LogReqDto> logReqDtoList);

}
