/*
 * Carries the list of Article entries for a news message; Lombok generates the accessors and
 * equality.
 */
package com.syrizo.wework.sdk.entity.msg;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class News implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<Article> articles;
}
