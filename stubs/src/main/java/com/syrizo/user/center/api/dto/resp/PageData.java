package com.syrizo.user.center.api.dto.resp;

import com.syrizo.common.sqlbuilder.dto.PageDto;

import java.io.Serializable;

import lombok.Data;

/** One page of data, with the paging (count and curPageCount filled in). */
@Data
public class PageData<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private T data;

    private PageDto pageDto;
}
