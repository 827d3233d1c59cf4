/*
 * Holds contacts parsed from a JSON "list" array, lets callers merge or clear them, and finds a
 * contact by its HX username. Each parse or addAll appends to the same list.
 */
package com.obdefen.data;

import android.text.TextUtils;
import android.util.Log;

import com.obdefen.api.data.IApiData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactList implements IApiData {
	private static final String TAG = ContactList.class.getSimpleName();

	public ArrayList<Contact> list;
	

	@Override
	public ContactList parse(JSONObject json) {
		if(json != null) {

			Log.d(TAG + "[parse]", "^o^ -- Contact list -- " + json.toString());
			JSONArray array = json.optJSONArray("list");
			if(array != null) {
				// The list is sized to the first array parsed; later parses append to it.
				if(list == null) {
					list = new ArrayList<Contact>(array.length());
				}
				for(int i=0; i<array.length(); i++) {
					Contact contact = new Contact();
					contact.parse(array.optJSONObject(i));
					list.add(contact);
				}
			}
		}
		return this;
	}
	
	
	public void addAll(ContactList contacts) {
		if(contacts != null) {
			if(list == null) {
				list = new ArrayList<>();
			}
			
			// An instance whose list is still null adds nothing, so merging it has no effect.
			if(contacts.list != null) {
				list.addAll(contacts.list);
			}
		}
	}
	
	public void clear() {
		if(this.list != null) {
			this.list.clear();
		}
	}

	/***
	 * get contact associated to specific hx-username
	 * @param hxUsername HX username
	 * @return a {@link Contact} instance with the associated contact
	 */
	public Contact getContactByHx(String hxUsername) {
		if(list != null) {
			int n = list.size();
			for(int i = 0; i < n; i++) {
				Contact contact = list.get(i);
				// Null entries and contacts with an empty HX username are skipped, so a null or
				// empty argument never matches. The first match in list order is returned.
				if(contact == null || TextUtils.isEmpty(contact.hxUsername)) {
					continue;
				}
				if(contact.hxUsername.equals(hxUsername)) {
					return contact;
				}
			}
			return null;
		} else {
			return null;
		}
	}

}
