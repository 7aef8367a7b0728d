/*
 * Lists the platforms an operation can come from, each keyed by an int type. A map from type to
 * constant, built when the class loads, backs a lookup that falls back to unknown and a
 * display-name helper.
 */
package com.syrizo.wework.link.common_dto.enums;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public enum OpPlatform {
	unknown(-1, "unknown"), 
	manager(1, "manager主控台服务"), 
	logic(2, "logic服务"), 
	web(0, "web端"),
	test(3,"test");
	private int type;
	private String desc;
	static final Map<Integer, OpPlatform> MAP = Maps.newHashMap();

	static {
		// toMap fails on a repeated type, so each constant needs its own type value.
		MAP.putAll(Arrays.stream(OpPlatform.values()).collect(Collectors.toMap(a -> a.getType(), Function.identity())));
	}

	public int getType() {
		return type;
	}

	public String getDesc() {
		return desc;
	}

	private OpPlatform(int type, String desc) {
		this.type = type;
		this.desc = desc;
	}

	public static OpPlatform getInstance(int type) {
		// Types without a constant, such as 5, fall back to unknown rather than null.
		return MAP.getOrDefault(type, unknown);
	}
	
	public static String getPlatformName(int type){
		// -1 is a key here, so it yields "unknown". A type without a constant, such as 7, yields
		// the fallback text ending in "type=7".
		return MAP.containsKey(type) ? MAP.get(type).getDesc(): "未知平台,type="+type;
	}

}
