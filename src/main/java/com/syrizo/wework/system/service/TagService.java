package com.syrizo.wework.system.service;

import com.syrizo.wework.system.dto.request.TagListReqDto;
import com.syrizo.wework.system.dto.response.TagListRespDto;

import java.util.List;

/**
 * 企微标签管理
 */
public interface TagService {

    /**
     * 当前用户所在商户的标签组（分页）及其标签
     *
     * @param reqDto 标签组名、标签名、分页
     * @return 标签组及其标签
     */
    List<TagListRespDto> tagList(TagListReqDto reqDto);

    /**
     * 通过当前商户的一个在线企微号，从企业微信同步标签
     */
    void syncTag();
}
