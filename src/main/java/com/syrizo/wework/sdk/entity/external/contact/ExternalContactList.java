/*
 * Response carrying a list of external user id strings alongside the inherited ErrorCode fields,
 * which equals and hashCode also compare.
 */
package com.syrizo.wework.sdk.entity.external.contact;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.syrizo.wework.sdk.entity.ErrorCode;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

@EqualsAndHashCode(callSuper = true)
@Data
public class ExternalContactList extends ErrorCode {

    private static final long serialVersionUID = 1L;
    private List<String> externalUserList;

    /**
     * Accepts the JSON array under the key "external_userid" when reading.
     */
    @JsonAlias("external_userid")
    public void setExternalUserList(List<String> externalUserList) {
        this.externalUserList = externalUserList;
    }
}
