/*
 * Lists the publishing platforms, each with a distinct power-of-two code, so any set of platforms
 * fits in one int bitmask. The static helpers build such masks from boolean choices or from every
 * constant.
 */
package com.syrizo.wework.material.enums;

public enum PlatformType {

    /**
     * 微信
     */
    weixin(1, "微信"),
    /**
     * 公众号
     */
    offical_account(2, "公众号"),

    /**
     * 朋友圈
     */
    wechat_moments(4, "朋友圈");

    private int type;
    private String desc;

    PlatformType(int type, String desc) {
        this.type = type;
        this.desc = desc;
    }

    public int getType() {
        return type;
    }

    public String getDesc() {
        return desc;
    }


    /**
     * Adds the codes of the chosen platforms; each code is its own bit, so the sum equals a
     * bitwise OR: (true, true) gives 1 + 2 = 3.
     */
    public static int getPlateform(boolean isWexin, boolean isOffcialAccount){
        return (isWexin ? PlatformType.weixin.type : 0 ) + (isOffcialAccount ? PlatformType.offical_account.type : 0);
    }

    /**
     * Same as the two-flag form plus the moments bit: (true, false, true) gives 1 + 4 = 5.
     */
    public static int getPlateform(boolean isWexin, boolean isOffcialAccount, boolean isWechatMoments){
        return (isWexin ? PlatformType.weixin.type : 0 ) + (isOffcialAccount ? PlatformType.offical_account.type : 0)
                +(isWechatMoments ? PlatformType.wechat_moments.type : 0);
    }

    /**
     * ORs the code of every constant, giving 7 for the three constants here; a new constant is
     * included without changing this method.
     */
    public static int getAllPlatform() {
        int value = 0;
        for (PlatformType type : PlatformType.values()) {
            value |= type.getType();
        }
        return value;
    }


}
