package com.obdefen.data;

import android.util.Log;

import com.obdefen.api.data.IApiData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PartnerList implements IApiData {
    private static final String TAG = PartnerList.class.getSimpleName();
    public ArrayList<Partner> partners;

    @Override
    public PartnerList parse(JSONObject json) {
        if (json != null) {
            // Logs the whole response at debug level before parsing.
            Log.d(TAG + "[parse]", "^o^ -- 语伴列表 - " + json.toString());
            if (partners == null)
                partners = new ArrayList<Partner>();
            JSONArray array = json.optJSONArray("list");
            if (array != null) {
                int n = array.length();
                // Each element is parsed in array order, so the list keeps the server's order.
                for (int i = 0; i < n; i++) {
                    Partner partner = new Partner();
                    partner.parse(array.optJSONObject(i));
                    partners.add(partner);
                }
            }
        }
        return this;
    }

    /**
     * Appends the other list's partners after the current ones; a null argument is ignored.
     */
    public void addAll(PartnerList data) {
        if (data != null) {
            if (partners == null)
                partners = new ArrayList<Partner>();
            this.partners.addAll(data.partners);
        }
    }

    /**
     * Empties the list but keeps the same list object.
     */
    public void clear(){
        if(this.partners != null)
            this.partners.clear();
    }
}
