/*
 * Read-only queries on terminal operation logs by request id. queryFinishedLog turns the rows from
 * queryFinishedLogList into a map from request id to response body.
 */
package com.syrizo.wework.dal.link.mapper;

import com.syrizo.wework.dal.link.entity.LinkOpLog;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

/**
 * 终端操作日志 DAO（本程序的只读视图，链接服务写入）；bean 名与链接服务的 LinkOpLogMapper 区分
 */
@Component("dalLinkOpLogMapper")
public interface LinkOpLogMapper {

    /**
     * 请求id 对应的日志（含请求体和结果），没有时为 null。
     */
    LinkOpLog queryByRequestId(@Param("requestId") String requestId);

    /**
     * 这些请求中已完成的：请求id -> 结果 JSON。
     */
    default Map<String, String> queryFinishedLog(List<String> requestIds) {
        // Collectors.toMap throws IllegalStateException if two rows share a request id, and
        // NullPointerException if a responseBody is null. Request ids with no finished log are
        // simply absent from the map.
        return queryFinishedLogList(requestIds).stream()
                .collect(Collectors.toMap(LinkOpLog::getRequestId, LinkOpLog::getResponseBody));
    }

    /**
     * 这些请求中已完成（status 2）且有结果的日志。
     */
    List<LinkOpLog> queryFinishedLogList(@Param("requestIds") List<String> requestIds);
}
