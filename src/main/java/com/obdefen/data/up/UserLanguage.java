/*
 * Serializable holder for a private list of Language entries. Its parse reads nothing from the
 * JSON it is given and returns null.
 */
package com.obdefen.data.up;

import com.obdefen.api.data.IApiData;
import com.obdefen.data.Language;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class UserLanguage implements IApiData, Serializable {

	private static final long serialVersionUID = 7660256429465426588L;
	
	private ArrayList<Language> speak;

	@Override
	public IApiData parse(JSONObject json) {
		return null;
	}

}
