/*
 * Stores per-member auto-remark settings: each row holds an enable switch and a remark format for
 * one weworkId, under the logged-in user's bizId and corpId. enable and mod each load the existing
 * row through select, then either update it selectively or insert a new one through save and
 * build. enable touches only the switch and mod only the format. batchAdd inserts rows for many
 * members at once, and queryRemarkByWeworkIds returns stored settings keyed by weworkId.
 */
package com.syrizo.wework.reply.service.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.syrizo.common.utils.lang.BeanUtil;
import com.syrizo.wework.dal.reply.dto.AddFriendRemarkInfoDto;
import com.syrizo.wework.dal.reply.entity.LogicAutoRemark;
import com.syrizo.wework.dal.reply.mapper.LogicAutoRemarkMapper;
import com.syrizo.wework.msg.common.dto.CurrentUserInfo;
import com.syrizo.wework.msg.common.utils.LoginUtils;
import com.syrizo.wework.reply.dto.AutoRemarkDto;
import com.syrizo.wework.reply.dto.req.EnableConfigReqDto;
import com.syrizo.wework.reply.dto.req.RemarkAddOrModReq;
import com.syrizo.wework.reply.dto.req.RemarkBatchAddReq;
import com.syrizo.wework.reply.service.WeworkAddFriendRemarkService;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class WeworkAddFriendRemarkServiceImpl implements WeworkAddFriendRemarkService {

    private static final Logger log = LoggerFactory.getLogger(WeworkAddFriendRemarkServiceImpl.class);

    @Autowired
    private LogicAutoRemarkMapper logicAutoRemarkMapper;


    /**
     * Turning the switch on or off never changes the format. A member with no row gets a new one
     * with an empty format and the requested state.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void enable(EnableConfigReqDto req) {
        CurrentUserInfo currentUser = LoginUtils.getCurrentUser();
        Preconditions.checkArgument(Objects.nonNull(currentUser), "用户未登陆");
        Preconditions.checkArgument(Objects.nonNull(currentUser.getBizId()), "商户id为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(currentUser.getCorpId()), "企业id为空");
        log.info("enable addFriendRemark:{}, operatorId:{}", req, currentUser.getId());
        Preconditions.checkArgument(StringUtils.isNotBlank(req.getWeworkId()), "没有选择成员");
        req.validate();
        String weworkId = req.getWeworkId();
        LogicAutoRemark remark = select(currentUser, weworkId);
        if (Objects.nonNull(remark)) {
            // 编辑 开启或者是关闭 不去更新格式
            LogicAutoRemark autoRemark = new LogicAutoRemark();
            autoRemark.setId(remark.getId());
            autoRemark.setIsEnabled(req.getIsEnabled());
            autoRemark.setUpdateBy(currentUser.getId());
            autoRemark.setUpdateTime(new Date());
            logicAutoRemarkMapper.updateByPrimaryKeySelective(autoRemark);
            return;
        }
        save(currentUser, req.getWeworkId(), StringUtils.EMPTY, req.getIsEnabled());
    }

    /**
     * Finds the row for this member within the current user's bizId and corpId; callers treat a
     * null result as no row.
     */
    private LogicAutoRemark select(CurrentUserInfo currentUser, String weworkId) {
        Long bizId = currentUser.getBizId();
        String corpId = currentUser.getCorpId();
        LogicAutoRemark remark = logicAutoRemarkMapper.selectByWeworkId(bizId, corpId, weworkId);
        return remark;
    }

    /**
     * Builds one row per weworkId in the request's set, all sharing the same format and a null
     * isEnabled, then inserts them. It does not look up existing rows first.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void batchAdd(RemarkBatchAddReq req) {
        CurrentUserInfo currentUser = LoginUtils.getCurrentUser();
        Preconditions.checkArgument(Objects.nonNull(currentUser), "用户未登陆");
        Preconditions.checkArgument(Objects.nonNull(currentUser.getBizId()), "商户id为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(currentUser.getCorpId()), "企业id为空");
        log.info("batchAdd addFriendRemarkConfig:{}, operatorId:{}", req, currentUser.getId());
        req.validate();

        Set<String> weworkIds = req.getWeworkIds();
        String format = req.getFormat();
        List<LogicAutoRemark> remarks = Lists.newArrayListWithExpectedSize(weworkIds.size());
        weworkIds.forEach(weworkId -> {
            remarks.add(build(currentUser, weworkId, format, null));
        });
        // Inserts run in batches of 300, inside the same transaction; for example, 650 ids give
        // batches of 300, 300 and 50.
        Lists.partition(remarks, 300).forEach(r -> {
            logicAutoRemarkMapper.batchInsert(r);
        });
    }

    /**
     * Fills every column needed for an insert; isEnabled may be null, as batchAdd passes, and the
     * create and update audit fields get the same user and time.
     */
    private LogicAutoRemark build(CurrentUserInfo currentUser, String weworkId, String format, Integer isEnabled) {
        LogicAutoRemark autoRemark = new LogicAutoRemark();
        autoRemark.setBizId(currentUser.getBizId());
        autoRemark.setCorpId(currentUser.getCorpId());
        autoRemark.setWeworkId(weworkId);
        autoRemark.setIsEnabled(isEnabled);
        autoRemark.setFormat(format);
        autoRemark.setCreateBy(currentUser.getId());
        autoRemark.setUpdateBy(currentUser.getId());
        autoRemark.setCreateTime(new Date());
        autoRemark.setUpdateTime(new Date());
        return autoRemark;
    }

    private void save(CurrentUserInfo currentUser, String weworkId, String format, Integer isEnabled) {
        LogicAutoRemark remark = build(currentUser, weworkId, format, isEnabled);
        logicAutoRemarkMapper.insertSelective(remark);
    }

    /**
     * Changes only the format, leaving the enable switch as it is.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void mod(RemarkAddOrModReq req) {
        CurrentUserInfo currentUser = LoginUtils.getCurrentUser();
        Preconditions.checkArgument(Objects.nonNull(currentUser), "用户未登陆");
        Preconditions.checkArgument(Objects.nonNull(currentUser.getBizId()), "商户id为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(currentUser.getCorpId()), "企业id为空");
        log.info("mod addFriendRemark:{}, operatorId:{}", req, currentUser.getId());
        req.validate();

        String weworkId = req.getWeworkId();
        LogicAutoRemark remark = select(currentUser, weworkId);
        // An existing row gets the new format and audit fields. A member without a row gets one
        // created disabled (0) with this format, so it must be enabled separately.
        if (Objects.nonNull(remark)) {
            remark.setFormat(req.getFormat());
            remark.setUpdateBy(currentUser.getId());
            remark.setUpdateTime(new Date());
            logicAutoRemarkMapper.updateByPrimaryKeySelective(remark);
        } else {
            // 默认关闭 用户需要重新开启
            save(currentUser, weworkId, req.getFormat(), 0);
        }
    }

    /**
     * When two rows share a weworkId, the later one wins. Each value is converted to AutoRemarkDto
     * with BeanUtil.convert.
     */
    @Override
    public Map<String, AutoRemarkDto> queryRemarkByWeworkIds(Long bizId, String corpId, Collection<String> weworkIds) {
        List<AddFriendRemarkInfoDto> remarks = logicAutoRemarkMapper.queryByWeworkIds(bizId, corpId, weworkIds);
        return remarks.stream().collect(Collectors.toMap(AddFriendRemarkInfoDto::getWeworkId, v -> BeanUtil.convert(v, AutoRemarkDto.class), (v1, v2) -> v2));
    }
}
