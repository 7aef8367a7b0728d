/*
 * Regex helpers that recognise add-friend system messages by the prefix and suffix texts held in
 * Conf.
 */
package com.syrizo.wework.msg.common.util;

import com.syrizo.wework.dto.common.constants.Conf;

import java.util.regex.Pattern;

/**
 * 企微号系统消息（1011）的识别
 */
public final class MsgUtil {

    /** 你已添加了XX，现在可以开始聊天了。 */
    public static final Pattern FRIEND_IS_JOINED_PATTERN = Pattern.compile(
            "^" + Pattern.quote(Conf.ADD_FRIEND_MSG_PREFIX) + ".+" + Pattern.quote(Conf.ADD_FRIEND_MSG_SUFFIX) + "$");

    /** XX刚刚把你添加到通讯录，现在可以开始聊天了 */
    public static final Pattern JOINED_BY_FRIEND_PATTERN = Pattern.compile(".+" + Pattern.quote(Conf.ADD_FRIEND_PASSED_MSG_SUFFIX));

    private MsgUtil() {
    }

    /** 文本中有与 pattern 相符的部分；null 不相符。 */
    public static boolean match(String content, Pattern pattern) {
        // Uses find rather than matches: the anchored pattern must still cover the whole text,
        // while the other needs only its suffix, preceded by at least one character, anywhere in
        // the text.
        return content != null && pattern.matcher(content).find();
    }
}
