/*
 * Response of a batch material add, holding an overall validity flag and the check result for each
 * submitted material.
 */
package com.syrizo.wework.material.dto.resp;

import lombok.Data;

import java.util.List;

@Data
public class BatchAddMaterialResp {

    private Boolean isValid;
    private List<MaterialCheckResp> materials;
}
