/*
 * Wraps each log request with a timestamp and a method label into a JSON document and indexes it
 * into the configured index under type "doc". log() builds and serializes the map, then indexes
 * either on the caller's thread or through a single background thread, depending on a
 * configuration flag. doLog() performs the index call, and destroy() stops the background thread
 * when the bean is destroyed.
 */
package com.syrizo.wework.app.utils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.syrizo.wework.app.dto.request.LogReqDto;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.PreDestroy;

import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.common.xcontent.XContentType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class ElasticSearchClient {
    private static final Logger log = LoggerFactory.getLogger(ElasticSearchClient.class);

    private RestHighLevelClient restHighLevelClient;
    @Value("${elasticsearch.index.weworkLog}")
    private String index;

    /**
     * Defaults to false when the property is absent, so indexing runs asynchronously unless this
     * is enabled.
     */
    @Value("${wework.enable.synclog:false}")
    Boolean enableSyncLog;

    private static final String DEFAULT_TYPE = "doc";
    private ObjectMapper objectMapper;

    @Autowired
    public ElasticSearchClient(final RestHighLevelClient restHighLevelClient) {
        this.restHighLevelClient = restHighLevelClient;
        objectMapper = new ObjectMapper();
    }
    private static final String INPUT_PARAMETER_KEY = "inputParameter";
    private static final String DEFAULT_TIMESTAMP_KEY = "@timestamp";
    private static final String METHOD_KEY = "method";
    /**
     * With one worker thread, queued documents are indexed one at a time in submission order.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();
    public void log(LogReqDto logReqDto, String method) {
        Date timestamp = new Date();

        final Map<String, Object> sourceMap = new HashMap();
        sourceMap.put(INPUT_PARAMETER_KEY, logReqDto);
        sourceMap.put(DEFAULT_TIMESTAMP_KEY, timestamp);
        sourceMap.put(METHOD_KEY, method);
        try {
            // Serializing here means the queued task gets a fixed string, so later changes to the
            // request do not alter the queued document.
            final String sourceString = objectMapper.writeValueAsString(sourceMap);
            if (enableSyncLog) {
                doLog(sourceString);
            } else {
                executorService.submit(() -> {
                    doLog(sourceString);
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void doLog(String sourcesString) {
        try {
            IndexRequest indexRequest = new IndexRequest(index, DEFAULT_TYPE);
            indexRequest.source(sourcesString, XContentType.JSON);
            restHighLevelClient.index(indexRequest, RequestOptions.DEFAULT);
        } catch (IOException e) {
            // The IOException is logged rather than rethrown, so indexing I/O failures do not
            // reach log()'s caller.
            log.error("doLog : {} ", e);
        }

    }

    @PreDestroy
    public void destroy() {
        // shutdown lets already submitted tasks finish but accepts no new ones.
        executorService.shutdown();
    }

}
