/*
 * Declares one trigger keyed by a group id and a people count.
 */
package com.syrizo.wework.wework.groupsend;

public interface GroupSendTriggerService {

    /**
     * 根据人数，触发执行  组内群发
     */
    void triggerByPeopleCount(String groupId, int peopleCount);


}
