package com.syrizo.wework.job.util;

/**
 * <pre>
 * 功能说明: 定时任务开关
 * </pre>
 */

public class JobSwitchUtil {

    private static final boolean SWITCH_FLAG = true;

    /**
     * 获取定时任务总开关
     */
    public static boolean getJobSwitch() {
        // A compile-time constant, so every caller sees jobs enabled until rebuilt.
        return SWITCH_FLAG;
    }
}
