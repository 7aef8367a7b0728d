/*
 * Carries the request for checking auto-reply settings: sets of member ids and chat-room ids plus
 * an auto-reply type code. Being sets, they hold each id at most once.
 */
package com.syrizo.wework.reply.dto.req;

import java.io.Serializable;
import java.util.Set;

import lombok.Data;

/**
 * <p>
 * 校验自动回复请求参数
 * </p>
 **/
@Data
public class CheckAutoReplyDto implements Serializable {

    private static final long serialVersionUID = 6518491404094504825L;

    /**
     * 成员 id
     */
    private Set<String> weworkIds;

    /**
     * 微信群ID
     */
    private Set<String> chatRoomIds;

    /**
     * 自动回复类型
     */
    private Integer type;

}
