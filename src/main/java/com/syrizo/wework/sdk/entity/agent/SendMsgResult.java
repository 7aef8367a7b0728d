/*
 * Carries the error fields inherited from ErrorCode plus the user, department and tag values that
 * a send reports as invalid. Jackson fills the three strings from the lowercase keys
 * "invaliduser", "invalidparty" and "invalidtag". Equality and hashing combine the inherited state
 * with these three values.
 */
package com.syrizo.wework.sdk.entity.agent;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.syrizo.wework.sdk.entity.ErrorCode;

/**
 * @description 无效用户/部门/标签
 */
public class SendMsgResult extends ErrorCode{

    private static final long serialVersionUID = 1L;

    /** 　无权限用户列表 */
    @JsonAlias("invaliduser")
    private String invalidUser;
    /** 　无权限的部门列表 */
    @JsonAlias("invalidparty")
    private String invalidParty;
    /** 　无权限的标签列表 */
    @JsonAlias("invalidtag")
    private String invalidTag;

    public String getInvalidUser() {
        return invalidUser;
    }

    public String getInvalidParty() {
        return invalidParty;
    }

    public String getInvalidTag() {
        return invalidTag;
    }

    @JsonAlias("invaliduser")
    public void setInvalidUser(String invalidUser) {
        this.invalidUser = invalidUser;
    }

    @JsonAlias("invalidparty")
    public void setInvalidParty(String invalidParty) {
        this.invalidParty = invalidParty;
    }

    @JsonAlias("invalidtag")
    public void setInvalidTag(String invalidTag) {
        this.invalidTag = invalidTag;
    }

    @Override
    public String toString() {
        // Only the three invalid values are printed; the inherited ErrorCode fields do not appear.
        return "SendMsgResult(invalidUser=" + this.getInvalidUser() + ", invalidParty=" + this.getInvalidParty() + ", invalidTag=" + this.getInvalidTag() + ")";
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof SendMsgResult)) return false;
        final SendMsgResult other = (SendMsgResult) o;
        if (!other.canEqual((Object) this)) return false;
        // Equality also depends on what ErrorCode.equals decides for the inherited fields, checked
        // before any of the three strings.
        if (!super.equals(o)) return false;
        final Object this$invalidUser = this.getInvalidUser();
        final Object other$invalidUser = other.getInvalidUser();
        if (this$invalidUser == null ? other$invalidUser != null : !this$invalidUser.equals(other$invalidUser))
            return false;
        final Object this$invalidParty = this.getInvalidParty();
        final Object other$invalidParty = other.getInvalidParty();
        if (this$invalidParty == null ? other$invalidParty != null : !this$invalidParty.equals(other$invalidParty))
            return false;
        final Object this$invalidTag = this.getInvalidTag();
        final Object other$invalidTag = other.getInvalidTag();
        if (this$invalidTag == null ? other$invalidTag != null : !this$invalidTag.equals(other$invalidTag))
            return false;
        return true;
    }

    @Override
    protected boolean canEqual(final Object other) {
        // Because equals calls other.canEqual(this), a subclass that overrides this method refuses
        // equality with a plain SendMsgResult in either direction.
        return other instanceof SendMsgResult;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        // Seeded from the inherited hash h, then each field is folded in order as result*59 plus
        // its hash, with 43 for null. With all three null, the result is ((h*59+43)*59+43)*59+43,
        // wrapping silently on int overflow.
        int result = super.hashCode();
        final Object $invalidUser = this.getInvalidUser();
        result = result * PRIME + ($invalidUser == null ? 43 : $invalidUser.hashCode());
        final Object $invalidParty = this.getInvalidParty();
        result = result * PRIME + ($invalidParty == null ? 43 : $invalidParty.hashCode());
        final Object $invalidTag = this.getInvalidTag();
        result = result * PRIME + ($invalidTag == null ? 43 : $invalidTag.hashCode());
        return result;
    }
}
