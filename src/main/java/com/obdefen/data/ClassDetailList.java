/*
 * Collects Order records from a JSON "list" array into one list that can be merged with another
 * instance or emptied. Repeated parse calls append to the existing entries rather than replace
 * them.
 */
package com.obdefen.data;

import com.obdefen.api.data.IApiData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassDetailList implements IApiData {
	
	public ArrayList<Order> list;

	@Override
	public IApiData parse(JSONObject json) {
		if(json != null) {
			// The list is created only once and kept, so entries build up until clear is called.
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
	
	
	public void addAll(ClassDetailList orders) {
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
