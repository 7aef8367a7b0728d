/*
 * Serializable record of leftCount, total and lastOpDate; unset counts read as 0 and an unset date
 * reads as null.
 */
package com.syrizo.wework.link.service.request;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

@Data
public class WeworkOpRuleDataDto implements Serializable {
    private static final long serialVersionUID = 5577468230254302754L;

    int leftCount;

    int total;

    Date lastOpDate;
}
