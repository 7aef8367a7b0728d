package com.syrizo.user.center.api.service;

/** User center (outside system, reached by RPC): the businesses (customers) and their products. */
public interface UcBizService {

    /** The business's status for the product (1 = usable), null when it has no such product. */
    Integer getBusinessCustomerStatus(Long bizId, Integer productType);

    /** How many WeWork accounts the business may bind for the product, 0 when it has no such product. */
    Integer getBizCanBindAmount(Long bizId, Integer productType);

    /** The business's name, else null. */
    String getBizName(Long bizId);
}
