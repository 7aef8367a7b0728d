/*
 * Static helpers for marketing identifiers. They build timestamped plan codes, reversibly encode
 * plan ids and other ids behind text prefixes, pick random indexes, validate time-stamped tokens,
 * and encode or decode wework account ids. The class cannot be instantiated.
 */
package com.syrizo.wework.marketing.utils;

import com.syrizo.common.utils.EncryptUtils;
import com.syrizo.wework.marketing.dto.request.PlanGroupQrcodeReq;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

import org.apache.commons.lang3.CharUtils;
import org.apache.commons.lang3.RandomUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MarketingUtil {
    private static final Logger log = LoggerFactory.getLogger(MarketingUtil.class);
    public static final String MARKETING_WECHAT_PREFIX = "GRHM";
    public static final String MARKETING_CHATROOM_PREFIX = "QHM";
    public static final String COMMON_PREFIX = "MG";
    /**
     * Number of bytes swapped at each end of a decoded token in validToken.
     */
    private static final int N = 2;
    /**
     * One hour in milliseconds, 3600000, used as the largest allowed clock difference in
     * validToken.
     */
    private static final long DELAY = 1 * 60 * 60 * 1000;//一个小时有效期

    /**
     * Appends 17 digits of time down to the millisecond, so two calls with the same prefix in the
     * same millisecond return the same code.
     */
    public synchronized static String getMarketingPlanCode(String prefix) {
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        return prefix + simpleDateFormat.format(date);
    }

    private MarketingUtil() {
        throw new UnsupportedOperationException("This class should not be instantiated.");
    }

    /**
     * Type 1 uses GRHM and type 2 uses QHM before the id is encoded, so id 42 with type 2 encodes
     * QHM42. A null argument gives an empty string, and any other type throws.
     */
    public static String encodeMarketingPlanId(Long id, Integer type) {
        if (id == null || type == null) {
            return "";
        }
        String prefix;
        switch (type) {
            case 1:
                prefix = MarketingUtil.MARKETING_WECHAT_PREFIX;
                break;
            case 2:
                prefix = MarketingUtil.MARKETING_CHATROOM_PREFIX;
                break;
            default:
                throw new UnsupportedOperationException("活动方案类型未知");
        }
        return EncryptUtils.base64Encode(prefix + id, Charset.forName("utf8"));
    }

    /**
     * Reverses encodeMarketingPlanId: QHM42 splits into prefix QHM and id 42. An empty input, an
     * unknown prefix, an empty remainder or a non-numeric remainder gives null.
     */
    public static Long decodeMarketingPlanId(String str) {
        Long id = null;
        if (StringUtils.isEmpty(str)) {
            return id;
        }
        String decodeStr = EncryptUtils.base64Decode(str, Charset.forName("utf8"));
        String prefix = getCodePrefix(decodeStr);
        String idStr = null;
        switch (prefix) {
            case MarketingUtil.MARKETING_WECHAT_PREFIX:
                idStr = StringUtils.substringAfter(decodeStr, MARKETING_WECHAT_PREFIX);
                break;
            case MarketingUtil.MARKETING_CHATROOM_PREFIX:
                idStr = StringUtils.substringAfter(decodeStr, MARKETING_CHATROOM_PREFIX);
                break;
            default:
                break;
        }
        if (StringUtils.isNotEmpty(idStr)) {
            try {
                id = Long.valueOf(idStr);
            } catch (NumberFormatException e) {
                id = null;
            }
        }
        return id;
    }


    /**
     * Returns the leading run of non-digit characters: the whole string when it has no digit, and
     * an empty string when it starts with one.
     */
    private static String getCodePrefix(String code) {
        int i = 0;
        while (i < code.length() && !CharUtils.isAsciiNumeric(code.charAt(i))) {
            i++;
        }
        return code.substring(0, i);
    }

    /**
     * 公用编码方法
     * id -> base64
     */
    public static String encodeId(Long id) {
        if (id == null) {
            return "";
        }
        return EncryptUtils.base64EncodeStrWithFactor(COMMON_PREFIX + id);
    }

    /**
     * Unlike decodeMarketingPlanId, failure gives -1 rather than null. An empty input, a string
     * without the MG prefix (empty remainder) or a non-numeric remainder all end with -1.
     */
    public static Long decodeIdStr(String str) {
        Long id = -1L;
        if (StringUtils.isEmpty(str)) {
            return id;
        }
        String idStr = StringUtils.substringAfter(EncryptUtils.strDecode(str), COMMON_PREFIX);
        try {
            id = Long.valueOf(idStr);
        } catch (NumberFormatException e) {

        }
        return id;
    }


    /**
     * 获取指定范围的随机数正整数，范围1-size
     *
     * @param size 最后生成的数不能超过的值
     * @return 随机数
     */
    public static int getRandomIndex(Integer size) {
        // The upper bound of nextInt is exclusive, so size 3 gives 1, 2 or 3.
        Integer random = RandomUtils.nextInt(1, size + 1);
        return random;
    }

    /**
     * The token is standard Base64 for decimal digits whose first and last two bytes were swapped.
     * The number is a millisecond timestamp times 10000 plus four random digits, and it is
     * accepted when the timestamp lies within one hour of now, in either direction.
     */
    public static boolean validToken(String token) {
        if (token == null || token.trim().length() == 0) {
            log.warn("token is empty");
            return false;
        }
        Base64.Decoder decoder = Base64.getDecoder();
        byte[] data = null;
        try {
            data = decoder.decode(token);
        } catch (Exception e) {
            e.printStackTrace();
            log.warn("invalid token, decode failed, token={}", token);
            return false;
        }
        // tail below N means fewer than four bytes, too short to swap two bytes at each end
        // without overlap.
        int tail = data.length - N;
        if (tail < N) {
            log.warn("data too short, len={}", data.length);
            return false;
        }
        // 首尾N个字节互换
        for (int i = 0; i < N; i++) {
            byte tmp = data[i];
            data[i] = data[tail + i];
            data[tail + i] = tmp;
        }

        String val = new String(data);
        long value = 0;
        try {
            value = Long.parseLong(val);
        } catch (Exception e) {
            log.error("Not a number, str={}", val);
            return false;
        }
        // 高位为时间戳, 低位为随机数
        long timestamp = value / 10000;
        long rand = value % 10000;
        log.info("decrypted timestamp:{}, rand={}", timestamp, rand);
        long delay = System.currentTimeMillis() - timestamp;
        if (Math.abs(delay) > DELAY) {
            log.warn("Delay too large, delay={}", delay);
            return false;
        }
        return true;
    }

    public static void decodeWeworkId(PlanGroupQrcodeReq params) {
        if (params.getWeworkId() == null) {
            return;
        }
        if (params.getWeworkId().endsWith("@wework")) {
            return;
        }
        String weworkId = EncryptUtils.strDecode(params.getWeworkId());
        params.setWeworkId(weworkId);
    }

    public static String encodeWeworkId(String weworkId) {
        if (StringUtils.isBlank(weworkId) || weworkId.endsWith("@wework")) {
            return weworkId;
        }
        return EncryptUtils.base64EncodeStrWithFactor(weworkId);
    }
}
