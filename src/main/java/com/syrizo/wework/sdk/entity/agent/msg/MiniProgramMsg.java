/*
 * Agent message whose payload is a mini program notice, bound to the JSON key
 * "miniprogram_notice". Equality and hashing combine the notice with the AgentMsgBase state,
 * checked through canEqual so that subclasses stay unequal to this type.
 */
package com.syrizo.wework.sdk.entity.agent.msg;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.syrizo.wework.sdk.entity.agent.AgentMsgBase;
import com.syrizo.wework.sdk.entity.msg.MiniProgramNotice;

public class MiniProgramMsg extends AgentMsgBase {

    private static final long serialVersionUID = 1L;

    /**
     * The annotation renames the property for both reading and writing, so serialized output
     * carries "miniprogram_notice" rather than the field name.
     */
    @JsonProperty("miniprogram_notice")
    private MiniProgramNotice miniProgramNotice;

    public MiniProgramNotice getMiniProgramNotice() {
        return miniProgramNotice;
    }

    @JsonProperty("miniprogram_notice")
    public void setMiniProgramNotice(MiniProgramNotice miniProgramNotice) {
        this.miniProgramNotice = miniProgramNotice;
    }

    @Override
    public String toString() {
        // The text form lists only the notice, not the base-class fields.
        return "MiniProgramMsg(miniProgramNotice=" + this.getMiniProgramNotice() + ")";
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof MiniProgramMsg)) return false;
        final MiniProgramMsg other = (MiniProgramMsg) o;
        if (!other.canEqual((Object) this)) return false;
        if (!super.equals(o)) return false;
        final Object this$miniProgramNotice = this.getMiniProgramNotice();
        final Object other$miniProgramNotice = other.getMiniProgramNotice();
        if (this$miniProgramNotice == null ? other$miniProgramNotice != null : !this$miniProgramNotice.equals(other$miniProgramNotice))
            return false;
        return true;
    }

    @Override
    protected boolean canEqual(final Object other) {
        return other instanceof MiniProgramMsg;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        final Object $miniProgramNotice = this.getMiniProgramNotice();
        // Seeded from the base hash h, so a null notice gives h*59+43.
        result = result * PRIME + ($miniProgramNotice == null ? 43 : $miniProgramNotice.hashCode());
        return result;
    }
}
