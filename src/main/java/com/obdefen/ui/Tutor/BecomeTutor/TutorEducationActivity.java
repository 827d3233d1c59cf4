/*
 * Collects up to four certificate images for a tutor application: two education slots (1–2) and
 * two teaching slots (3–4). path1..path4 hold each slot's file path, with empty meaning no image.
 * They are restored from ImagePathManager on create and written back by Next before moving on to
 * BecomeTutorActivit. Tapping a slot opens SImagePicker, whose result comes back under
 * REQUEST_CODE_AVATAR1..4 and is displayed and recorded. A second route uses camera or gallery
 * through SelectPhoto, then an external crop app through doCrop, then setCropImg and saveBitmap.
 * That route keeps per-slot source URIs in imgUri1..4 and maps each PICK_ code to the slot's CROP_
 * code. Back always leads to TutorIdentityActivity.
 */
package com.obdefen.ui.Tutor.BecomeTutor;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.imnjh.imagepicker.SImagePicker;
import com.prirovio.partner.R;
import com.obdefen.Userimage.CropOption;
import com.obdefen.Userimage.CropOptionAdapter;
import com.obdefen.api.data.BTImagePath;
import com.obdefen.api.utils.ImagePathManager;
import com.obdefen.util.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TutorEducationActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView mTitletv, mNextBtn;
    private ImageView mEduig1, mEduig2, mTeachig1, mTeachig2;
    private ImageView mDel1, mDel2, mDel3, mDel4;
    /**
     * SImagePicker request codes, one per slot in slot order. onActivityResult reads the chosen
     * path from each result.
     */
    public static final int REQUEST_CODE_AVATAR1 = 101;
    public static final int REQUEST_CODE_AVATAR2 = 102;
    public static final int REQUEST_CODE_AVATAR3 = 103;
    public static final int REQUEST_CODE_AVATAR4 = 104;
    /**
     * Codes for the camera/gallery/crop route. The tens digit is the slot (1–4) and the ones digit
     * is the step: 1 camera, 2 gallery, 3 crop. Both pick steps of a slot lead to that slot's crop
     * code, for example 11 or 12 then 13.
     */
    private static final int PICK_EDU1_FROM_CAMERA = 11;
    private static final int PICK_EDU1_FROM_FILE = 12;
    private static final int CROP_EDU1_FROM_CAMERA = 13;

    private static final int PICK_EDU2_FROM_CAMERA = 21;
    private static final int PICK_EDU2_FROM_FILE = 22;
    private static final int CROP_EDU2_FROM_CAMERA = 23;

    private static final int PICK_TEACH1_FROM_CAMERA = 31;
    private static final int PICK_TEACH1_FROM_FILE = 32;
    private static final int CROP_TEACH1_FROM_CAMERA = 33;

    private static final int PICK_TEACH2_FROM_CAMERA = 41;
    private static final int PICK_TEACH2_FROM_FILE = 42;
    private static final int CROP_TEACH2_FROM_CAMERA = 43;
    /**
     * Set to the slot number 1–4 when a slot is tapped. It is static, so one value is shared by
     * every instance of this activity.
     */
    private static int mPcode;
    private Toolbar mToolbar;
    /**
     * Source image per slot for the crop route. SelectPhoto's camera branch or a gallery result
     * sets it, and doCrop reads it.
     */
    private Uri imgUri1,imgUri2,imgUri3,imgUri4;
    /**
     * The image currently handed to the crop app. doCrop sets it, and cancelling the crop-app
     * chooser deletes it through the content resolver and clears it.
     */
    private Uri uri;
    /**
     * The file path shown in each slot. It stays "" until an image is picked, restored or saved,
     * and these four values are what updateInfo receives.
     */
    private String path1 ="";
    private String path2 ="";
    private String path3 ="";
    private String path4 ="";
    private ImagePathManager imagePathManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutor_education);

        mTitletv = (TextView) findViewById(R.id.become_tutor_four_title);
        mNextBtn = (TextView) findViewById(R.id.become_tutor_four_next);
        mEduig1 = (ImageView) findViewById(R.id.bt_add_edu_ig1);
        mEduig2 = (ImageView) findViewById(R.id.bt_add_edu_ig2);
        mTeachig1 = (ImageView) findViewById(R.id.bt_add_teach_ig1);
        mTeachig2 = (ImageView) findViewById(R.id.bt_add_teach_ig2);
        mDel1 = (ImageView) findViewById(R.id.bt_edu_del1);
        mDel2 = (ImageView) findViewById(R.id.bt_edu_del2);
        mDel3 = (ImageView) findViewById(R.id.bt_edu_del3);
        mDel4 = (ImageView) findViewById(R.id.bt_edu_del4);
        mToolbar = (Toolbar) findViewById(R.id.tutor_edu_toolbar);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        imagePathManager=ImagePathManager.getInstance(TutorEducationActivity.this);

        mNextBtn.setOnClickListener(this);
        mEduig1.setOnClickListener(this);
        mEduig2.setOnClickListener(this);
        mTeachig1.setOnClickListener(this);
        mTeachig2.setOnClickListener(this);
        mDel1.setOnClickListener(this);
        mDel2.setOnClickListener(this);
        mDel3.setOnClickListener(this);
        mDel4.setOnClickListener(this);

        // A slot is restored only when its stored path is non-null and non-empty; otherwise the
        // layout's placeholder stays.
        BTImagePath btImagePath=imagePathManager.getpath();
        if (btImagePath.getPath1() != null && btImagePath.getPath1().length()>0) {
            path1 =btImagePath.getPath1();
            ImageLoader.getSingleton().displayImage(TutorEducationActivity.this,new File(path1),mEduig1);
        }
        if (btImagePath.getPath2() != null && btImagePath.getPath2().length()>0) {
            path2 =btImagePath.getPath2();
            ImageLoader.getSingleton().displayImage(TutorEducationActivity.this,new File(path2),mEduig2);
        }
        if (btImagePath.getPath3() != null && btImagePath.getPath3().length()>0) {
            path3 =btImagePath.getPath3();
            ImageLoader.getSingleton().displayImage(TutorEducationActivity.this,new File(path3),mTeachig1);
        }
        if (btImagePath.getPath4() !=null && btImagePath.getPath4().length()>0) {
            path4 =btImagePath.getPath4();
            ImageLoader.getSingleton().displayImage(TutorEducationActivity.this,new File(path4),mTeachig2);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.become_tutor_four_next:
                Intent mintent=new Intent(TutorEducationActivity.this,BecomeTutorActivit.class);
                // Paths are saved before leaving, so reopening this screen restores the same
                // images through getpath in onCreate.
                imagePathManager.updateInfo(path1,path2,path3,path4);
                startActivity(mintent);
                finish();
                break;
            case R.id.bt_add_edu_ig1:
                // Each slot click records the slot number and opens the picker for one image with
                // a camera option. Its crop output goes to a PNG in the external storage root,
                // named with the current time so each pick gets a new file.
                mPcode=1;
                SImagePicker
                        .from(TutorEducationActivity.this)
                        .pickMode(2)
                        .maxCount(1)
                        .pickText(R.string.ppc_photo_submit)
                        .showCamera(true)
                        .cropFilePath(Environment.getExternalStorageDirectory()+"/crop_"+System.currentTimeMillis()+".png")
                        .forResult(REQUEST_CODE_AVATAR1);
                break;
            case R.id.bt_edu_del1:
                // Clearing the path means Next stores "" for this slot. The placeholder image
                // returns and the delete button is hidden until a new pick shows it again.
                path1="";
                mDel1.setVisibility(View.GONE);
                mEduig1.setImageResource(R.drawable.add_certificate);
                break;
            case R.id.bt_add_edu_ig2:
                mPcode=2;
                SImagePicker
                        .from(TutorEducationActivity.this)
                        .pickMode(2)
                        .maxCount(1)
                        .showCamera(true)
                        .pickText(R.string.ppc_photo_submit)
                        .cropFilePath(Environment.getExternalStorageDirectory()+"/crop_"+System.currentTimeMillis()+".png")
                        .forResult(REQUEST_CODE_AVATAR2);
                break;
            case R.id.bt_edu_del2:
                path2="";
                mDel2.setVisibility(View.GONE);
                mEduig2.setImageResource(R.drawable.add_certificate);
                break;
            case R.id.bt_add_teach_ig1:
                mPcode=3;
                SImagePicker
                        .from(TutorEducationActivity.this)
                        .pickMode(2)
                        .maxCount(1)
                        .showCamera(true)
                        .pickText(R.string.ppc_photo_submit)
                        .cropFilePath(Environment.getExternalStorageDirectory()+"/crop_"+System.currentTimeMillis()+".png")
                        .forResult(REQUEST_CODE_AVATAR3);
                break;
            case R.id.bt_edu_del3:
                path3="";
                mDel3.setVisibility(View.GONE);
                mTeachig1.setImageResource(R.drawable.add_certificate);
                break;
            case R.id.bt_add_teach_ig2:
                mPcode=4;
                SImagePicker
                        .from(TutorEducationActivity.this)
                        .pickMode(2)
                        .maxCount(1)
                        .showCamera(true)
                        .pickText(R.string.ppc_photo_submit)
                        .cropFilePath(Environment.getExternalStorageDirectory()+"/crop_"+System.currentTimeMillis()+".png")
                        .forResult(REQUEST_CODE_AVATAR4);
                break;
            case R.id.bt_edu_del4:
                path4="";
                mDel4.setVisibility(View.GONE);
                mTeachig2.setImageResource(R.drawable.add_certificate);
                break;
            default:
                break;
        }
    }

    /**
     * Shows a two-button dialog. requestCode1 should be a slot's PICK_*_FROM_CAMERA code, used for
     * the camera button and for choosing which imgUri field to fill. requestCode2 is the matching
     * PICK_*_FROM_FILE code, used for the gallery request.
     */
    public void SelectPhoto(final int requestCode1, final int requestCode2) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.ppc_select_img_title)
                .setPositiveButton(R.string.ppc_select_img_file, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent filestintent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        Intent intentForGallery = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intentForGallery.setType("image/*");
                        startActivityForResult(intentForGallery, requestCode2);
                    }
                })
                .setNegativeButton(R.string.ppc_select_img_camear, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera writes its photo to this timestamped file. The URI is kept in
                        // the slot's field because the camera result cases in onActivityResult
                        // only call doCrop, which finds the source image in imgUri1..4.
                        Uri imgUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),"avatar_" + String.valueOf(System.currentTimeMillis()) + ".png"));
                        switch (requestCode1){
                            case PICK_EDU1_FROM_CAMERA:
                                imgUri1=imgUri;
                                break;
                            case PICK_EDU2_FROM_CAMERA:
                                imgUri2=imgUri;
                                break;
                            case PICK_TEACH1_FROM_CAMERA:
                                imgUri3=imgUri;
                                break;
                            case PICK_TEACH2_FROM_CAMERA:
                                imgUri4=imgUri;
                                break;
                        }
                        cameraintent.putExtra(MediaStore.EXTRA_OUTPUT,imgUri);
                        startActivityForResult(cameraintent, requestCode1);
                    }
                }).create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as a cancelled pick, are ignored completely, and
        // super is not called for them.
        if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    // For camera codes the source URI was already stored by SelectPhoto. For
                    // gallery codes it is taken from the result first. Both cases then crop using
                    // the same slot's CROP_ code.
                    case PICK_EDU1_FROM_CAMERA:
                        doCrop(CROP_EDU1_FROM_CAMERA);
                        break;
                    case PICK_EDU1_FROM_FILE:
                        imgUri1=data.getData();
                        doCrop(CROP_EDU1_FROM_CAMERA);
                        break;
                    case PICK_EDU2_FROM_CAMERA:
                        doCrop(CROP_EDU2_FROM_CAMERA);
                        break;
                    case PICK_EDU2_FROM_FILE:
                        imgUri2=data.getData();
                        doCrop(CROP_EDU2_FROM_CAMERA);
                        break;
                    case PICK_TEACH1_FROM_CAMERA:
                        doCrop(CROP_TEACH1_FROM_CAMERA);
                        break;
                    case PICK_TEACH1_FROM_FILE:
                        imgUri3=data.getData();
                        doCrop(CROP_TEACH1_FROM_CAMERA);
                        break;
                    case PICK_TEACH2_FROM_CAMERA:
                        doCrop(CROP_TEACH2_FROM_CAMERA);
                        break;
                    case PICK_TEACH2_FROM_FILE:
                        imgUri4=data.getData();
                        doCrop(CROP_TEACH2_FROM_CAMERA);
                        break;
                    case CROP_EDU1_FROM_CAMERA:
                        // Crop results carry the cropped bitmap in their extras because doCrop
                        // sets return-data. A null intent leaves the slot unchanged.
                        if(data!=null){
                            setCropImg(data,1);
                        }
                        break;
                    case CROP_EDU2_FROM_CAMERA:
                        if(data!=null){
                            setCropImg(data,2);
                        }
                        break;
                    case CROP_TEACH1_FROM_CAMERA:
                        if (data != null) {
                            setCropImg(data,3);
                        }
                        break;
                    case CROP_TEACH2_FROM_CAMERA:
                        if (data != null) {
                            setCropImg(data,4);
                        }
                        break;
                    case REQUEST_CODE_AVATAR1:
                        // The picker returns its selection as a path list under this key.
                        // maxCount(1) means only the first entry is used, stored directly as the
                        // slot path, and displayed with its delete button made visible.
                        ArrayList<String> pic1=data.getStringArrayListExtra("EXTRA_RESULT_SELECTION");
                        File mfile1=new File(pic1.get(0));
                        path1=pic1.get(0);
                        mDel1.setVisibility(View.VISIBLE);
                        ImageLoader.getSingleton().displayImage(TutorEducationActivity.this, mfile1, mEduig1);
                        break;
                    case REQUEST_CODE_AVATAR2:
                        ArrayList<String> pic2=data.getStringArrayListExtra("EXTRA_RESULT_SELECTION");
                        File mfile2=new File(pic2.get(0));
                        path2=pic2.get(0);
                        mDel2.setVisibility(View.VISIBLE);
                        ImageLoader.getSingleton().displayImage(TutorEducationActivity.this, mfile2, mEduig2);
                        break;
                    case REQUEST_CODE_AVATAR3:
                        ArrayList<String> pic3=data.getStringArrayListExtra("EXTRA_RESULT_SELECTION");
                        File mfile3=new File(pic3.get(0));
                        path3=pic3.get(0);
                        mDel3.setVisibility(View.VISIBLE);
                        ImageLoader.getSingleton().displayImage(TutorEducationActivity.this, mfile3, mTeachig1);
                        break;
                    case REQUEST_CODE_AVATAR4:
                        ArrayList<String> pic4=data.getStringArrayListExtra("EXTRA_RESULT_SELECTION");
                        File mfile4=new File(pic4.get(0));
                        path4=pic4.get(0);
                        mDel4.setVisibility(View.VISIBLE);
                        ImageLoader.getSingleton().displayImage(TutorEducationActivity.this, mfile4, mTeachig2);
                        break;
                    default:
                        break;
                }
            super.onActivityResult(requestCode,resultCode,data);
        }
    }

    /**
     * Finds activities that answer the crop action for images. With none it only shows a toast.
     * With exactly one it launches that app directly. With several it shows a chooser dialog built
     * from each app's label and icon, and the choice is launched with the same request code.
     */
    private void doCrop(int requestCode) {
        final ArrayList<CropOption> cropOptions = new ArrayList<>();
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setType("image/*");
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0); // 查询符合的APP
        int size = list.size();
        if (size == 0) {
            Toast.makeText(this, "can't find crop app", Toast.LENGTH_SHORT).show();
        }else {
            switch (requestCode){
                case CROP_EDU1_FROM_CAMERA:
                    // Selects the source URI by crop code. An unknown code leaves uri holding
                    // whatever it had before.
                    uri = imgUri1;
                    break;
                case CROP_EDU2_FROM_CAMERA:
                    uri = imgUri2;
                    break;
                case CROP_TEACH1_FROM_CAMERA:
                    uri = imgUri3;
                    break;
                case CROP_TEACH2_FROM_CAMERA:
                    uri = imgUri4;
                    break;
                default:
                    break;
            }
        intent.setData(uri);
        // Asks for a 600×450 output at a 4:3 aspect ratio. return-data makes the crop app put the
        // bitmap in the result extras under "data", which is where setCropImg reads it.
        intent.putExtra("outputX", 600);
        intent.putExtra("outputY", 450);
        intent.putExtra("aspectX", 4);
        intent.putExtra("aspectY", 3);
        intent.putExtra("scale", true);// 去黑边
        intent.putExtra("return-data", true);
        if (size == 1) {
            // The template intent is copied before a component is set, so each launch or chooser
            // option gets its own explicit target while the template stays generic.
            Intent i = new Intent(intent);
            ResolveInfo res = list.get(0);
            i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            startActivityForResult(i,requestCode);
        } else {
            for (ResolveInfo res : list) {
                final CropOption co = new CropOption();
                co.title = getPackageManager().getApplicationLabel(res.activityInfo.applicationInfo);
                co.icon = getPackageManager().getApplicationIcon(res.activityInfo.applicationInfo);
                co.appIntent = new Intent(intent);
                co.appIntent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                cropOptions.add(co);
            }
            CropOptionAdapter adapter = new CropOptionAdapter(getApplicationContext(), cropOptions);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("choose a app");
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    // item is the position in cropOptions, which matches the order of the adapter
                    // rows built above.
                    startActivityForResult(cropOptions.get(item).appIntent,requestCode);
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the chooser deletes the source image through the content resolver
                    // and clears uri, so nothing is left pointing at it.
                    if (uri != null) {
                        getContentResolver().delete(uri, null, null);
                        uri = null;
                    }
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
        }
    }

    /**
     * Reads the cropped bitmap from the "data" extra, saves it to a new timestamped PNG (which
     * also records the slot path), and then shows the bitmap in the slot's view. Slot numbers 1–4
     * match the four image views; other values only save the file. Results without extras are
     * ignored.
     */
    private void setCropImg(Intent picdata, int i) {
        Bundle bundle = picdata.getExtras();
        if (bundle != null) {
            Bitmap mBitmap = bundle.getParcelable("data");
            saveBitmap(Environment.getExternalStorageDirectory()+"/crop_" +System.currentTimeMillis()+".png",mBitmap,i);
            switch (i){
                case 1:
                    mEduig1.setImageBitmap(mBitmap);
                    break;
                case 2:
                    mEduig2.setImageBitmap(mBitmap);
                    break;
                case 3:
                    mTeachig1.setImageBitmap(mBitmap);
                    break;
                case 4:
                    mTeachig2.setImageBitmap(mBitmap);
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Writes the bitmap as a PNG at quality 100 to the given path. The slot's path field is set to
     * filename once the stream was opened and closed without an IOException. If the file could not
     * be created or opened, the path keeps its old value.
     */
    public void saveBitmap(String filename, Bitmap mBitmap, int i) {
        File f = new File(filename);
        FileOutputStream fOut = null;
        try {
            try {
                f.createNewFile();
                fOut = new FileOutputStream(f);
                mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            // The stream is null when the file could not be created or opened
            if (fOut != null) {
                try {
                    fOut.close();
                    switch (i){
                        case 1:
                            path1=filename;
                            break;
                        case 2:
                            path2=filename;
                            break;
                        case 3:
                            path3=filename;
                            break;
                        case 4:
                            path4=filename;
                            break;
                        default:
                            break;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result=true;
        // The up arrow goes through onBackPressed, so it also leads to TutorIdentityActivity.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }else{
            result= super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() ends this screen. It then opens TutorIdentityActivity, so back
        // moves to the identity screen rather than to whatever launched this one.
        super.onBackPressed();
        startActivity(new Intent(TutorEducationActivity.this,TutorIdentityActivity.class));
        finish();
    }
}
