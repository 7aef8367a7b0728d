package com.syrizo.wework.material.service;

import com.syrizo.wework.material.dto.req.AddMaterialGroupReq;
import com.syrizo.wework.material.dto.req.DelMaterialGroupReq;
import com.syrizo.wework.material.dto.req.ModMaterialGroupReq;
import com.syrizo.wework.material.dto.resp.MaterialGroupResp;

import java.util.Collection;

/**
 * <p>
 *  素材分组服务
 * </p>
 *
 */
public interface MaterialGroupService {

    /**
     * 获取素材分组树状结构
     *
     * @return MaterialGroupResp
     */
    MaterialGroupResp groupTree();

    /**
     * 新增素材分组
     *
     * @param req 请求参数
     * @return 新建分组的主键id
     */
    Long addMaterialGroup(AddMaterialGroupReq req);

    /**
     * 修改素材分组
     *
     * @param req 请求参数
     */
    void modMaterialGroup(ModMaterialGroupReq req);

    /**
     * 删除素材分组
     *
     * @param req 请求参数
     */
    void delMaterialGroup(DelMaterialGroupReq req);

    /**
     * 修改素材所属分组
     *
     * @param materialId
     * @param groupId
     */
    void changeMaterialGroup(Long materialId, Long groupId);

    /**
     * 创建素材分组关联关系
     *
     * @param materialId
     * @param groupId
     */
    void buildMaterialGroup(Long materialId, Long groupId);

    /**
     * 批量创建分组的关联关系
     *
     * @param materialIds
     * @param groupId
     */
    void batchBuildMaterialGroup(Collection<Long> materialIds, Long groupId);

    /**
     * 检查分组是否存在
     *
     * @param groupId
     */
    void checkGroup(Long groupId);
}
