/*
 * Keeps a serializable map from message id to its toList string; adding an id that is already
 * present replaces its value.
 */
package com.obdefen.ui.easeui.utils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 用于存储阅读回执信息
 *
 */
public class EaseACKData implements Serializable {
	private static final long serialVersionUID = 521125L;

	private Map<String,String> ackMap = new HashMap<String , String>();

	public Map<String, String> getACKMap() {
		return ackMap;
	}

	public void setACKMap(Map<String, String> map) {
		// Stores the given map itself, so later adds and removes change the caller's map.
		this.ackMap = map;
	}
	
	public void addACKData(String msgId,String toList){
		ackMap.put(msgId, toList);
	}
	
	public void removeACKData(String msgId){
		ackMap.remove(msgId);
	}   
}
