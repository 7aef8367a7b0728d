/*
 * Declares the operations on SOP materials: listing, adding, modifying, deleting, fetching detail
 * and listing the children of one material.
 */
package com.syrizo.wework.material.service;

import com.syrizo.wework.dal.material.dto.MaterialListReq;
import com.syrizo.wework.material.dto.req.AddOrModSopMaterialReq;
import com.syrizo.wework.material.dto.req.MaterialIdReq;
import com.syrizo.wework.material.dto.resp.SimpleMaterialRespDto;
import com.syrizo.wework.material.dto.resp.SopMaterialDetailResp;

import java.util.List;

public interface SopMaterialService {
    /**
     * The list returns full SOP detail objects, while childList returns the lighter
     * SimpleMaterialRespDto form.
     */
    List<SopMaterialDetailResp> list(MaterialListReq req);

    Long addSop(AddOrModSopMaterialReq req);

    void modSop(AddOrModSopMaterialReq req);

    void delSop(MaterialIdReq materialIdReq);

    SopMaterialDetailResp detail(MaterialIdReq materialIdReq);

    List<SimpleMaterialRespDto> childList(Long id);
}
