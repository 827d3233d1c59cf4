// Stand-in for the chat SDK's location body (com.easemob.chat.LocationMessageBody, 2.x API).
package com.easemob.chat;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationMessageBody extends MessageBody {
    private final String address;
    private final double latitude;
    private final double longitude;

    LocationMessageBody(String address, double latitude, double longitude) {
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    JSONObject json() throws JSONException {
        return new JSONObject().put("addr", address).put("lat", latitude).put("lng", longitude);
    }
}
