package com.syrizo.wework.sdk.enums;

/**
 * Constant names are lowercase and appear to match message type strings exactly, so renaming a
 * constant changes what valueOf accepts.
 */
public enum ChatMsgType {
    text,
    image,
    //消息撤回
    revoke,
    //已同意会话聊天
    agree,
    //不同意会话聊天
    disagree,
    //声音文件
    voice,
    //视频文件
    video,
    //名片消息
    card,
    //地址消息
    location,
    //表情消息
    emotion,
    //文件消息
    file,
    //链接消息（图文）
    link,
    //小程序消息
    weapp,
    //聊天记录消息
    chatrecord,
    vote,
    collect,
    redpacket,
    meeting,
    docmsg,
    //markdown消息
    markdown,
    //日程消息
    calendar,
    //混合消息
    mixed,
    //音频视频通话
    meeting_voice_call,
    //在线文档分享
    voip_doc_share,
    //微信红包
    external_redpacket;

}
