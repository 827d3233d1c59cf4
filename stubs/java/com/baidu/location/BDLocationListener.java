// Stand-in for Baidu location's BDLocationListener (com.baidu.location): hears the fixes.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
