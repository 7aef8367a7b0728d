/*
 * Response carrying a list of Department entries alongside the inherited ErrorCode fields, which
 * the generated equals and hashCode also compare.
 */
package com.syrizo.wework.sdk.entity.contact.department;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.syrizo.wework.sdk.entity.ErrorCode;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

@EqualsAndHashCode(callSuper = true)
@Data
public class DepartmentList extends ErrorCode {

    private static final long serialVersionUID = 1L;
    private List<Department> departmentList;

    /**
     * Jackson reads this list from the key "department"; the alias applies only when reading JSON.
     */
    @JsonAlias("department")
    public void setDepartmentList(List<Department> departmentList) {
        this.departmentList = departmentList;
    }


}
