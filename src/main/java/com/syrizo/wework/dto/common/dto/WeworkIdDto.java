/*
 * Serializable wrapper around a single account id, equal to another instance only when both hold
 * the same id or both hold null.
 */
package com.syrizo.wework.dto.common.dto;

import java.io.Serializable;

public class WeworkIdDto implements Serializable {
    /**
     * Fixed version id, so serialized forms stay compatible while the single field is unchanged.
     */
    private static final long serialVersionUID = 1L;
    private String weworkId;

    public String getWeworkId() {
        return this.weworkId;
    }

    public void setWeworkId(final String weworkId) {
        this.weworkId = weworkId;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof WeworkIdDto)) {
            return false;
        } else {
            WeworkIdDto other = (WeworkIdDto)o;
            if (!other.canEqual(this)) {
                return false;
            } else {
                Object this$weworkId = this.getWeworkId();
                Object other$weworkId = other.getWeworkId();
                // Null ids compare equal to each other and unequal to any non-null id.
                if (this$weworkId == null) {
                    if (other$weworkId != null) {
                        return false;
                    }
                } else if (!this$weworkId.equals(other$weworkId)) {
                    return false;
                }

                return true;
            }
        }
    }

    protected boolean canEqual(final Object other) {
        return other instanceof WeworkIdDto;
    }

    @Override
    public int hashCode() {
        // With one field, the hash is 59 plus the id's hash, or 59 + 43 = 102 when the id is null;
        // for id "a" it is 59 + 97 = 156.
        int PRIME = 59;
        int result = 1;
        Object $weworkId = this.getWeworkId();
        result = result * 59 + ($weworkId == null ? 43 : $weworkId.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "WeworkIdDto(weworkId=" + this.getWeworkId() + ")";
    }
}
