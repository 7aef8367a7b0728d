package com.syrizo.user.center.api.service;

import com.syrizo.user.center.api.dto.req.UserAddReqDto;
import com.syrizo.user.center.api.dto.req.UserBaseReqDto;
import com.syrizo.user.center.api.dto.req.UserListReqDto;
import com.syrizo.user.center.api.dto.req.UserModReqDto;
import com.syrizo.user.center.api.dto.resp.PageData;
import com.syrizo.user.center.api.dto.resp.UserRespDto;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/** User center (outside system, reached by RPC): the users of the businesses. */
public interface UcUserService {

    /** The undeleted users with these ids, in any order. */
    List<UserRespDto> getUsersByIds(Collection<Long> userIds);

    /** Ids of the undeleted users placed in these org nodes. */
    Set<Long> queryUserIdsByNodeIds(Set<Long> nodeIds);

    /** The undeleted users placed in these org nodes. */
    List<UserRespDto> queryUserByNodeIds(Set<Long> nodeIds);

    /** Ids of the biz's undeleted users whose name (login name) or nickname contains the query. */
    Set<Long> getUserIdsByQuery(String query, Long bizId);

    /** The enabled, undeleted user with this login name (the user's name), else null. */
    UserRespDto getUserInfoByLoginName(String loginName);

    /** One page of the biz's users the caller may see: the caller and the users in manageNodeIds. */
    PageData<List<UserRespDto>> list(UserListReqDto reqDto);

    /** Adds a user; 0 on success, else an ErrorCode code. */
    int add(UserAddReqDto reqDto);

    /** Changes a user's nickname and/or node. */
    void mod(UserModReqDto reqDto);

    /** Deletes a user (soft). */
    void del(UserBaseReqDto reqDto);

    /** Sets a user's password back to the default one. */
    void resetPassword(UserBaseReqDto reqDto);
}
