/*
 * Holds the members in an agent's visible range. Jackson reads and writes them under the JSON key
 * "user", and equality and hashing look only at that one list.
 */
package com.syrizo.wework.sdk.entity.agent;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * @description 应用可见范围的成员列表
 */
public class AllowUserInfos implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Jackson binds the JSON array at "user" to this list. If the key is absent, the list stays
     * null.
     */
    @JsonProperty("user")
    private List<AllowUser> userList;

    public List<AllowUser> getUserList() {
        return userList;
    }

    @JsonProperty("user")
    public void setUserList(List<AllowUser> userList) {
        this.userList = userList;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof AllowUserInfos)) return false;
        final AllowUserInfos other = (AllowUserInfos) o;
        // The check runs on the other object's canEqual, so a subclass that narrows canEqual is
        // never equal to a plain AllowUserInfos, and equals stays symmetric.
        if (!other.canEqual((Object) this)) return false;
        final Object this$userList = this.getUserList();
        final Object other$userList = other.getUserList();
        if (this$userList == null ? other$userList != null : !this$userList.equals(other$userList)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof AllowUserInfos;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $userList = this.getUserList();
        // A null list adds 43, so an instance with no list hashes to 1*59+43 = 102.
        result = result * PRIME + ($userList == null ? 43 : $userList.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "AllowUserInfos(userList=" + this.getUserList() + ")";
    }
}
