/*
 * Serializes a bean or map to a JSON string with Jackson, creating a new ObjectMapper on every
 * call.
 */
package com.bs.pubutil.basic;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON转换工具<br>
 */
public class BsJsonUtil {

	/**
	 * 对象(Bean或Map)转换成JSON字符串<br>
	 * @param obj 待转换的对象
	 * @return JSON字符串
	 */
	public static String obj2Json(Object obj) throws JsonProcessingException {
		return new ObjectMapper().writeValueAsString(obj);
	}
}
