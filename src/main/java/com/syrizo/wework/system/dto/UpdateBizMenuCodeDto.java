/*
 * Plain Lombok data holder pairing a merchant id with a list of menu codes; the class itself makes
 * no checks on either.
 */
package com.syrizo.wework.system.dto;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * @Description 更新商户菜单的请求dto：menuCodes 为商户更新后的全部菜单编码
 */
@Data
public class UpdateBizMenuCodeDto implements Serializable {

    private static final long serialVersionUID = 2208431572260194983L;

    /**
     * 商户id
     */
    private Long bizId;

    /**
     * 商户的全部菜单编码
     */
    private List<String> menuCodes;
}
