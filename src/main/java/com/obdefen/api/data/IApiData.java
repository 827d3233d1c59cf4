/*
 * Lets response types fill themselves from a JSON object.
 */
package com.obdefen.api.data;

import org.json.JSONObject;

public interface IApiData {
    IApiData parse(JSONObject object);
}
