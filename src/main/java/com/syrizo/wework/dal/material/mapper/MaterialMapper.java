package com.syrizo.wework.dal.material.mapper;

import com.syrizo.wework.dal.material.dto.MaterialListReq;
import com.syrizo.wework.dal.material.entity.Material;

import java.util.List;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.Mapper;

/**
 * 素材 DAO
 */
public interface MaterialMapper extends Mapper<Material> {

    /**
     * 这些 id 的素材（含已删除的），按 ids 的顺序；ids 为空时返回空列表。
     */
    List<Material> selectByIds(@Param("ids") List<Long> ids);

    /**
     * 按条件查询未删除的素材，最近修改的在前；pageDto 不为空时只取该页。
     */
    List<Material> queryList(MaterialListReq req);

    /**
     * 按条件的未删除素材总数（不分页）。
     */
    int countList(MaterialListReq req);

    /**
     * 逐行插入，回填各行 id（驱动不为多行插入返回全部 id）。
     */
    default int batchInsert(List<Material> list) {
        int rows = 0;
        for (Material material : list) {
            // Each row is inserted on its own so that its generated id is written back. The result
            // is the sum of affected rows, so 3 materials give 3. An empty list returns 0.
            rows += insertSelective(material);
        }
        return rows;
    }

    /**
     * 逻辑删除商户+企业下的这些素材。
     */
    int batchDelete(@Param("bizId") Long bizId, @Param("corpId") String corpId, @Param("updateBy") Long updateBy,
                    @Param("ids") List<Long> ids);

    /**
     * 需要检查地址是否有效的素材数：未删除且有地址。
     */
    int countCheckMaterial();

    /**
     * 需要检查的素材的第 page 页（从 1 开始，每页 size 行），按 id 排序。
     */
    List<Material> selectCheckMaterial(@Param("size") int size, @Param("page") int page);

    /**
     * 按各行的 id 设置 isValid。
     */
    int batchUpdateValidStatus(List<Material> list);
}
