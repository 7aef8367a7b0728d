/*
 * Serves chat room QR codes for marketing plan groups to callers that present a one-time token. A
 * request first has its chat room id and plan group id decoded. Its token's embedded timestamp is
 * then checked, the token is claimed in Redis so it works only once, and the group context is
 * loaded from LiveCodeContextService. A QR code reported in the database for the requested chat
 * room is preferred, with a fallback to the one stored in Redis by cacheQrcode. Chat room ids
 * arrive encoded and leave encoded. cacheQrcode, deleteCache and getCachedQrcode share the
 * per-group key from getRedisKey.
 */
package com.syrizo.wework.marketing.service.impl;

import com.syrizo.common.errorcode.CommonErrorCode;
import com.syrizo.common.exception.BusinessException;
import com.syrizo.common.utils.EncryptUtils;
import com.syrizo.common.utils.JacksonUtil;
import com.syrizo.wework.dal.wework.dto.QrCodeResult;
import com.syrizo.wework.dal.wework.mapper.WeworkReportChatRoomMapper;
import com.syrizo.wework.marketing.dto.CreateRoomContext;
import com.syrizo.wework.marketing.dto.req.MarketChatRoomQrcodeReq;
import com.syrizo.wework.marketing.dto.resp.MarketChatRoomQrcodeResp;
import com.syrizo.wework.marketing.service.LiveCodeContextService;
import com.syrizo.wework.marketing.service.MarketChatRoomQrCodeService;
import com.syrizo.wework.marketing.utils.MarketingUtil;

import java.io.IOException;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

/**
 * 群二维码服务实现
 */
@Service
public class MarketChatRoomQrCodeServiceImpl implements MarketChatRoomQrCodeService {

    private static final Logger log = LoggerFactory.getLogger(MarketChatRoomQrCodeServiceImpl.class);
    /** 缓存查询二维码的token 防止刷*/
    private static final String LOCK_QR_TOKEN_FORMAT = "%s:lock:qr:token:%s";
    /**
     * A used token stays claimed for one hour, counted in seconds.
     */
    private static final Long LOCK_QR_TOKEN_TIME = 60L * 60L;
    /** 交换位置*/
    private static final int SWAP_COUNT = 2;
    /** 3600s 请求有效期*/
    private static final long DELAY = 60L * 60L * 1000L;

    /** 群聊缓存群活码格式*/
    @Value("${market.group.qrcode.format:%s:mg:qr:%s}")
    private String marketGroupQrcodeFormat;
    /** redis 缓存key 统一前缀 */
    @Value("${spring.redis.key.prefix}")
    private String redisKeyPrefix;
    /**
     * A String-valued template: the QR cache stores MarketChatRoomQrcodeResp as JSON, and the
     * token claim stores an empty string.
     */
    @Autowired
    private RedisTemplate<String,String> redisTemplate;
    /** 企业群二维码 */
    @Autowired
    private WeworkReportChatRoomMapper weworkReportChatRoomMapper;
    /** 建群配置Service*/
    @Autowired
    private LiveCodeContextService liveCodeContextService;

    @Override
    public void cacheQrcode(final Long planGroupId, final String chatRoomId, final String qrcode) {
        // 缓存群活码数据
        String redisKey = this.getRedisKey(planGroupId);
        MarketChatRoomQrcodeResp dto = new MarketChatRoomQrcodeResp();
        dto.setChatRoomId(chatRoomId);
        dto.setQrCode(qrcode);
        String json = JacksonUtil.obj2Str(dto);
        // 如果缓存剩余有效期不超过 600s，则重新缓存二维码数据
        Long ttl = this.redisTemplate.getExpire(redisKey);
        // getExpire reports a missing key as -2 and a key without expiry as -1. Those cases, like
        // a key within 600 seconds of expiring, are all rewritten with a fresh one-day TTL.
        if (ttl == null || ttl <= 600) {
            log.info("缓存群二维码, planGroupId={}, chatRoomId={}, qrcode={}", planGroupId, chatRoomId, qrcode);
            this.redisTemplate.opsForValue().set(redisKey, json, 1, TimeUnit.DAYS);
            return;
        }

        // 如果二维码有更新, 则重新缓存二维码数据
        String value = this.redisTemplate.opsForValue().get(redisKey);
        // The key can expire between the TTL read and this get. A null value is then treated as a
        // cache miss.
        if (value == null) {
            log.info("缓存群二维码, planGroupId={}, chatRoomId={}, qrcode={}", planGroupId, chatRoomId, qrcode);
            this.redisTemplate.opsForValue().set(redisKey, json, 1, TimeUnit.DAYS);
            return;
        }

        // 二维码变化了, 才重新缓存。不做频繁刷新。
        MarketChatRoomQrcodeResp cached = null;
        try {
            cached = JacksonUtil.str2Obj(value, MarketChatRoomQrcodeResp.class);
        } catch (IOException e) {
            e.printStackTrace();
            log.error("解析缓存中的群二维码失败:{}", value, e);
        }
        // With more than 600 seconds left, the entry is rewritten only when the chat room or the
        // QR code differs. For example, a TTL of 3000 with identical values leaves the entry alone
        // until the 600-second rule above refreshes it. An unparsable cached value is always
        // overwritten. chatRoomId and qrcode must be non-null on this path.
        if (cached == null || !chatRoomId.equals(cached.getChatRoomId()) || !qrcode.equals(cached.getQrCode())) {
            // 缓存群活码数据
            log.info("缓存群二维码, planGroupId={}, chatRoomId={}, qrcode={}", planGroupId, chatRoomId, qrcode);
            this.redisTemplate.opsForValue().set(redisKey, json, 1, TimeUnit.DAYS);
        }
    }

    @Override
    public void deleteCache(final Long planGroupId) {
        String redisKey = this.getRedisKey(planGroupId);
        // The value is read before deleting only so it can be logged; a missing key returns
        // without issuing a delete.
        String value = this.redisTemplate.opsForValue().get(redisKey);
        if (value == null) {
            return;
        }
        log.info("删除缓存的群二维码, planGroupId={}, value={}", planGroupId, value);
        // 删除群二维码
        this.redisTemplate.delete(redisKey);
    }

    @Override
    public MarketChatRoomQrcodeResp getCachedQrcode(final Long planGroupId) {
        // 查询缓存的群二维码
        String redisKey = this.getRedisKey(planGroupId);
        String value = this.redisTemplate.opsForValue().get(redisKey);
        // Null covers both a missing key and an unparsable value, so callers cannot tell the two
        // apart.
        if (value == null) {
            log.info("没有找到缓存数据, planGroupId={}", planGroupId);
            return null;
        }
        // 解析缓存中的二维码
        try {
            MarketChatRoomQrcodeResp resp = JacksonUtil.str2Obj(value, MarketChatRoomQrcodeResp.class);
            return resp;
        } catch (IOException e) {
            e.printStackTrace();
            log.error("解析缓存中的群二维码失败:{}", value, e);
            return null;
        }
    }

    @Override
    public QrCodeResult getQrcode(final CreateRoomContext ctx, final String chatRoomId) {
        // 查询群二维码
        log.debug("查询群二维码, bizId={}, corpId={}, chatRoomId={}", ctx.getBizId(), ctx.getCorpId(), chatRoomId);
        List<QrCodeResult> qrcodeList = this.weworkReportChatRoomMapper.queryQrCode(ctx.getBizId(), ctx.getCorpId(), chatRoomId);
        if (CollectionUtils.isEmpty(qrcodeList)) {
            log.info("没有群二维码, chatRoomId={}, bizId={}, corpId={}", chatRoomId, ctx.getBizId(), ctx.getCorpId());
            return null;
        }
        log.debug("查询到 {} 个机器人上报的二维码", qrcodeList.size());

        // 选择优先级最高的二维码
        Date oneWeekAgo = DateUtils.addDays(new Date(), -7);
        QrCodeResult preferred = null;
        QrCodeResult latest = null;
        for (QrCodeResult qrcode : qrcodeList) {
            // Reports last updated more than seven days ago are ignored entirely, even when they
            // belong to the owner.
            if (qrcode.getQrcodeUpdateTime().compareTo(oneWeekAgo) < 0) {
                log.debug("二维码已过期, weworkId={}, updateTime={}, qrcode={}", qrcode.getWeworkId(), qrcode.getQrcodeUpdateTime(), qrcode.getQrcode());
                continue;
            }
            // latest is the first fresh entry in the order the mapper returns them. The loop keeps
            // going so that a later owner match can still win.
            if (latest == null) {
                // 取最新上报的二维码
                latest = qrcode;
            }
            // When several fresh reports match ownerId, the last one in the list is kept.
            if (qrcode.getWeworkId().equals(ctx.getOwnerId())) {
                // 优先选择指定的机器人二维码
                preferred = qrcode;
            }
        }
        // 如果制定了机器人的有二维码, 优选。否则就选择最近机器人上报的二维码(优选保持二维码变化)
        QrCodeResult result = preferred == null ? latest : preferred;
        // For example: reports from A (fresh) and from the owner (fresh) return the owner's; only
        // A fresh returns A's; all older than seven days returns null.
        log.debug("返回二维码:{}", result);
        return result;
    }

    @Override
    public MarketChatRoomQrcodeResp getQrcode(final MarketChatRoomQrcodeReq params) {
        log.info("getQrcode, params={}", params);
        // The request carries an encoded chat room id, which is replaced in place before any
        // lookup.
        this.decodeChatRoomId(params);
        // 获取活动ID
        Long planGroupId = MarketingUtil.decodeIdStr(params.getId());
        // Only a negative decoded id is rejected; zero passes through to the group lookup.
        if (planGroupId < 0) {
            log.warn("invalid market plan group idStr={}, categoryId={}", params.getId(), planGroupId);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "非法请求");
        }
        // 校验token 是否合法
        if (!this.validToken(params.getToken())) {
            log.warn("invalid token:{}", params.getToken());
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "非法请求");
        }
        // 一个token 只能查询一次, 防止刷
        if (!this.lockQrToken(params.getToken())) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "非法请求");
        }
        // 获取活动群分组配置
        CreateRoomContext ctx = this.liveCodeContextService.getByGroupId(planGroupId);
        if (ctx == null) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "活动已失效");
        }
        // 查询上报的二维码
        MarketChatRoomQrcodeResp resp = null;
        // A chat room id in the request is tried first against the reported QR codes. When none is
        // fresh, the method falls through to the group's cached code, which may belong to a
        // different chat room.
        if (StringUtils.isNotBlank(params.getChatRoomId())) {
            QrCodeResult qr = this.getQrcode(ctx, params.getChatRoomId());
            if (qr != null) {
                resp = new MarketChatRoomQrcodeResp(params.getChatRoomId(), qr.getQrcode());
                this.encodeChatRoomId(resp);
                return resp;
            }
        }

        // 查询缓存的群二维码
        resp = this.getCachedQrcode(planGroupId);
        if (resp != null) {
            // The cache holds the chat room id exactly as cacheQrcode received it, so the response
            // is encoded on each read.
            this.encodeChatRoomId(resp);
        }
        return resp;
    }

    /** 封装的token 解密*/
    private static boolean validToken(final String token) {
        // 空校验
        if (token == null || token.trim().length() == 0) {
            log.warn("token is empty");
            return false;
        }
       // base64密文 解密
        Base64.Decoder decoder = Base64.getDecoder();
        // After base64 decoding and swapping the bytes back, the token is the ASCII digits of a
        // long: its last four digits are a random number and the rest is a millisecond timestamp.
        byte[] data = null;
        try {
            data = decoder.decode(token);
        } catch (Exception e) {
            e.printStackTrace();
            log.warn("invalid token, decode failed, token={}", token);
            return false;
        }
        // 交换首尾加密数据
        // 示例："abcdef"，交换后是："efcdab"
        int tail = data.length - SWAP_COUNT;
        // At least four bytes are needed so the two head bytes and two tail bytes do not overlap.
        // For example, length 4 gives tail 2, and bytes 0 and 1 swap with bytes 2 and 3.
        if (tail < SWAP_COUNT) {
            log.warn("data too short, len={}", data.length);
            return false;
        }
        // The swap is its own inverse, so applying it to the decoded bytes restores the digit
        // string.
        for (int i = 0; i < SWAP_COUNT; i++) {
            byte tmp = data[i];
            data[i] = data[tail + i];
            data[tail + i] = tmp;
        }

        // 解析数据
        String val = new String(data);
        long value = 0;
        try {
            value = Long.parseLong(val);
        } catch (Exception ignore) {
            log.error("Not a number, str={}", val);
            return false;
        }

        // 解析时间戳和随机数
        long timestamp = value / 10000;
        // For example, value 123456789 splits into timestamp 12345 and rand 6789. rand is only
        // logged.
        long rand = value % 10000;
        log.info("decrypted timestamp:{}, rand={}", timestamp, rand);
        // 校验时间误差
        long delay = System.currentTimeMillis() - timestamp;
        // A timestamp passes if it is within one hour (DELAY milliseconds) of the server clock in
        // either direction.
        if (Math.abs(delay) > DELAY) {
            log.warn("Delay too large, delay={}", delay);
            return false;
        }

        return true;
    }

    /** 锁定用户二维码token */
    private boolean lockQrToken(final String token) {
        // The key is redisKeyPrefix plus LOCK_QR_TOKEN_FORMAT filled with the format string itself
        // and the token, so each distinct token maps to its own key.
        String content = String.format(LOCK_QR_TOKEN_FORMAT, LOCK_QR_TOKEN_FORMAT, token);
        String lockKey = redisKeyPrefix + content;
        try {
            // 锁定token
            Boolean locked = this.redisTemplate.opsForValue().setIfAbsent(lockKey, "", LOCK_QR_TOKEN_TIME, TimeUnit.SECONDS);
            log.debug("locked={}, key={}", locked, lockKey);
            // setIfAbsent succeeds only for the first request carrying a token within the hour. A
            // repeat, a null reply and any Redis error all count as already used.
            if (locked == null) {
                return false;
            }
            return locked.booleanValue();
        } catch (Exception e) {
            log.error("Failed lock qr token={}", token, e);
            return false;
        }
    }

    /** 对返回是群id进行编码*/
    private void encodeChatRoomId(final MarketChatRoomQrcodeResp params) {
        // A null id is left as it is; otherwise the id is replaced in place with the output of
        // EncryptUtils.base64EncodeStrWithFactor.
        if (params.getChatRoomId() == null) {
            return;
        }
        // 对群id加密，不直接暴露原始群id
        String chatRoomId = EncryptUtils.base64EncodeStrWithFactor(params.getChatRoomId());
        params.setChatRoomId(chatRoomId);
    }

    /** 解析群id*/
    private void decodeChatRoomId(final MarketChatRoomQrcodeReq params) {
        // A null id stays null; otherwise the result of EncryptUtils.strDecode overwrites the
        // request field, and all later lookups use it as the raw chat room id.
        if (params.getChatRoomId() == null) {
            return;
        }
        String chatRoomId = EncryptUtils.strDecode(params.getChatRoomId());
        params.setChatRoomId(chatRoomId);
    }

    /**
     * Prints the decoding of a fixed string using the same EncryptUtils.strDecode call the request
     * path uses; no method in this class calls it.
     */
    public static void main(String[] args) {
            final String chatRoomId = EncryptUtils.strDecode("MDAwNzQxODEwMDc4MzY3MTY=");
            System.out.println(chatRoomId);

    }

    /** 获取缓存key*/
    private String getRedisKey(final Long planGroupId) {
        // With the default format "%s:mg:qr:%s", prefix "app" and group 42 give "app:mg:qr:42".
        // cacheQrcode, deleteCache and getCachedQrcode all read and write this key.
        final String key = String.format(this.marketGroupQrcodeFormat, this.redisKeyPrefix, planGroupId);
        return key;
    }
}
