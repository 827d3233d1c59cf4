/*
 * Shows the image at the URL passed as the "url" extra in a zoomable PhotoView, loaded through
 * ImageLoader. A tap closes the screen. A long press opens a dialog with a single save option,
 * which downloads the same URL with OkHttpUtils into a fixed folder on external storage and
 * reports the result in a toast.
 */
package com.obdefen.ui.user;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bm.library.PhotoView;
import com.longsh.optionframelibrary.OptionCenterDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirovio.partner.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;

import okhttp3.Call;

public class ShowBigImageActivity extends FragmentActivity {
    private PhotoView mPv;
    private ProgressBar mPb;
    private String mUrl;
    private LinearLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_big_image);
        mUrl = this.getIntent().getStringExtra("url");
        layout = (LinearLayout) findViewById(R.id.activity_show_big_image);
        mPv = (PhotoView) findViewById(R.id.pv);
        mPb = (ProgressBar) findViewById(R.id.pb);
        // PhotoView's gestures are switched on here, so the image can be zoomed.
        mPv.enable();
        ImageLoader.getInstance().displayImage(mUrl, mPv);
        // Returning true consumes the long press, so it is not also handled as the tap that closes
        // the screen.
        mPv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ArrayList<String> clists = new ArrayList<>();
                clists.add(getResources().getString(R.string.ppc_save_pic));
                final OptionCenterDialog optionCenterDialog = new OptionCenterDialog();
                optionCenterDialog.show(ShowBigImageActivity.this, clists);
                optionCenterDialog.setItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // The image is fetched from the network again, not taken from the bitmap
                        // on screen.
                        OkHttpUtils
                                .get()
                                .url(mUrl)
                                .build()
                                .execute(new FileCallBack(Environment.getExternalStorageDirectory() + "/prirovio/image", "/ppc_" + System.currentTimeMillis() + ".png")
                                {
                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        Toasty.warning(ShowBigImageActivity.this, getString(R.string.ppc_save_fail), Toast.LENGTH_SHORT, true).show();
                                    }

                                    @Override
                                    public void onResponse(File response, int id) {
                                        Toasty.success(ShowBigImageActivity.this, getString(R.string.ppc_save_success), Toast.LENGTH_SHORT, true).show();
                                    }
                                });
                        // The dialog closes right after the download starts, without waiting for
                        // it; the toasts appear later from the callbacks.
                        optionCenterDialog.dismiss();
                    }
                });
                return true;
            }
        });
        mPv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
