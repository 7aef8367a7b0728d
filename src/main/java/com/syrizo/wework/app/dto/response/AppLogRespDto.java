/*
 * Lombok @Data response bean for one app log record, pairing integer type and status with string
 * fields and holding a detail list.
 */
package com.syrizo.wework.app.dto.response;

import java.util.Date;
import java.util.List;

import lombok.Data;

@Data
public class AppLogRespDto {
    private Long id;
    private String errContent;
    private Integer type;
    private String typeStr;
    private Integer totalNum;
    private Integer status;
    private  String statusStr;
    private Date uploadTime;
    private List<LogReportDetail> logReportDetails;
}
