/*
 * Response for one external contact: its info, a list of FollowUser entries and a cursor, each
 * filled through a setter that also accepts a snake_case JSON key.
 */
package com.syrizo.wework.sdk.entity.external.contact;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.syrizo.wework.sdk.entity.ErrorCode;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

@EqualsAndHashCode(callSuper = true)
@Data
public class ExternalContactResp extends ErrorCode {
    private static final long serialVersionUID = 1L;
    /**
     * 外部联系人信息
     */
    private ExternalContactInfo externalContact;
    /**
     * Read from the JSON key "follow_user" through the setter below.
     */
    private List<FollowUser> followUserList;
    /**
     * 下一页的cursor
     */
    private String nextCursor;

    /**
     * Each aliased setter stands in for Lombok's own and adds the snake_case key as an extra name
     * Jackson accepts when reading.
     */
    @JsonAlias("external_contact")
    public void setExternalContact(ExternalContactInfo externalContact) {
        this.externalContact = externalContact;
    }

    @JsonAlias("follow_user")
    public void setFollowUserList(List<FollowUser> followUserList) {
        this.followUserList = followUserList;
    }

    @JsonAlias("next_cursor")
    public void setNextCursor(String nextCursor) {
        this.nextCursor = nextCursor;
    }
}
