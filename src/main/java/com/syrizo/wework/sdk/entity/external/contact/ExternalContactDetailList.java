/*
 * Page of external contact details read from a JSON response, together with a cursor; equals and
 * hashCode also compare the fields inherited from ErrorCode.
 */
package com.syrizo.wework.sdk.entity.external.contact;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.syrizo.wework.sdk.entity.ErrorCode;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

@EqualsAndHashCode(callSuper = true)
@Data
public class ExternalContactDetailList extends ErrorCode {
    private static final long serialVersionUID = 1L;
    /**
     * 外部联系人列表
     */
    private List<ExternalContactResp> externalContactList;
    /**
     * 下一页的cursor
     */
    private String nextCursor;

    /**
     * These explicit setters stand in for Lombok's generated ones, so Jackson also accepts the
     * snake_case keys when reading.
     */
    @JsonAlias("external_contact_list")
    public void setExternalContactList(List<ExternalContactResp> externalContactList) {
        this.externalContactList = externalContactList;
    }

    @JsonAlias("next_cursor")
    public void setNextCursor(String nextCursor) {
        this.nextCursor = nextCursor;
    }


}
