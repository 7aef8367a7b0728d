/*
 * Enum with a single constant whose value, 1, is the code stored for deadline_trigger; getValue
 * returns it as a primitive int.
 */
package com.syrizo.wework.wework.enums;

/**
 * 活码群发子任务的最终触发（message_group_send_subtask.final_trigger）：新建时为 0，活码条件发送执行过后为
 * deadline_trigger；群活码子任务在此之前保持发送中。
 */
public enum FinalTrigger {

    deadline_trigger(1),
    ;

    private final int value;

    FinalTrigger(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
