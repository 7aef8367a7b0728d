package com.syrizo.wework.msg.common.utils.exec;

/**
 * TaskJob 的种类
 */
public enum TaskJobType {

    /** 群发：一个任务在一个企微号上的明细 */
    GROUPSEND,
}
