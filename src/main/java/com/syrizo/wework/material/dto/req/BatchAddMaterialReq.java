/*
 * Request to add many materials at once, all sharing one type and one group given at the top
 * level; each entry carries only a title and an address.
 */
package com.syrizo.wework.material.dto.req;

import com.google.common.base.Preconditions;
import com.syrizo.wework.dto.common.enums.MaterialType;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import lombok.Data;

/**
 * 批量新增同一类型、同一分组的素材
 */
@Data
public class BatchAddMaterialReq implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 分组 id，-1 未分组 */
    private Long groupId;

    /** 素材类型 {@link MaterialType} */
    private Integer type;

    private List<MaterialReq> materials;

    /**
     * Checks run in order (group, type, non-empty list, then every address), and the first failure
     * throws IllegalArgumentException.
     */
    public void validate() {
        Preconditions.checkArgument(Objects.nonNull(groupId), "素材分组不能为空");
        MaterialType materialType = MaterialType.getType(type);
        // An unknown type or the SOP type is refused, matching the single-material rule.
        Preconditions.checkArgument(materialType != null && materialType != MaterialType.SOP, "素材类型不正确");
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(materials), "素材不能为空");
        // Every entry needs an address; titles are not checked here.
        materials.forEach(m -> Preconditions.checkArgument(StringUtils.isNotBlank(m.getUrl()), "素材地址不能为空"));
    }
}
