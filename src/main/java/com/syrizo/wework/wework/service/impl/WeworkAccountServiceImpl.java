/*
 * Serves enterprise WeChat account management for the logged-in merchant. It lists accounts
 * limited to the users the caller manages, optionally narrowed by department and user search text.
 * Each account is then enriched with its live online status from OperateService and its bound
 * user's names from the user center. It rebinds accounts to users through one mapper update, and
 * reads online/offline history from an Elasticsearch index. Every public method rejects the call
 * when no current user is available, and the caller's bizId and corpId scope all queries and
 * updates. list also writes the total and current-page counts back into the request's PageDto, so
 * callers read paging results from their own request object.
 */
package com.syrizo.wework.wework.service.impl;

import com.alibaba.fastjson.JSON;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.syrizo.common.sqlbuilder.dto.PageDto;
import com.syrizo.user.center.api.dto.resp.UserRespDto;
import com.syrizo.user.center.api.enums.ProductTypeEnum;
import com.syrizo.user.center.api.service.UcBizService;
import com.syrizo.user.center.api.service.UcOrgService;
import com.syrizo.user.center.api.service.UcUserService;
import com.syrizo.wework.dal.wework.condition.WeworkAccountQueryParams;
import com.syrizo.wework.dal.wework.dto.UpdateBindUserDto;
import com.syrizo.wework.dal.wework.dto.WeworkAccountDto;
import com.syrizo.wework.dal.wework.mapper.WeworkAccountMapper;
import com.syrizo.wework.dto.common.enums.WeworkAccountStatus;
import com.syrizo.wework.link.common_dto.dto.BaseResponse;
import com.syrizo.wework.link.service.OperateService;
import com.syrizo.wework.link.service.response.WeworkStatusInfo;
import com.syrizo.wework.msg.common.dto.CurrentUserInfo;
import com.syrizo.wework.msg.common.service.UserRoleCommonService;
import com.syrizo.wework.msg.common.utils.LoginUtils;
import com.syrizo.wework.wework.dto.request.account.BindUserReqDto;
import com.syrizo.wework.wework.dto.request.account.OnlineLogReqDto;
import com.syrizo.wework.wework.dto.request.account.WeworkAccountReqDto;
import com.syrizo.wework.wework.dto.response.account.OnlineLogRespDto;
import com.syrizo.wework.wework.dto.response.account.WeworkAccountRespDto;
import com.syrizo.wework.wework.service.WeworkAccountService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.http.Header;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.MatchQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.query.RangeQueryBuilder;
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
 * @desc wework account service impl
 */
@Service
public class WeworkAccountServiceImpl implements WeworkAccountService {

    private static final Logger log = LoggerFactory.getLogger(WeworkAccountServiceImpl.class);

    /**
     * ES查询分页上限
     */
    private static final int MAX_RECORDS = 1000;

    /**
     * Name of the Elasticsearch index holding online/offline events, read from configuration;
     * onlineLog searches only this index.
     */
    @Value("${elasticsearch.index.onOffLineMsg}")
    String index;

    @Autowired
    RestHighLevelClient restHighLevelClient;

    @Resource
    private WeworkAccountMapper weworkAccountMapper;

    @Autowired
    UserRoleCommonService userRoleCommonService;

    @Autowired
    UcOrgService ucOrgService;

    @Autowired
    UcUserService ucUserService;

    @Autowired
    OperateService operateService;

    @Autowired
    UcBizService ucBizService;

    /**
     * 查询企业微信账号
     *
     * @param reqDto
     * @return
     */
    @Override
    public List<WeworkAccountRespDto> list(WeworkAccountReqDto reqDto) {
        // Flow: default the bind flag, scope to managed users, narrow by department and search
        // text, query the database, fetch live status, optionally filter by status and page in
        // memory, then attach bound-user names.
        log.info("accountList,reqDto:{}", reqDto);
        CurrentUserInfo currentUserInfo = LoginUtils.getCurrentUser();
        Preconditions.checkArgument(Objects.nonNull(currentUserInfo), "当前登录用户信息不能为空");

        // A missing flag defaults to true, so only bound accounts are listed by default; the later
        // branches unbox this flag, so it must be non-null from here on.
        if (Objects.isNull(reqDto.getAlreadyBindUser())) {
            reqDto.setAlreadyBindUser(true);
        }

        // Tenant scope comes from the logged-in user, not from the request, so a caller cannot
        // query another merchant's accounts by editing the request.
        WeworkAccountQueryParams queryParams = reqDto.toWeworkAccountQueryParams();
        queryParams.setBizId(currentUserInfo.getBizId());
        queryParams.setCorpId(currentUserInfo.getCorpId());
        Set<Long> manageUserIds = userRoleCommonService.getManageUserIds();
        queryParams.setManageUserIds(manageUserIds);

        // 部门查询
        Long queryNodeId = reqDto.getNodeId();
        // Department filter: the node plus all its descendants are expanded to their members, and
        // the result is intersected with the managed users. Example: managed {1,2,3}, department
        // members {2,3,9} gives {2,3}.
        if (Objects.nonNull(queryNodeId)) {
            // 1、查询未绑定用户时，无需查询部门信息，已绑定的账号数据才有部门信息
            if (!reqDto.getAlreadyBindUser()) {
                return new ArrayList<>();
            }

            // 1、查找子孙节点
            Set<Long> queryNodeIdSet = new HashSet<>();
            queryNodeIdSet.add(queryNodeId);
            Set<Long> posterityIds = ucOrgService.getPosterityIds(Sets.newHashSet(queryNodeId), currentUserInfo.getBizId());
            if (CollectionUtils.isNotEmpty(posterityIds)) {
                queryNodeIdSet.addAll(posterityIds);
            }

            // 2、查找查找部门下所有成员
            List<UserRespDto> users = ucUserService.queryUserByNodeIds(queryNodeIdSet);
            // If the department tree has no members, the managed-user condition is cleared to null
            // instead of intersected.
            if (CollectionUtils.isNotEmpty(users)) {
                Set<Long> nodeUserIds = users.stream().map(user -> user.getId()).collect(Collectors.toSet());
                // 3、与接口层管理人员取交集，作为查询条件
                manageUserIds.retainAll(nodeUserIds);
                queryParams.setManageUserIds(manageUserIds);
            } else {
                // 没有人，显示为空
                queryParams.setManageUserIds(null);
            }
        }

        // Search text is resolved to user ids within the merchant; no match returns an empty list
        // at once, otherwise the managed set is narrowed in place by intersection.
        if (StringUtils.isNotBlank(reqDto.getUserQuery())) {
            Set<Long> queryUserIds = ucUserService.getUserIdsByQuery(reqDto.getUserQuery(), currentUserInfo.getBizId());
            // This double negative is simply an emptiness test on the matched ids.
            if (!CollectionUtils.isNotEmpty(queryUserIds)) {
                return Collections.emptyList();
            }
            // 注意要做取交集处理，防止瞒天过海，查看其他部门成员的账号
            manageUserIds.retainAll(queryUserIds);
        }

        List<WeworkAccountDto> weworkAccountDtos;
        Integer status = reqDto.getStatus();
        // 至少查询一次
        if (status == null) {
            if (reqDto.getAlreadyBindUser()) {
                weworkAccountDtos = weworkAccountMapper.queryAlreadyBindUserWeworkAccountList(queryParams);
                Integer count = weworkAccountMapper.queryAlreadyBindUserWeworkAccountListCount(queryParams);
                reqDto.getPageDto().setCount(count);
            } else {
                weworkAccountDtos = weworkAccountMapper.queryNotBindUserWeworkAccountList(queryParams);
                Integer count = weworkAccountMapper.queryNotBindUserWeworkAccountListCount(queryParams);
                reqDto.getPageDto().setCount(count);
            }
        } else {
            // 按在线状态查询时移除分页查询条件，过滤后在内存中分页
            queryParams.setPageDto(null);
            if (reqDto.getAlreadyBindUser()) {
                weworkAccountDtos = weworkAccountMapper.queryAlreadyBindUserWeworkAccountList(queryParams);
            } else {
                weworkAccountDtos = weworkAccountMapper.queryNotBindUserWeworkAccountList(queryParams);
            }
        }

        // Returning here skips the status call when no account matches; the PageDto count set
        // above still stands.
        if (CollectionUtils.isEmpty(weworkAccountDtos)) {
            return new ArrayList<>();
        }

        // 调用关卡
        // 1、获取微信账号集合
        List<String> weworkIds = weworkAccountDtos.stream().map(account -> account.getWeworkId()).collect(Collectors.toList());

        // 2、查询在线状态
        BaseResponse<List<WeworkStatusInfo>> baseResponse = operateService.queryWeworksStatus(currentUserInfo.getBizId(), weworkIds);

        // 3、组装成为一个返回Map
        Map<String, Boolean> weworkIdOnlineMap = Maps.newHashMap();
        // A null response or empty data leaves the map empty, so every account is then treated as
        // offline.
        if (Objects.nonNull(baseResponse) && CollectionUtils.isNotEmpty(baseResponse.getData())) {
            List<WeworkStatusInfo> data = baseResponse.getData();

            for (WeworkStatusInfo weworkStatusInfo : data) {
                // If the same weworkId appears twice in the status data, the later entry wins.
                weworkIdOnlineMap.put(weworkStatusInfo.getWeworkId(), weworkStatusInfo.isOnline());
            }
        }

        //如果是按照在线离线状态查询，需要先过滤一次
        if (status != null) {
            // Status 1 selects online accounts; any other value selects offline ones.
            boolean statusOnlineQuery = status == 1;
            List<WeworkAccountDto> tempFilterOnlineStatusList = new ArrayList<>();
            for (WeworkAccountDto dto : weworkAccountDtos) {
                // 没有状态信息的账号视为离线
                boolean fitOnlineQuery = MapUtils.getBooleanValue(weworkIdOnlineMap, dto.getWeworkId()) == statusOnlineQuery;
                if (fitOnlineQuery) {
                    tempFilterOnlineStatusList.add(dto);
                }
            }

            // Total is the filtered size, set before slicing so the caller sees the full match
            // count rather than the page size.
            reqDto.getPageDto().setCount(tempFilterOnlineStatusList.size());

            //需要后端分页
            PageDto pageDto = reqDto.getPageDto();
            if (pageDto != null) {
                List<WeworkAccountDto> pageResult = Lists.newArrayList();
                // Page slice [start, end) from 1-based pageNum. Example: 25 filtered rows,
                // pageSize 10: page 2 gives 10..20, page 3 gives 20..25 after clipping, page 0
                // gives start -10 clamped to 0 and end 0, so an empty page.
                int startPageNum = (pageDto.getPageNum() - 1) * pageDto.getPageSize();
                if (startPageNum < 0) {
                    startPageNum = 0;
                }
                int endPageNum = pageDto.getPageNum() * pageDto.getPageSize();
                if (endPageNum > tempFilterOnlineStatusList.size()) {
                    endPageNum = tempFilterOnlineStatusList.size();
                }
                // When start is at or beyond the list size, the loop does not run and the page is
                // empty.
                for (int i = startPageNum; i < endPageNum; i++) {
                    pageResult.add(tempFilterOnlineStatusList.get(i));
                }
                weworkAccountDtos = pageResult;
            }

            // 修改微信账号集合
            weworkIds = weworkAccountDtos.stream().map(account -> account.getWeworkId()).collect(Collectors.toList());
        }

        // 4、获取绑定用户的LoginName，Nickname
        // 4.1、提取bindUserId
        Set<Long> bindUserIds = weworkAccountDtos.stream().map(account -> account.getBindUserId()).collect(Collectors.toSet());
        List<UserRespDto> userList = ucUserService.getUsersByIds(bindUserIds);

        // 4.2、组装为Map数据
        Map<Long, UserRespDto> id2UserMap = new HashMap<>();
        if (CollectionUtils.isNotEmpty(userList)) {
            // Collectors.toMap throws IllegalStateException if the user center returns the same id
            // twice.
            id2UserMap = userList.stream().collect(Collectors.toMap(user -> user.getId(), user -> user));
        }

        // 5、构建返回数据
        List<WeworkAccountRespDto> resultList = buildWeworkListResult(weworkAccountDtos, id2UserMap, weworkIdOnlineMap);

        // curPageCount is the number of rows actually returned, which can be smaller than pageSize
        // on the last page.
        reqDto.getPageDto().setCurPageCount(resultList.size());
        return resultList;
    }

    /**
     * 解除绑定用户
     *
     * @param reqDto
     */
    @Override
    public void unbinding(BindUserReqDto reqDto) {
        // 1、参数校验
        CurrentUserInfo currentUserInfo = LoginUtils.getCurrentUser();
        Preconditions.checkArgument(Objects.nonNull(currentUserInfo), "当前登录人信息为空");
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(reqDto.getWeworkIds()), "成员企微账号id集合不能为空");
        reqDto.baseValidate();

        log.info("unbinding, reqDto:{}, bizId:{}, corpId:{}, operatorId:{}",
                reqDto, currentUserInfo.getBizId(), currentUserInfo.getCorpId(), currentUserInfo.getId());

        // 2、数据组装
        UpdateBindUserDto updateBindUserDto = new UpdateBindUserDto();
        updateBindUserDto.setBizId(currentUserInfo.getBizId());
        updateBindUserDto.setCorpId(currentUserInfo.getCorpId());
        updateBindUserDto.setUpdatorId(currentUserInfo.getId());
        // Unbinding is the same mapper update as binding, with user id -1 written in place of a
        // real user.
        updateBindUserDto.setUserId(NumberUtils.LONG_MINUS_ONE);
        updateBindUserDto.setWeworkIds(reqDto.getWeworkIds());

        // 3、更新
        weworkAccountMapper.updateBindUser(updateBindUserDto);
    }

    /**
     * 绑定用户
     *
     * @param reqDto
     */
    @Override
    public void binding(BindUserReqDto reqDto) {
        log.info("binding,reqDto:{}", reqDto);
        // 1、参数校验
        CurrentUserInfo currentUserInfo = LoginUtils.getCurrentUser();
        Preconditions.checkArgument(Objects.nonNull(currentUserInfo), "当前登录人信息为空");
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(reqDto.getWeworkIds()), "成员企微账号id集合不能为空");
        reqDto.validateChangeBindUserParams();

        // 2、判断商户是否还剩余账号可绑定
        Integer bizCanBindAmount = ucBizService.getBizCanBindAmount(currentUserInfo.getBizId(), ProductTypeEnum.WEWORK.getValue());
        Integer alreadyBindAmount = weworkAccountMapper.selectBindAmountByBizIdAndCorpId(currentUserInfo.getBizId(), currentUserInfo.getCorpId());
        log.info("binding,bizCanBindAmount:{},alreadyBindAmount:{}", bizCanBindAmount, alreadyBindAmount);
        Preconditions.checkArgument(bizCanBindAmount >= (alreadyBindAmount + reqDto.getWeworkIds().size()), "商户对应的可绑定账号数量不够");

        // 3、数据组装
        UpdateBindUserDto updateBindUserDto = new UpdateBindUserDto();
        updateBindUserDto.setBizId(currentUserInfo.getBizId());
        updateBindUserDto.setCorpId(currentUserInfo.getCorpId());
        updateBindUserDto.setUpdatorId(currentUserInfo.getId());
        updateBindUserDto.setUserId(reqDto.getUserId());
        updateBindUserDto.setWeworkIds(reqDto.getWeworkIds());

        // 4、更新
        weworkAccountMapper.updateBindUser(updateBindUserDto);
    }

    /**
     * 更换绑定用户
     *
     * @param reqDto
     */
    @Override
    public void changeBindUser(BindUserReqDto reqDto) {
        log.info("changeBindUser,reqDto:{}", reqDto);
        // 1、参数校验
        reqDto.validateChangeBindUserParams();
        CurrentUserInfo currentUserInfo = LoginUtils.getCurrentUser();
        Preconditions.checkArgument(Objects.nonNull(currentUserInfo), "当前登录人信息为空");
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(reqDto.getWeworkIds()), "成员企微账号id集合不能为空");

        // 2、数据组装
        UpdateBindUserDto updateBindUserDto = new UpdateBindUserDto();
        updateBindUserDto.setBizId(currentUserInfo.getBizId());
        updateBindUserDto.setCorpId(currentUserInfo.getCorpId());
        updateBindUserDto.setUpdatorId(currentUserInfo.getId());
        updateBindUserDto.setUserId(reqDto.getUserId());
        updateBindUserDto.setWeworkIds(reqDto.getWeworkIds());

        // 3、更新
        weworkAccountMapper.updateBindUser(updateBindUserDto);
    }

    /**
     * 查询帐号上下线日志
     *
     * @param reqDto
     * @return
     */
    @Override
    public List<OnlineLogRespDto> onlineLog(OnlineLogReqDto reqDto) {
        CurrentUserInfo currentUserInfo = LoginUtils.getCurrentUser();
        Preconditions.checkArgument(Objects.nonNull(currentUserInfo), "当前登录人信息为空");
        log.info("onlineLog,reqDto:{},operatorId:{}", reqDto, currentUserInfo.getId());
        // A missing user id or corpId is logged and answered with an empty list instead of an
        // exception.
        if (Objects.isNull(currentUserInfo.getId()) || Objects.isNull(currentUserInfo.getCorpId())) {
            log.warn("当前用户id:{},用户对应的商户的企业id:{}", currentUserInfo.getId(), currentUserInfo.getCorpId());
            return Collections.emptyList();
        }

        // 一、参数校验
        reqDto.validate();

        // 二、组装数据
        MatchQueryBuilder matchWeworkIdQuery = QueryBuilders.matchQuery("weworkId.keyword", reqDto.getWeworkId());
        MatchQueryBuilder matchUserQuery = QueryBuilders.matchQuery("corpId.keyword", currentUserInfo.getCorpId());
        // Time bounds are exclusive on both ends and compared as epoch milliseconds from
        // getTime().
        RangeQueryBuilder rangeOperationTimeQuery = QueryBuilders.rangeQuery("time")
                .gt(reqDto.getStartTime().getTime())
                .lt(reqDto.getEndTime().getTime());
        BoolQueryBuilder queryBuilder = QueryBuilders.boolQuery()
                .must(matchWeworkIdQuery)
                .must(matchUserQuery)
                .must(rangeOperationTimeQuery);

        // 三、创建查询请求实例
        SearchRequest searchRequest = new SearchRequest(this.index);
        searchRequest.types("doc");
        SearchSourceBuilder searchSourceBuilder = new SearchSourceBuilder();
        searchSourceBuilder.query(queryBuilder);
        // Newest first, at most MAX_RECORDS hits from offset 0, so older events beyond that limit
        // are not returned.
        searchSourceBuilder.sort("time", SortOrder.DESC);
        searchSourceBuilder.size(MAX_RECORDS);
        searchSourceBuilder.from(NumberUtils.INTEGER_ZERO);
        log.info("search online record request:{}", searchSourceBuilder.toString());
        searchRequest.source(searchSourceBuilder);

        // 四、执行请求并返回响应
        SearchResponse searchResponse = null;
        try {
            // An empty header array sends no extra request headers.
            searchResponse = restHighLevelClient.search(searchRequest, new Header[0]);
        } catch (IOException e) {
            // An IOException is logged and treated like no response, so the caller gets an empty
            // list instead of an error.
            log.error("Search es failed, searchRequest={}", searchRequest, e);
            searchResponse = null;
        }

        // 五、结果组装
        List<OnlineLogRespDto> onlineLogRespDtos = Lists.newArrayList();
        if (Objects.isNull(searchResponse)) {
            return Collections.emptyList();
        }
        SearchHits hits = searchResponse.getHits();
        SearchHit[] searchHits = hits.getHits();
        Stream.of(searchHits).forEach(searchHit -> {
            String sourceAsString = searchHit.getSourceAsString();
            // Each hit's JSON source is mapped directly onto the response DTO by field name.
            OnlineLogRespDto onlineLogRespDto = JSON.parseObject(sourceAsString, OnlineLogRespDto.class);
            // Type 0 is labelled online (上线); any other value, including null, is labelled offline
            // (离线).
            if (NumberUtils.INTEGER_ZERO.equals(onlineLogRespDto.getType())) {
                onlineLogRespDto.setTypeStr("上线");
            } else {
                onlineLogRespDto.setTypeStr("离线");
            }
            onlineLogRespDtos.add(onlineLogRespDto);
        });
        return onlineLogRespDtos;
    }

    /**
     * 构建微信账号列表返回结果数据
     *
     * @param weworkAccountDtos
     * @param id2UserMap        用户id-用户对象键值对
     * @param weworkIdOnlineMap 微信账号在线状态数据
     * @return
     */
    private List<WeworkAccountRespDto> buildWeworkListResult(List<WeworkAccountDto> weworkAccountDtos,
                                                           Map<Long, UserRespDto> id2UserMap,
                                                           Map<String, Boolean> weworkIdOnlineMap) {
        // Builds one response row per account, in input order, without reordering or dropping any.
        List<WeworkAccountRespDto> resultList = new ArrayList<>();
        if (CollectionUtils.isEmpty(weworkAccountDtos)) {
            return resultList;
        }

        for (WeworkAccountDto weworkAccountDto : weworkAccountDtos) {
            WeworkAccountRespDto weworkAccountRespDto = new WeworkAccountRespDto();

            String weworkId = weworkAccountDto.getWeworkId();
            weworkAccountRespDto.setWeworkId(weworkAccountDto.getWeworkId());
            weworkAccountRespDto.setWeworkNickname(weworkAccountDto.getNickname());
            weworkAccountRespDto.setLoginTime(weworkAccountDto.getLoginTime());
            weworkAccountRespDto.setModel(weworkAccountDto.getModel());
            weworkAccountRespDto.setOsVer(weworkAccountDto.getOsVer());
            weworkAccountRespDto.setSkynetVersion(weworkAccountDto.getSkynetVersion());

            // 构建账号状态
            Boolean onLine = weworkIdOnlineMap.get(weworkId);
            WeworkAccountStatus wechatAccountStatus;
            if (Objects.nonNull(onLine) && onLine) {
                // 1、在线
                wechatAccountStatus = WeworkAccountStatus.ON_LINE;
            } else {
                // 2、离线
                wechatAccountStatus = WeworkAccountStatus.OFF_LINE;
            }
            weworkAccountRespDto.setStatus(wechatAccountStatus.getValue());
            weworkAccountRespDto.setStatusDesc(wechatAccountStatus.getDesc());

            // 设置绑定用户信息
            if (Objects.nonNull(weworkAccountDto.getBindUserId())) {
                weworkAccountRespDto.setBindUserId(weworkAccountDto.getBindUserId());
                UserRespDto userRespDto = MapUtils.getObject(id2UserMap, weworkAccountDto.getBindUserId());
                if (Objects.nonNull(userRespDto)) {
                    weworkAccountRespDto.setBindUserLoginName(userRespDto.getName());
                    weworkAccountRespDto.setBindUserNickname(userRespDto.getNickname());
                }
            }

            resultList.add(weworkAccountRespDto);
        }

        return resultList;
    }
}
