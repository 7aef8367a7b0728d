/*
 * Serializable holder pairing an internal ip and port with an internet-facing ip and port.
 */
package com.syrizo.wework.link.common_dto.dto;

import java.io.Serializable;

import lombok.Data;

@Data
public class NodeInfo implements Serializable {

    private String ip;

    private int port;

    private String internetIp;

    private int internetPort;

}
