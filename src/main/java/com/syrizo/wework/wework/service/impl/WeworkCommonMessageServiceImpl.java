/*
 * Stores and reads WeWork chat messages in Elasticsearch through one shared RestHighLevelClient,
 * using two indexes: one holds message-id records used to tell whether a message was already seen,
 * the other holds the message documents. syncFile2Es uses searchFile to find message documents for
 * each file that still lack a fileUrl, batches partial updates for them into one bulk request, and
 * returns the file ids whose updates all went through. The query methods build bool queries, run
 * them and map each hit's source JSON to WeworkMessage with fastjson. Elasticsearch IOExceptions
 * are logged and turned into false, empty or null results instead of being thrown.
 */
package com.syrizo.wework.wework.service.impl;

import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.syrizo.wework.dal.wework.entity.WeworkFile;
import com.syrizo.wework.msg.common.model.WeworkMessage;
import com.syrizo.wework.wework.dto.file.WeworkFileDto;
import com.syrizo.wework.wework.dto.message.WeworkMessageIndex;
import com.syrizo.wework.wework.service.WeworkCommonMessageService;

import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.elasticsearch.action.bulk.BulkItemResponse;
import org.elasticsearch.action.bulk.BulkRequest;
import org.elasticsearch.action.bulk.BulkResponse;
import org.elasticsearch.action.get.GetRequest;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.index.IndexResponse;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.update.UpdateRequest;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.common.xcontent.XContentType;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.SearchHits;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.elasticsearch.search.sort.SortOrder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * <p>
 * Wechat消息公共服务
 * </p>
 *
 */
@Service
public class WeworkCommonMessageServiceImpl implements WeworkCommonMessageService {
    private static final Logger log = LoggerFactory.getLogger(WeworkCommonMessageServiceImpl.class);

    /**
     * Name of the message-document index; this placeholder has no default, so the property must be
     * set for the bean to start.
     */
    @Value("${elasticsearch.index.weworkMessage}")
    private String weworkMessageIndex;

    /**
     * Index for message-id records; the text after the colon is used when the property is absent.
     */
    @Value("${elasticsearch.index.weworkMessageIds:dev_wework_messsage_ids}")
    private String weworkMessageIdsIndex;

    /**
     * Mapping type passed to every get, index, update and search request in this class.
     */
    private String defaultType = "doc";

    @Autowired
    private RestHighLevelClient restHighLevelClient;
    @Override
    public boolean existsMsgId(String uniqueId) {
        log.info("existsMsgId key:{}", uniqueId);
        // A blank id throws IllegalArgumentException before any request is sent.
        Preconditions.checkArgument(StringUtils.isNotBlank(uniqueId), "消息id不能为空");
        GetRequest getRequest = new GetRequest(weworkMessageIdsIndex, defaultType, uniqueId);

        boolean exists = false;
        try {
            exists = restHighLevelClient.exists(getRequest, RequestOptions.DEFAULT);
        } catch (IOException e) {
            log.info("exists uniqueId:{}", uniqueId, e);
        }
        return exists;
    }

    @Override
    public void insertMsgId(WeworkMessageIndex messageIndex) {
        log.info("insertMsgId index:{}", JSON.toJSONString(messageIndex));
        // Validation runs first so an invalid index object never reaches Elasticsearch.
        messageIndex.validate();
        IndexRequest indexRequest = new IndexRequest(weworkMessageIdsIndex, defaultType, messageIndex.getUniqueId());
        try {
            indexRequest.source(JSON.toJSONString(messageIndex), XContentType.JSON);
            IndexResponse response = restHighLevelClient.index(indexRequest, RequestOptions.DEFAULT);
            log.info("res:{}", JSON.toJSONString(response));
        } catch (JsonProcessingException e) {
            log.error("error2:{}", messageIndex, e);
        } catch (IOException e) {
            log.error("error:{}", messageIndex, e);
        }
    }

    @Override
    public Set<Long> syncFile2Es(List<WeworkFile> weworkFileList) {
        Set<Long> syncIds = Sets.newHashSet();
        BulkRequest bulkRequest = new BulkRequest();
        int bulkSize = 0;
        List<Long> bulkFileIds = Lists.newArrayList();
        for (WeworkFile wechatFile: weworkFileList) {
            WeworkFileDto wechatFileDto = new WeworkFileDto();
            wechatFileDto.setUniqueId(wechatFile.getUniqueId());
            wechatFileDto.setFileUrl(wechatFile.getFileUrl());
            wechatFileDto.setFileName(wechatFile.getFileName());
            wechatFileDto.setContentType(wechatFile.getContentType());
            wechatFileDto.setVideoCover(wechatFile.getVideoCover());
            wechatFileDto.initFileTypeStr();

            // 根据uniqueId从es搜索对应的文件消息, 更新fileUrl
            List<String> ids = this.searchFile(wechatFileDto);
            // No hits also covers a failed search, since searchFile returns an empty list then;
            // such a file is never added to syncIds.
            if (ids.size() > 0) {
                for (String id : ids) {
                    UpdateRequest updateRequest = new UpdateRequest(weworkMessageIndex, defaultType, id);
                    String jsonString = JSON.toJSONString(wechatFileDto);
                    updateRequest.doc(jsonString, XContentType.JSON);

                    bulkRequest.add(updateRequest);
                    // bulkFileIds runs in step with bulkRequest: entry i is the file id behind the
                    // i-th update. A file whose search returned two ids adds its id twice, at
                    // positions 0 and 1.
                    bulkFileIds.add(wechatFile.getId());
                    bulkSize ++;
                }
                // Added before the bulk call runs; removed again below if any of its update items
                // fail.
                syncIds.add(wechatFile.getId());
            } else {
                log.warn("syncFile2Es error: no search response,uniqueId={}", wechatFileDto.getUniqueId());
            }
        }

        //有待更新的记录时才提交请求
        try {
            if (bulkSize > 0) {
                BulkResponse bulkResponse = restHighLevelClient.bulk(bulkRequest, RequestOptions.DEFAULT);
                for (BulkItemResponse item : bulkResponse.getItems()) {
                    if (item.isFailed()) {
                        log.error("syncFile2Es error: item fail,id={},msg={}", item.getId(), item.getFailureMessage());
                        // getItemId is the item's position in the bulk request, which maps back
                        // through bulkFileIds to the file id.
                        syncIds.remove(bulkFileIds.get(item.getItemId()));
                    }
                }
            }
        } catch (IOException e) {
            log.error("syncFile2Es error: bulk fail,syncIds={}", syncIds);
            // A failed bulk call means no update can be confirmed, so the whole result set is
            // emptied.
            syncIds.clear();
        }

        return syncIds;
    }

    /**
     * es中查询附件信息
     */
    private List<String> searchFile(WeworkFileDto weworkFileDto) {
        SearchRequest searchRequest = new SearchRequest(new String[]{weworkMessageIndex});
        searchRequest.types(new String[]{defaultType});
        BoolQueryBuilder queryBuilder = QueryBuilders.boolQuery()
                .mustNot(QueryBuilders.existsQuery("fileUrl"));
        queryBuilder.must(QueryBuilders.termQuery("_id", weworkFileDto.getUniqueId()));

        SearchSourceBuilder searchSourceBuilder = new SearchSourceBuilder();
        searchSourceBuilder.query(queryBuilder);
        searchRequest.source(searchSourceBuilder);

        SearchResponse searchResponse = null;
        try {
            // A failed search is logged and yields an empty list, the same result as finding
            // nothing.
            searchResponse = restHighLevelClient.search(searchRequest,RequestOptions.DEFAULT);
        } catch (IOException e) {
            log.error("Search es failed, searchRequest={}", searchRequest, e);
            searchResponse = null;
        }

        if (Objects.isNull(searchResponse)) {
            return Collections.emptyList();
        }

        SearchHits hits = searchResponse.getHits();
        SearchHit[] searchHits = hits.getHits();

        List<String> ids = Lists.newArrayList();
        // No size is set on the source builder, so at most Elasticsearch's default page of 10 hits
        // is returned.
        for (SearchHit searchHit : searchHits) {
            ids.add(searchHit.getId());
        }
        return ids;
    }


    /**
     * 企微消息表es中查询单个消息
     * @param uniqueId 消息唯一id
     */
    @Override
    public WeworkMessage selectByPrimaryKeyFromES(String uniqueId) {
        Preconditions.checkArgument(StringUtils.isNotBlank(uniqueId), "消息id不能为空");
        BoolQueryBuilder queryBuilder = QueryBuilders.boolQuery()
                .must(QueryBuilders.termQuery("uniqueId.keyword", uniqueId));

        SearchRequest searchRequest = new SearchRequest(new String[]{weworkMessageIndex});
        searchRequest.types(new String[]{defaultType});

        SearchSourceBuilder searchSourceBuilder = new SearchSourceBuilder();
        searchSourceBuilder.query(queryBuilder);
        searchRequest.source(searchSourceBuilder);

        SearchResponse searchResponse = null;
        try {
            // Uses the search overload that takes no RequestOptions.
            searchResponse = restHighLevelClient.search(searchRequest);
        } catch (IOException e) {
            log.error("Search es failed, searchRequest={}", searchRequest, e);
            searchResponse = null;
        }

        if (Objects.isNull(searchResponse)) {
            return null;
        }

        SearchHits hits = searchResponse.getHits();
        SearchHit[] searchHits = hits.getHits();

        if (searchHits.length > 0) {
            SearchHit searchHit = searchHits[0];
            String sourceAsString = searchHit.getSourceAsString();
            // fastjson maps the hit's source JSON onto WeworkMessage fields.
            WeworkMessage wechatMessage = JSON.parseObject(sourceAsString, WeworkMessage.class);
            return wechatMessage;
        }

        return null;
    }

    /**
     * 通过微信id查询加好友之前的消息
     * @param weworkId 企微微信id
     * @param talkerId 聊天对象id
     * @param createTime 查询消息时间
     * @param uniqueId 消息唯一id
     */
    @Override
    public Optional<WeworkMessage> queryAddFriendBeforeMessage(String weworkId, String talkerId, Date createTime, String uniqueId) {
        log.info("querAddFriendMessage params: weworkId:{}, talkerId:{}, createTime:{}", weworkId, talkerId, createTime);
        Preconditions.checkArgument(StringUtils.isNotBlank(weworkId), "weworkId不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(talkerId), "talkerId不能为空");
        Preconditions.checkArgument(Objects.nonNull(createTime),"createTime not null");

        BoolQueryBuilder queryBuilder = QueryBuilders.boolQuery()
                .must(QueryBuilders.matchQuery("weworkId.keyword", weworkId))
                .must(QueryBuilders.matchQuery("conId.keyword", talkerId));

        //发送时间必须不晚于添加好友的时间戳
        queryBuilder.must(QueryBuilders.rangeQuery("sendTime").lte(createTime.getTime()));

        //类型为添加好友消息
        queryBuilder.must(QueryBuilders.termQuery("contentType", 1011));
        // Excludes the message being handled, so it cannot be returned as its own earlier message.
        queryBuilder.mustNot(QueryBuilders.termQuery("uniqueId.keyword", uniqueId));

        SearchRequest searchRequest = new SearchRequest(new String[]{weworkMessageIndex});
        searchRequest.types(new String[]{defaultType});
        SearchSourceBuilder searchSourceBuilder = new SearchSourceBuilder();
        searchSourceBuilder.query(queryBuilder);
        // Sorting by sendTime descending with size 1 and from 0 keeps only the latest match.
        searchSourceBuilder.sort("sendTime", SortOrder.DESC);
        searchSourceBuilder.size(1);
        searchSourceBuilder.from(0);

        // Only the hit list is used; the total count on the right of the pair is dropped.
        List<WeworkMessage> messageList = this.executeQueryAndDealResult(searchRequest, searchSourceBuilder).getLeft();

        if (CollectionUtils.isEmpty(messageList)) {
            return Optional.empty();
        }
        return Optional.ofNullable(messageList.get(0));
    }



    /**
     * Attaches the source to the request, runs it and returns the parsed hits paired with the
     * total match count. The list holds only the returned page while the count covers all matches:
     * with size 1 and five matches it returns a one-element list and 5. A failed search gives an
     * empty list and 0.
     */
    private Pair<List<WeworkMessage>, Long> executeQueryAndDealResult(SearchRequest searchRequest, SearchSourceBuilder searchSourceBuilder){
        searchRequest.source(searchSourceBuilder);
        SearchResponse searchResponse = null;
        try {
            searchResponse = restHighLevelClient.search(searchRequest);
        } catch (IOException e) {
            log.error("Search es failed, searchRequest={}", searchRequest, e);
            searchResponse = null;
        }

        //如果为空，返回空列表
        List<WeworkMessage> wechatMessageList = Lists.newArrayList();
        if (Objects.isNull(searchResponse)) {
            return new ImmutablePair<>(wechatMessageList, 0L);
        }

        //处理的结果信息
        SearchHits hits = searchResponse.getHits();
        SearchHit[] searchHits = hits.getHits();
        long totalHits = hits.getTotalHits();
        // Hits are parsed in response order, so the sort set on the request carries through to the
        // list.
        Stream.of(searchHits).forEach(searchHit -> {
            String sourceAsString = searchHit.getSourceAsString();
            WeworkMessage weworkMessage = JSON.parseObject(sourceAsString, WeworkMessage.class);

            wechatMessageList.add(weworkMessage);
        });
        return new ImmutablePair<>(wechatMessageList, totalHits);
    }


}
