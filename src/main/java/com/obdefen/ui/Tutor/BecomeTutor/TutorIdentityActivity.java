/*
 * Lets the user pick or shoot one identity picture, shows it, and on Next hands its path to
 * ImagePathManager before moving on. The idcard field holds the path between the picker result and
 * the Next tap. onCreate fills it from the manager, so a picture chosen earlier in the flow
 * appears again.
 */
package com.obdefen.ui.Tutor.BecomeTutor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.imnjh.imagepicker.SImagePicker;
import com.prirovio.partner.R;
import com.obdefen.api.utils.ImagePathManager;
import com.obdefen.util.ImageLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * Step three of the become-tutor flow: the identity card picture. Next stores its path through
 * ImagePathManager (key "idcard") and goes on to TutorEducationActivity.
 */
public class TutorIdentityActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The picker's result is matched against this request code in onActivityResult.
     */
    public static final int REQUEST_CODE_IDCARD = 100;
    private Toolbar mToolbar;
    private TextView mNextBtn;
    private ImageView mIdcardIg;
    /**
     * Starts empty, so tapping Next without a picture passes an empty path to the manager.
     */
    private String idcard = "";
    private ImagePathManager imagePathManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutor_identity);
        mNextBtn = findViewById(R.id.become_tutor_three_next);
        mIdcardIg = findViewById(R.id.bt_add_idcard_ig);
        mToolbar = findViewById(R.id.tutor_identity_toolbar);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mNextBtn.setOnClickListener(this);
        mIdcardIg.setOnClickListener(this);
        imagePathManager = ImagePathManager.getInstance(this);
        // A length above 0 means a path was stored before; it is then loaded back into idcard and
        // shown.
        if (imagePathManager.getidcard().length() > 0) {
            idcard = imagePathManager.getidcard();
            ImageLoader.getSingleton().displayImage(this, new File(idcard), mIdcardIg);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_add_idcard_ig:
                // The picker allows one image and the camera. The crop output goes to a new png in
                // external storage named by the current time, so each pick writes a separate file.
                SImagePicker
                        .from(TutorIdentityActivity.this)
                        .pickMode(2)
                        .maxCount(1)
                        .pickText(R.string.ppc_photo_submit)
                        .showCamera(true)
                        .cropFilePath(Environment.getExternalStorageDirectory() + "/crop_" + System.currentTimeMillis() + ".png")
                        .forResult(REQUEST_CODE_IDCARD);
                break;
            case R.id.become_tutor_three_next:
                imagePathManager.updateTutorStatus(idcard);
                startActivity(new Intent(this, TutorEducationActivity.class));
                // finish removes this step from the back stack, so pressing back on the next step
                // does not return here.
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_IDCARD && resultCode == RESULT_OK) {
            // Only the first selected path is used, which fits maxCount(1).
            ArrayList<String> pic = data.getStringArrayListExtra("EXTRA_RESULT_SELECTION");
            idcard = pic.get(0);
            ImageLoader.getSingleton().displayImage(this, new File(idcard), mIdcardIg);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
