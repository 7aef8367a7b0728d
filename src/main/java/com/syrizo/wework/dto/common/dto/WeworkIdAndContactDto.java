/*
 * Plain pair of an owner account id and one of its contact ids, compared by both ids with
 * null-safe checks. Unlike WeworkAndChatRoomDto and WeworkIdDto, it does not implement
 * Serializable. Instances are built either with both ids at once, or empty and then filled by
 * setters.
 */
package com.syrizo.wework.dto.common.dto;

public class WeworkIdAndContactDto {
    private String ownerWeworkId;
    private String contactWeworkId;

    /**
     * Stores both ids as given, without null or blank checks.
     */
    public WeworkIdAndContactDto(String ownerWeworkId, String contactWeworkId) {
        this.ownerWeworkId = ownerWeworkId;
        this.contactWeworkId = contactWeworkId;
    }

    /**
     * Leaves both ids null until the setters run.
     */
    public WeworkIdAndContactDto() {
    }

    public String getOwnerWeworkId() {
        return this.ownerWeworkId;
    }

    public String getContactWeworkId() {
        return this.contactWeworkId;
    }

    public void setOwnerWeworkId(final String ownerWeworkId) {
        this.ownerWeworkId = ownerWeworkId;
    }

    public void setContactWeworkId(final String contactWeworkId) {
        this.contactWeworkId = contactWeworkId;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof WeworkIdAndContactDto)) {
            return false;
        } else {
            WeworkIdAndContactDto other = (WeworkIdAndContactDto)o;
            // Asking the other side's canEqual keeps equals symmetric when a subclass narrows what
            // it accepts.
            if (!other.canEqual(this)) {
                return false;
            } else {
                Object this$ownerWeworkId = this.getOwnerWeworkId();
                Object other$ownerWeworkId = other.getOwnerWeworkId();
                if (this$ownerWeworkId == null) {
                    if (other$ownerWeworkId != null) {
                        return false;
                    }
                } else if (!this$ownerWeworkId.equals(other$ownerWeworkId)) {
                    return false;
                }

                Object this$contactWeworkId = this.getContactWeworkId();
                Object other$contactWeworkId = other.getContactWeworkId();
                if (this$contactWeworkId == null) {
                    if (other$contactWeworkId != null) {
                        return false;
                    }
                } else if (!this$contactWeworkId.equals(other$contactWeworkId)) {
                    return false;
                }

                return true;
            }
        }
    }

    protected boolean canEqual(final Object other) {
        return other instanceof WeworkIdAndContactDto;
    }

    @Override
    public int hashCode() {
        // The fold is order-sensitive. With owner "a" (hash 97) and contact "b" (hash 98), the
        // result is (59+97)*59+98 = 9302, while the swapped pair gives (59+98)*59+97 = 9360, so
        // owner and contact are not interchangeable.
        int PRIME = 59;
        int result = 1;
        Object $ownerWeworkId = this.getOwnerWeworkId();
        result = result * 59 + ($ownerWeworkId == null ? 43 : $ownerWeworkId.hashCode());
        Object $contactWeworkId = this.getContactWeworkId();
        result = result * 59 + ($contactWeworkId == null ? 43 : $contactWeworkId.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "WeworkIdAndContactDto(ownerWeworkId=" + this.getOwnerWeworkId() + ", contactWeworkId=" + this.getContactWeworkId() + ")";
    }
}
