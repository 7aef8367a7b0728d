/*
 * Asks for logs between two dates with a type and upload method; validation applies only the
 * inherited BaseRequest checks, none on these fields.
 */
package com.syrizo.wework.link.service.operate.request;

import com.syrizo.wework.link.common_dto.dto.BaseRequest;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

@Data
public class PullLogReq extends BaseRequest implements Serializable {
    Date dateFrom;
    Date dateTo;
    int type;
    int uploadMethod;

    @Override
    public boolean validate() {
        return super.validate();
    }
}
