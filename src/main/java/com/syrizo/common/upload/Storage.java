package com.syrizo.common.upload;

import java.io.Serializable;

import lombok.Data;

/** A stored (uploaded) file: its storage id, address and file name. */
@Data
public class Storage implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long storageId;

    private String url;

    private String fileName;
}
