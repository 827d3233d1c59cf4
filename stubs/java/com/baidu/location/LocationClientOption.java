// Stand-in for Baidu location's LocationClientOption (com.baidu.location): the fix always comes from the setting, whatever the options.
package com.baidu.location;

public class LocationClientOption {

    public void setCoorType(String coorType) {
    }

    public void setOpenGps(boolean openGps) {
    }
}
