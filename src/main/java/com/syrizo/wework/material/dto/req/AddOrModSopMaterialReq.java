/*
 * Request to add or edit an SOP material: a titled, grouped container whose ordered children are
 * plain material requests.
 */
package com.syrizo.wework.material.dto.req;

import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

import lombok.Data;

/**
 * 新增/修改 SOP 素材
 */
@Data
public class AddOrModSopMaterialReq implements Serializable {

    private static final long serialVersionUID = 1L;

    /** SOP 素材 id（修改时） */
    private Long id;

    /** 分组 id，-1 未分组 */
    private Long groupId;

    private String title;

    /** 子素材，按顺序 */
    private List<AddCommonMaterialReq> materialList;

    /**
     * Title and group are required for the SOP itself, but children are held only to the type and
     * address rules.
     */
    public void validate() {
        Preconditions.checkArgument(StringUtils.isNotBlank(title), "素材标题不能为空");
        Preconditions.checkArgument(Objects.nonNull(groupId), "素材分组不能为空");
        // A null list is skipped, so an SOP with no children passes; each child is checked by
        // validateContent alone, so child titles and groups are not required.
        if (materialList != null) {
            materialList.forEach(AddCommonMaterialReq::validateContent);
        }
    }
}
