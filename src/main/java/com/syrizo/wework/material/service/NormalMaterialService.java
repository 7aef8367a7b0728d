package com.syrizo.wework.material.service;

import com.syrizo.wework.dal.material.dto.MaterialListReq;
import com.syrizo.wework.material.dto.req.AddCommonMaterialReq;
import com.syrizo.wework.material.dto.req.BatchAddMaterialReq;
import com.syrizo.wework.material.dto.req.MaterialIdReq;
import com.syrizo.wework.material.dto.req.MaterialTranscodeReq;
import com.syrizo.wework.material.dto.resp.BatchAddMaterialResp;
import com.syrizo.wework.material.dto.resp.MaterialDetailResp;
import com.syrizo.wework.material.dto.resp.SimpleMaterialRespDto;
import com.syrizo.wework.material.dto.resp.TranscodeMaterialResp;

import java.util.List;

/**
 * <p>
 * 普通素材服务
 * </p>
 *
 */
public interface NormalMaterialService {

    /**
     * 新增素材
     *
     * @param req {@link AddCommonMaterialReq}
     * @return 素材ID
     */
    Long addMaterial(AddCommonMaterialReq req);

    /**
     * 修改素材
     *
     * @param req {@link AddCommonMaterialReq}
     */
    void modMaterial(AddCommonMaterialReq req);


    /**
     * 删除素材
     *
     * @param materialIdReq 删除素材请求
     */
    void delMaterial(MaterialIdReq materialIdReq);

    /**
     * 获取素材列表
     *
     * @param req 请求参数
     * @return 素材列表
     */
    List<SimpleMaterialRespDto> list(MaterialListReq req);

    /**
     * 转码
     *
     * @param req
     * @return
     */
    TranscodeMaterialResp transcode(MaterialTranscodeReq req);

    /**
     * Returns an overall validity flag together with one check result per submitted material.
     */
    BatchAddMaterialResp batchAddMaterial(BatchAddMaterialReq batchAddReq);

    /**
     * Looks up a single material's detail by its id.
     */
    MaterialDetailResp detail(Long id);

    /**
     * Returns nothing, so callers only learn the outcome through side effects or a thrown
     * exception.
     */
    void checkValid();
}
