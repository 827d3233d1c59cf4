/*
 * Picks the device's current position to send. onCreate starts a Baidu LocationClient with GPS on
 * and bd09ll coordinates. onReceiveLocation keeps the first non-null fix, stops the client and
 * shows the address. The send button then returns that fix to the caller as RESULT_OK extras
 * latitude, longitude and address. onDestroy stops the client again in case no fix ever arrived.
 */
package com.obdefen.ui.easeui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.prirovio.partner.R;

/**
 * 发送位置: 定位到本机的位置后显示地址, 点发送返回 latitude, longitude, address
 */
public class EaseBaiduMapActivity extends AppCompatActivity implements BDLocationListener {

    private LocationClient mLocationClient;
    private BDLocation mLocation;
    private TextView mTvAddress;
    private Button mBtnSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ease_activity_baidumap);
        mTvAddress = (TextView) findViewById(R.id.tv_map_address);
        mBtnSend = (Button) findViewById(R.id.btn_location_send);
        mBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mLocation is set only in onReceiveLocation, which is also where this button is
                // enabled.
                Intent intent = new Intent();
                intent.putExtra("latitude", mLocation.getLatitude());
                intent.putExtra("longitude", mLocation.getLongitude());
                intent.putExtra("address", mLocation.getAddrStr());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        mLocationClient = new LocationClient(this);
        mLocationClient.registerLocationListener(this);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // bd09ll is Baidu's own latitude/longitude system, so the returned coordinates are in that
        // system.
        option.setCoorType("bd09ll");
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location == null) {
            return;
        }
        mLocation = location;
        // One fix is enough; stopping here freezes both the shown address and the values that will
        // be sent.
        mLocationClient.stop();
        mTvAddress.setText(getString(R.string.ease_location_found, location.getAddrStr(),
                location.getLatitude(), location.getLongitude()));
        mBtnSend.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        mLocationClient.stop();
        super.onDestroy();
    }
}
