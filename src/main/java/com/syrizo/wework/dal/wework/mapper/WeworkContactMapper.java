/*
 * MyBatis mapper for the contacts of enterprise WeChat accounts, that is, one row per account and
 * contact pair. Lookups go by personal WeChat id, contact id, merchant and enterprise, and some
 * include deleted rows while others do not. There are also zombie-fan flag update and check
 * methods and a contact listing with a matching id query. queryIsInContactList is the one default
 * method: it collapses the merchant-wide contact rows into a map with one nickname per contact.
 */
package com.syrizo.wework.dal.wework.mapper;

import com.syrizo.wework.dal.wework.dto.ContactListDto;
import com.syrizo.wework.dal.wework.dto.ContactListQueryParams;
import com.syrizo.wework.dal.wework.dto.WeworkFriendReq;
import com.syrizo.wework.dal.wework.dto.WeworkFriendResp;
import com.syrizo.wework.dal.wework.entity.WeworkContact;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.Mapper;

/**
 * 企业微信号的联系人 DAO
 */
public interface WeworkContactMapper extends Mapper<WeworkContact> {

    /**
     * 商户下（企微号个人微信号, 联系人个人微信号）对应的联系人行；没有行的组合不返回。
     */
    List<WeworkFriendResp> queryByWechatIdAndContactWechatIds(@Param("list") List<WeworkFriendReq> list, @Param("bizId") Long bizId);

    /**
     * 企微号下个人微信号为 wechatId 的未删除联系人，没有时为 null。
     */
    WeworkContact queryContactByWechatId(@Param("weworkId") String weworkId, @Param("wechatId") String wechatId, @Param("bizId") Long bizId);

    /** 商户、企业下企微号的这个联系人（未删除），否则为空。 */
    WeworkContact getContact(@Param("weworkId") String weworkId, @Param("contactId") String contactId,
                             @Param("corpId") String corpId, @Param("bizId") Long bizId);

    /** 设置僵尸粉标记；标记为僵尸粉时记下时间。 */
    int updateZobbieFens(@Param("weworkId") String weworkId, @Param("contactId") String contactId,
                         @Param("isZombieFans") int isZombieFans);

    /** 企微号的这些联系人（未删除）。 */
    List<WeworkContact> queryListByWeworkIdAndContactIds(@Param("weworkId") String weworkId,
                                                         @Param("contactIds") Collection<String> contactIds);

    /** 商户、企业下企微号的这些联系人（未删除）。 */
    List<WeworkContact> queryListByWeworkIdUserNames(@Param("weworkId") String weworkId, @Param("contactIds") Collection<String> contactIds,
                                                     @Param("corpId") String corpId, @Param("bizId") Long bizId);

    /** 这些人中是商户某企微号好友的：联系人id → 昵称（无昵称时为其id）。 */
    default Map<String, String> queryIsInContactList(Long bizId, Set<String> contactIds) {
        Map<String, String> result = new HashMap<>();
        // The merchant-wide query runs only when at least one contact id is given; otherwise the
        // result is an empty map.
        if (contactIds != null && !contactIds.isEmpty()) {
            // A contact who is a friend of several of the merchant's accounts appears in several
            // rows, and putIfAbsent keeps the first row's nickname. For example, (c1,"Ann"),
            // (c1,"A."), (c2,"Bo") give {c1=Ann, c2=Bo}.
            queryBizContacts(bizId, contactIds).forEach(c -> result.putIfAbsent(c.getContactId(), c.getNickname()));
        }
        return result;
    }

    /** 商户下联系人id在 contactIds 中的联系人（未删除），nickname 为空时取联系人id。 */
    List<WeworkContact> queryBizContacts(@Param("bizId") Long bizId, @Param("contactIds") Set<String> contactIds);

    /** 这些企微号与这些联系人的好友关系（未删除）。 */
    List<WeworkContact> queryRobotWeworkContact(@Param("contactIds") Set<String> contactIds, @Param("weworkIds") Set<String> weworkIds);

    /** 企微号的联系人列表（带所在群、标签数）。 */
    List<ContactListDto> queryWeworkContactList(ContactListQueryParams params);

    /** 与 queryWeworkContactList 同条件的联系人id。 */
    List<String> queryCountContactList(ContactListQueryParams params);

    /** 企微号的这个联系人（含已删除），否则为空。 */
    WeworkContact queryByWeworkIdAndContactId(@Param("weworkId") String weworkId, @Param("contactId") String contactId);

    /** 商户下企微号的这些联系人（含已删除）的企业与头像。 */
    List<WeworkContact> queryContactCorpInfo(@Param("bizId") Long bizId, @Param("weworkId") String weworkId,
                                             @Param("contactIds") Set<String> contactIds);
    /** 这些（企微号, 联系人）中是僵尸粉的（未删除）。 */
    List<WeworkContact> queryIsZombieFans(@Param("list") List<WeworkContact> list);
}
