package com.syrizo.wework.app.dto.response;

import lombok.Data;

/**
 * 错误日志上报的一条明细（AppLogRespDto.logReportDetails）；该上报功能的服务不在本程序中。
 */
@Data
public class LogReportDetail {
}
