/*
 * Response of the tag listing: the tag_group array becomes tagGroupList, one CorpTagGroup per
 * group with its tags, plus errcode and errmsg.
 */
package com.syrizo.wework.sdk.entity.external.croptag;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.syrizo.wework.sdk.entity.ErrorCode;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

@EqualsAndHashCode(callSuper = true)
@Data
public class CorpTagList extends ErrorCode {
    private static final long serialVersionUID = 1L;
    @JsonProperty("tag_group")
    private List<CorpTagGroup> tagGroupList;
}
