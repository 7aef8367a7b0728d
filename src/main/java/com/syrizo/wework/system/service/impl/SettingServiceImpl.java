/*
 * Reads and writes per-merchant (bizId) parameter settings through SettingMapper, filling in
 * values from the injected defaultMap wherever a parameter has no stored row. The write paths
 * (initDefaultSetting, updateSetting and batchUpdateSetting) upsert rows, save an operate-log
 * entry and then call publishEvent. publishEvent wraps the changed name/value pairs in a
 * SystemParamChangeEvent and sends it to a configured Kafka topic without waiting for the result.
 * The list, queryByParamName and queryByName paths only read, merging stored values with defaults;
 * the last two share doQuery.
 */
package com.syrizo.wework.system.service.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.syrizo.common.utils.JacksonUtil;
import com.syrizo.wework.dal.setting.entity.Setting;
import com.syrizo.wework.dal.setting.mapper.SettingMapper;
import com.syrizo.wework.dto.common.dto.system.SystemEventMessage;
import com.syrizo.wework.dto.common.dto.system.SystemParamChangeEvent;
import com.syrizo.wework.dto.common.dto.system.SystemParamDto;
import com.syrizo.wework.dto.common.enums.OperateLogTypeEnum;
import com.syrizo.wework.dto.common.enums.SystemEventType;
import com.syrizo.wework.dto.common.enums.SystemParamName;
import com.syrizo.wework.msg.common.service.OperateLogCommonService;
import com.syrizo.wework.system.dto.request.BatchModSettingReqDto;
import com.syrizo.wework.system.dto.request.SettingListReqDto;
import com.syrizo.wework.system.dto.response.SettingListRespDto;
import com.syrizo.wework.system.service.SettingService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.kafka.support.SendResult;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.concurrent.ListenableFuture;

@Service
public class SettingServiceImpl implements SettingService {

    private static final Logger log = LoggerFactory.getLogger(SettingServiceImpl.class);

    @Autowired
    private SettingMapper settingMapper;

    @Autowired
    private OperateLogCommonService operateLogCommonService;

    /**
     * Used only by publishEvent; messages are sent with String keys and JSON String values.
     */
    @Autowired
    KafkaTemplate<String, String> kafkaTemplate;

    /**
     * Topic for parameter-change events, resolved from the kafka.topic.wwPlatformEvent property.
     */
    @Value("${kafka.topic.wwPlatformEvent}")
    String wwPlatformEventTopic;

    /**
     * Maps parameter name to default value. Its key set decides which parameters list returns when
     * no name is given, and which parameters initDefaultSetting seeds.
     */
    @Qualifier("defaultMap")
    @Autowired
    Map<String, String> defaultMap;


    /**
     * Written into the module column of every row this class upserts.
     */
    private static final String MODULE_NAME = "商户参数";

    /**
     * 查询参数项
     */
    @Override
    public List<SettingListRespDto> list(SettingListReqDto params) {
        params.validateBCId();
        List<SettingListRespDto> resultList = new ArrayList<>();
        List<Setting> settingList = settingMapper.queryList(params.getBizId(), params.getParamName());
        // A null or empty mapper result is normalised to an empty list so the stream and size
        // checks below can run.
        if (CollectionUtils.isEmpty(settingList)) {
            settingList = Lists.newArrayList();
        }

        // Collectors.toMap throws IllegalStateException if two stored rows share a parameter name.
        Map<String, Setting> paramNames = settingList.stream().collect(Collectors.toMap(Setting::getParamName, Function.identity()));
        // 1、如果没有传参数名称，那就查所有的参数名称
        if (StringUtils.isEmpty(params.getParamName())) {
            // 2、如果大于了默认的数目，那么直接赋值
            if (!CollectionUtils.isEmpty(settingList) && settingList.size() >= defaultMap.size()) {
                settingList.forEach(item -> {
                    SettingListRespDto dto = SettingListRespDto.from(item.getParamName(), item.getParamValue(), SystemParamName.desc(item.getParamName()));
                    resultList.add(dto);
                });
            } else {
                //已保存的参数取保存值，未保存的取默认值
                for (String paramName : defaultMap.keySet()) {
                    String paramValue = null;
                    if (paramNames.containsKey(paramName)) {
                        Setting setting = paramNames.get(paramName);
                        paramValue = setting.getParamValue();
                    } else {
                        paramValue = defaultMap.get(paramName);
                    }
                    SettingListRespDto dto = SettingListRespDto.from(paramName, paramValue, SystemParamName.desc(paramName));
                    resultList.add(dto);
                }
            }
        } else {
            // For a named query, the first stored row wins. With no row, the default is used, and
            // the value is null if the name has no default either.
            if (settingList.size() >= 1) {
                resultList.add(SettingListRespDto.from(settingList.get(0)));
            } else {
                String paramName = params.getParamName();
                String paramValue = defaultMap.get(paramName);
                resultList.add(SettingListRespDto.from(paramName, paramValue, SystemParamName.desc(paramName)));
            }
        }
        return resultList;
    }

    @Override
    public SettingListRespDto queryByParamName(Long bizId, SystemParamName name) {
        log.info("queryByParamName with bizId={},name={}", bizId, name);
        // Every check throws IllegalArgumentException with its message, and the key must belong to
        // SystemParamName before the lookup runs.
        Preconditions.checkArgument(Objects.nonNull(bizId), "商户为空");
        Preconditions.checkArgument(Objects.nonNull(name), "参数名为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(name.getKey()), "参数名为空");
        Preconditions.checkArgument(SystemParamName.contain(name.getKey()), "参数名不合法");
        return doQuery(bizId, name.getKey());
    }

    /**
     * 查询具体业务参数，未保存的取默认值
     */
    private SettingListRespDto doQuery(Long bizId, String name) {
        // The lookup is by example on bizId plus paramName. A stored row supplies its own
        // description, while a missing row takes the enum description and the defaultMap value,
        // which may be null.
        Setting condition = new Setting();
        condition.setParamName(name);
        condition.setBizId(bizId);
        Setting setting = settingMapper.selectOne(condition);
        SettingListRespDto dto = new SettingListRespDto();
        dto.setParamName(name);
        if (Objects.nonNull(setting)) {
            dto.setParamDesc(setting.getDescription());
            dto.setParamValue(setting.getParamValue());
        } else {
            String paramValue = defaultMap.get(name);
            dto.setParamValue(paramValue);
            dto.setParamDesc(SystemParamName.desc(name));
        }
        return dto;
    }

    @Override
    public SettingListRespDto queryByName(Long bizId, String name) {
        // Same as queryByParamName, but the parameter comes as a raw key string that is checked
        // against SystemParamName.
        Preconditions.checkArgument(Objects.nonNull(bizId), "商户为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(name), "参数名为空");
        Preconditions.checkArgument(SystemParamName.contain(name), "参数名不合法");
        return doQuery(bizId, name);
    }

    /**
     * 初始化默认值的业务参数
     *
     * @param bizId 商户
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void initDefaultSetting(Long bizId) {
        Preconditions.checkArgument(Objects.nonNull(bizId), "商户为空");

        log.info("init settings, bizId={}", bizId);
        List<Setting> settingList = Lists.newArrayList();
        List<SystemParamDto> changes = Lists.newArrayList();
        // Every SystemParamName constant is considered, but only those with a non-null default get
        // a row. createBy and updateBy are -1 because no operator is involved.
        for (SystemParamName value : SystemParamName.values()) {
            if (Objects.nonNull(defaultMap.get(value.getKey()))) {
                Setting setting = new Setting();
                setting.setBizId(bizId);
                setting.setParamName(value.getKey());
                setting.setParamValue(defaultMap.get(value.getKey()));
                setting.setDescription(value.getDesc());
                setting.setModule(MODULE_NAME);
                setting.setCreateBy(-1L);
                setting.setUpdateBy(-1L);
                settingList.add(setting);
                changes.add(new SystemParamDto(value.getKey(), defaultMap.get(value.getKey())));
            } else {
                log.info("can not find default param value, paramName={}", value.getKey());
            }
        }

        // Exceptions here are logged and not rethrown, so the caller sees success. The rollbackFor
        // setting never sees them, and rows already written stay. The event is published only
        // after the upsert and the operate log both succeed.
        if (CollectionUtils.isNotEmpty(settingList)) {
            try {
                settingMapper.batchInsertOrUpdate(settingList);
                operateLogCommonService.saveOperateLog(-1L, "配置参数", "初始化商户配置参数", OperateLogTypeEnum.ADD, "");
                publishEvent(bizId, changes);
            } catch (Exception e) {
                log.error("init biz param error, biz={}", bizId, e);
            }
        }
    }

    /**
     * 更新参数项，如果参数项不存在就增加一条记录，存在就更新记录
     *
     * @param params     参数
     * @param operatorId 操作人
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public int updateSetting(SettingListReqDto params, Long operatorId) {
        log.info("updateSetting with params={}, operatorId={}", params, operatorId);
        // operatorId is required because it is stored as both creator and updater of the row and
        // in the operate log.
        Preconditions.checkArgument(Objects.nonNull(operatorId), "operatorId is null");
        params.validate();
        SystemParamName param = SystemParamName.getType(params.getParamName());
        // getType resolves the name to its enum constant. An unknown name yields null and is
        // rejected here, before any write.
        Preconditions.checkArgument(Objects.nonNull(param), "未知配置参数");
        //如果不存在，就添加记录，如果存在，就修改记录
        int count = settingMapper.insertOrUpdate(params.getParamName(), params.getParamValue(), param.getDesc(), MODULE_NAME,
                params.getBizId(), operatorId, operatorId);
        // A count of 0 means the upsert touched nothing, so neither an operate-log entry nor an
        // event is produced.
        if (count == 0) {
            return 0;
        } else {
            // The event carries only this single name/value pair, not the merchant's full
            // settings.
            SystemParamDto paramDto = new SystemParamDto(params.getParamName(), params.getParamValue());
            operateLogCommonService.saveOperateLog(operatorId, "配置参数", "修改配置参数", OperateLogTypeEnum.EDIT, "");
            //发送商户参数变更事件
            publishEvent(params.getBizId(), Lists.newArrayList(paramDto));
        }
        return count;
    }

    //发送商户参数变更事件
    private void publishEvent(Long bizId, List<SystemParamDto> params) {
        // An empty change list sends nothing, so callers can pass possibly-empty lists.
        if (CollectionUtils.isEmpty(params)) {
            return;
        }
        SystemParamChangeEvent event = new SystemParamChangeEvent(bizId, params);
        SystemEventMessage message = new SystemEventMessage();
        message.setType(SystemEventType.SYSTEM_PARAM_UPDATE.getValue());
        // The event is serialised to JSON and embedded as a string in the message, which is
        // serialised again, so consumers must parse the content field a second time.
        message.setContent(JacksonUtil.obj2Str(event));
        // The send is asynchronous: this method returns before delivery, and the callback only
        // logs the outcome, so a failed send neither throws here nor undoes the database write.
        ListenableFuture<SendResult<String, String>> listenableFuture = kafkaTemplate.send(wwPlatformEventTopic, JacksonUtil.obj2Str(message));
        listenableFuture.addCallback(result -> log.info("publish event:{} success", event), e -> log.error("publish event:{} fail", event, e));
    }

    /**
     * 更新参数项，如果参数项不存在就增加一条记录，存在就更新记录
     *
     * @param req        商户参数
     * @param operatorId 操作人
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void batchUpdateSetting(BatchModSettingReqDto req, Long operatorId) {
        Preconditions.checkArgument(Objects.nonNull(req), "请求参数为空");
        Preconditions.checkArgument(Objects.nonNull(req.getBizId()), "商户为空");
        log.info("batchUpdateSetting with list={}, operatorId={}", req, operatorId);

        List<SystemParamDto> list = req.getParamDtoList();
        if(CollectionUtils.isEmpty(list)){
            return;
        }
        // Every entry is validated before any database access, so one bad entry rejects the whole
        // batch.
        list.forEach(SystemParamDto::validate);
        Long bizId = req.getBizId();

        Set<String> params = list.stream().map(SystemParamDto::getParamName).collect(Collectors.toSet());
        List<Setting> settings = settingMapper.queryByBizIdAndParamNames(bizId, params);
        // Collectors.toMap throws on duplicate stored names, and also on a stored null paramValue,
        // because HashMap.merge rejects null values.
        Map<String, String> map = settings.stream().collect(Collectors.toMap(Setting::getParamName, Setting::getParamValue));
        log.info("current biz settings:{}", map);

        //排除未改变的参数
        List<SystemParamDto> changed = list.stream()
                .filter(s -> !s.getParamValue().equals(map.getOrDefault(s.getParamName(), "")))
                .collect(Collectors.toList());

        // Entries whose value equals the stored one are dropped, and a missing row compares as "".
        // For example, with stored {a=1} and a request of a=1, b=2, c="", only b is changed. If
        // nothing differs, no write, log or event happens.
        if (CollectionUtils.isEmpty(changed)) {
            return;
        }

        // Rows are built only from the changed entries. createBy and updateBy are fixed at -1, and
        // operatorId reaches only the operate log.
        List<Setting> settingList = Lists.newCopyOnWriteArrayList();
        changed.forEach(dto -> {
            Setting setting = new Setting();
            setting.setBizId(bizId);
            setting.setParamName(dto.getParamName());
            setting.setParamValue(dto.getParamValue());
            setting.setDescription(SystemParamName.desc(dto.getParamName()));
            setting.setModule(MODULE_NAME);
            setting.setCreateBy(-1L);
            setting.setUpdateBy(-1L);
            settingList.add(setting);
        });

        // Unlike initDefaultSetting, failures are logged and rethrown, so the transaction rolls
        // back.
        try {
            settingMapper.batchInsertOrUpdate(settingList);
            operateLogCommonService.saveOperateLog(operatorId, "配置参数", "修改配置参数", OperateLogTypeEnum.EDIT, "");
            //发送商户参数变更事件
            publishEvent(bizId, changed);
        } catch (Exception e) {
            log.error("change biz param error, biz={}", bizId, e);
            throw e;
        }
    }
}
