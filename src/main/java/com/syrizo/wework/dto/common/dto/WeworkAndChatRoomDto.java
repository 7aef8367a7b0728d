/*
 * Serializable value pairing a robot account id with a chat room id. equals and hashCode both use
 * the two ids and treat null as a value of its own. So the pair works as a map key or set element
 * as long as neither id changes after insertion.
 */
package com.syrizo.wework.dto.common.dto;

import java.io.Serializable;

public class WeworkAndChatRoomDto implements Serializable {
    /**
     * A fixed serialVersionUID keeps previously serialized instances readable while the field
     * layout stays compatible.
     */
    private static final long serialVersionUID = 1240343832874684578L;
    private String robotWeworkId;
    private String chatRoomId;

    public String getRobotWeworkId() {
        return this.robotWeworkId;
    }

    public String getChatRoomId() {
        return this.chatRoomId;
    }

    public void setRobotWeworkId(final String robotWeworkId) {
        this.robotWeworkId = robotWeworkId;
    }

    public void setChatRoomId(final String chatRoomId) {
        this.chatRoomId = chatRoomId;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof WeworkAndChatRoomDto)) {
            return false;
        } else {
            WeworkAndChatRoomDto other = (WeworkAndChatRoomDto)o;
            // The other object's canEqual is asked, so a subclass that overrides canEqual to
            // reject this class keeps equals symmetric.
            if (!other.canEqual(this)) {
                return false;
            } else {
                Object this$robotWeworkId = this.getRobotWeworkId();
                Object other$robotWeworkId = other.getRobotWeworkId();
                // A null id matches only another null id; otherwise String.equals decides.
                if (this$robotWeworkId == null) {
                    if (other$robotWeworkId != null) {
                        return false;
                    }
                } else if (!this$robotWeworkId.equals(other$robotWeworkId)) {
                    return false;
                }

                Object this$chatRoomId = this.getChatRoomId();
                Object other$chatRoomId = other.getChatRoomId();
                if (this$chatRoomId == null) {
                    if (other$chatRoomId != null) {
                        return false;
                    }
                } else if (!this$chatRoomId.equals(other$chatRoomId)) {
                    return false;
                }

                return true;
            }
        }
    }

    protected boolean canEqual(final Object other) {
        return other instanceof WeworkAndChatRoomDto;
    }

    @Override
    public int hashCode() {
        // Each field folds in as result * 59 plus its hash, or 43 for null. With both ids null, 1
        // becomes 1*59+43 = 102, then 102*59+43 = 6061.
        int PRIME = 59;
        int result = 1;
        Object $robotWeworkId = this.getRobotWeworkId();
        result = result * 59 + ($robotWeworkId == null ? 43 : $robotWeworkId.hashCode());
        Object $chatRoomId = this.getChatRoomId();
        result = result * 59 + ($chatRoomId == null ? 43 : $chatRoomId.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "WeworkAndChatRoomDto(robotWeworkId=" + this.getRobotWeworkId() + ", chatRoomId=" + this.getChatRoomId() + ")";
    }
}
