/*
 * Defines the link operation types, each with a numeric value, a description, a command-type
 * string and a channel number. A map built once when the class loads turns a command-type string
 * back into its constant.
 */
package com.syrizo.wework.link.common_dto.enums;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

public enum LinkOpType {

    /** 默认类型*/
    DEFAULT(0,"默认类型","default",0),
    /** 批量群发 */
    BATCHPUSH(1,"批量群发","MsgSend",1),
	/** 批量修改群公告 */
	BATCHPUSH_NOTICE(2,"批量修改群公告","",1),
    ;
	int value;
	String desc;
	String commandType;
	int channel;
    private LinkOpType(int value,String desc,String commandType,int channel){
        this.value = value;
        this.desc = desc;
        this.commandType = commandType;
        this.channel = channel;
    }
   
    public int getValue() {
		return value;
	}
	public String getDesc() {
		return desc;
	}

	public String getCommandType() {
		return commandType;
	}
	

	public int getChannel() {
		return channel;
	}

	private static final Map<String, LinkOpType> MAP = Maps.newHashMap();
    static {
        // Collectors.toMap throws IllegalStateException on a repeated key, so every constant needs
        // a distinct commandType or class initialisation fails.
        MAP.putAll(Arrays.stream(LinkOpType.values()).collect(Collectors.toMap(LinkOpType::getCommandType, a -> a)));
    }

    
    /**
     * The command type must match exactly: "MsgSend" gives BATCHPUSH, and a string with no
     * matching constant gives null.
     */
    public static LinkOpType getInstance(String commandType){
    	return MAP.get(commandType);
    }

}
