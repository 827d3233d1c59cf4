/*
 * Holds Order records parsed from a JSON "list" array and can be Java-serialized. Each parse or
 * addAll appends to the same list, and clear empties it without dropping it.
 */
package com.obdefen.data;

import com.obdefen.api.data.IApiData;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassList implements IApiData, Serializable {

	/**
	 * Fixed serial version, so serialized instances stay readable while the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 8562835783195478763L;
	
	public ArrayList<Order> list;


	@Override
	public IApiData parse(JSONObject json) {
		if(json != null) {
			// The list is created on first use and reused afterwards.
			if(list == null) {
				list = new ArrayList<Order>();
			}
			
			JSONArray array = json.optJSONArray("list");
			if(array != null) {
				for(int i=0; i<array.length(); i++) {
					Order order = new Order();
					order.parse(array.optJSONObject(i));
					list.add(order);
				}
			}
		}
		return this;
	}
	
	
	public void addAll(ClassList orders) {
		if(orders != null) {
			if(list == null) {
				list = new ArrayList<Order>();
			}
			
			list.addAll(orders.list);
		}
	}
	
	
	public void clear() {
		if(this.list != null) {
			this.list.clear();
		}
	}

}
