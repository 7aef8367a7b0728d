/*
 * Request carrier pairing a weworkId string with paging settings, compared and hashed by both
 * fields.
 */
package com.syrizo.wework.marketing.dto;

import com.syrizo.common.sqlbuilder.dto.PageDto;

public class BaseWeworkIdDto {

    private String weworkId;

    private PageDto pageDto;

    public String getWeworkId() {
        return this.weworkId;
    }

    public PageDto getPageDto() {
        return this.pageDto;
    }

    public void setWeworkId(final String weworkId) {
        this.weworkId = weworkId;
    }

    public void setPageDto(final PageDto pageDto) {
        this.pageDto = pageDto;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof BaseWeworkIdDto)) return false;
        final BaseWeworkIdDto other = (BaseWeworkIdDto) o;
        // Symmetry guard: a subclass overriding canEqual is never equal to a plain instance.
        if (!other.canEqual((Object) this)) return false;
        final Object this$weworkId = this.getWeworkId();
        final Object other$weworkId = other.getWeworkId();
        if (this$weworkId == null ? other$weworkId != null : !this$weworkId.equals(other$weworkId)) return false;
        final Object this$pageDto = this.getPageDto();
        final Object other$pageDto = other.getPageDto();
        if (this$pageDto == null ? other$pageDto != null : !this$pageDto.equals(other$pageDto)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof BaseWeworkIdDto;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $weworkId = this.getWeworkId();
        // With both fields null the result is (1*59+43)*59+43 = 6061, matching any other instance
        // whose fields are both null.
        result = result * PRIME + ($weworkId == null ? 43 : $weworkId.hashCode());
        final Object $pageDto = this.getPageDto();
        result = result * PRIME + ($pageDto == null ? 43 : $pageDto.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "BaseWeworkIdDto(weworkId=" + this.getWeworkId() + ", pageDto=" + this.getPageDto() + ")";
    }
}
