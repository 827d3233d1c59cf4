/*
 * Lets a tutor pick, record or fetch an introduction video, preview it in a JCVideoPlayer and
 * submit it. The shared path field holds the current video and is overwritten in turn by several
 * sources: the first file in a local folder, ImagePathManager's stored path, the videoPath in the
 * tutor detail response, and results from TranscribeActivity or a picked media item. On submit,
 * the intent's type decides the action: 1 uploads the file with the account id, and 2 saves the
 * path and opens the become-tutor flow.
 */
package com.obdefen.ui.Tutor.TutorVideo;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prirovio.partner.R;
import com.obdefen.api.ApiClient;
import com.obdefen.api.ApiError;
import com.obdefen.api.utils.AccountManager;
import com.obdefen.api.utils.ApiCompleteListener;
import com.obdefen.api.utils.ApiUploadListener;
import com.obdefen.api.utils.ImagePathManager;
import com.obdefen.data.UserTutor;
import com.obdefen.ui.Tutor.BecomeTutor.BecomeTutorActivit;
import com.roger.catloadinglibrary.CatLoadingView;
import com.werb.permissionschecker.PermissionChecker;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RecordvideoActivity extends FragmentActivity implements View.OnClickListener {

    private JCVideoPlayer mVideoView;
    private Button btnRecordAudio;
    private Button trans;
    private Button postbtn;
    private TextView mSubmint;
    private ApiClient mApiClient;
    private Button mPsotBtn;
    private CatLoadingView mloading;
    private ImageView mBackBtn;

    private ImagePathManager imagePathManager;

    /**
     * Starts empty; the checks treat both an empty string and the text "null" as having no video.
     */
    private String path="";
    private UserTutor mUserInfo;
    /**
     * Comes from the launching intent's "type" extra and is 0 when that extra is absent; submit
     * acts only for 1 and 2.
     */
    private int type;
    private static int mPcode;
    private PermissionChecker permissionChecker;
    private String[] PERMISSIONS = {android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recordvideo);
        permissionChecker = new PermissionChecker(this);
        type = getIntent().getIntExtra("type",0);
        mApiClient = ApiClient.getInstance(this);
        mloading = new CatLoadingView();
        imagePathManager = ImagePathManager.getInstance(this);
        initview();
        // Runs after initview, so this path replaces the file picked from the local folder, and
        // the player is reloaded with it. The detail request's callback can replace path
        // again later.
        path = imagePathManager.getcideopath();
        mVideoView.setUp(path, "辅导介绍" , false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void initview(){
        mVideoView = (JCVideoPlayer) findViewById(R.id.record_video);
        mVideoView.ivThumb.setImageResource(R.drawable.video_thumbnail);
        trans = (Button) findViewById(R.id.start_transcribe_video);
        mBackBtn = findViewById(R.id.video_back_toolbar);
        mSubmint = (TextView) findViewById(R.id.become_tutor_five_next);
        mSubmint.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);
        trans.setOnClickListener(this);
        // Takes the first entry listFiles returns, whose order File does not define, and keeps
        // path unchanged when the folder is missing or empty.
        File fileP = new File("/storage/emulated/0/im/video/");
        if(fileP!=null){
            if (fileP.listFiles()!=null&& fileP.listFiles().length>0 ){
             path = fileP.listFiles()[0].getPath();
            }
        }
        //打开视频显示第一帧
        mVideoView.setUp(path, "辅导介绍" , false);
        //网络请求
        Map<String, String> map = new HashMap<>();
        map.put("id",AccountManager.getInstance(this).getAccount().id);
        // Fetches the tutor detail for the signed-in account. On success its videoPath becomes
        // path and the player reloads after a background clone; exceptions and API errors leave
        // path and the player unchanged.
        mApiClient.invoke("app/tutor/detail.json", map, UserTutor.class, new ApiCompleteListener<UserTutor>() {
            @Override
            public void onComplete(String api, UserTutor data) {
                mUserInfo = data;
                path =mUserInfo.videoPath;
                AsyncTask<UserTutor,Integer,UserTutor> async = new AsyncTask<UserTutor, Integer, UserTutor>() {
                    @Override
                    protected UserTutor doInBackground(UserTutor... userTutors) {
                        UserTutor param = userTutors[0];
                        UserTutor parambak = param.clone();
                       return parambak;
                    }
                    @Override
                    protected void onPostExecute(UserTutor bitmap) {
                        // The clone returned by doInBackground is not read here; the player
                        // reloads from the path field and skips the reload when path holds the
                        // text "null".
                        if(!"null".equals(path)){
                            mVideoView.setUp(path, "辅导介绍" , false);
                        }
                    }
                };
                async.execute(mUserInfo);
            }
            @Override
            public void onException(String api, Exception e) {
            }

            @Override
            public void onApiError(String api, ApiError error) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.start_transcribe_video:
                mPcode = 1;
                Intent startbtn = new Intent(this, TranscribeActivity.class);
                // Request code 200 routes the recording result back to onActivityResult.
                startActivityForResult(startbtn, 200);

                break;
            case R.id.become_tutor_five_next:
                //上传视频
                //type 1是完善信息个人详细上传 type 2是成为导师上传.
                if(type==1){
                    // Example: a path of "" or "null" shows the no-video toast and stops here
                    // before any upload starts.
                    if ("null".equals(path)||path.length()==0){
                        Toast.makeText(this, "抱歉没有视频", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // CompleteInfoUploadListener dismisses this loading view when the upload ends.
                    mloading.show(getSupportFragmentManager(), "");
                    Map<String, String> map = new HashMap<>();
                    map.put("loginId", AccountManager.getInstance(this).getAccount().id);
                    Map<String, File> files = new HashMap<>();
                    File filefront = new File(path);
                    files.put("videofile", filefront);
                    mApiClient.upload("app/tutor/uploadVedio.json", map, files, new CompleteInfoUploadListener());

                } else if (type==2) {
                    // An empty or "null" path under type 2 does nothing and shows no message.
                    if (!"null".equals(path)&&path.length()>0){
                        imagePathManager.updateTutorVideo(path);
                        startActivity(new Intent(this, BecomeTutorActivit.class));

                    }
                }
                break;
            case R.id.video_back_toolbar:
                finish();
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 200:
                if(resultCode==RESULT_OK){
                     // path is overwritten before the check, so a "null" result leaves path as
                     // "null" and a later submit reports no video.
                     path = data.getStringExtra("path");
                    if("null".equals(path)){
                        Toast.makeText(this, "抱歉没有视频", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    mVideoView.setUp(path, "辅导介绍" , false);
                }else if (resultCode==5){
                    // Result code 5 carries a content Uri instead of a path; the file path is
                    // looked up from the MediaStore DATA column of the first cursor row.
                    Uri i = data.getData();
                    //获取选中视频路径
                    String[] proj = {MediaStore.Images.Media.DATA};

                    Cursor cursor = getContentResolver().query(i, proj, null, null, null);
                    cursor.moveToFirst();
                    // 获得用户选择的视频的索引值
                    int column_index = cursor.getColumnIndex(proj[0]);
                    // 最后根据索引值获取视频路径
                    String uri2 = cursor.getString(column_index);
                    cursor.close();
                    if(uri2!=null){
                        // The limit is 10 * 1024 * 1024 = 10,485,760 bytes. A 12 MB file shows the
                        // size toast, and path keeps its previous value.
                        if (new File(uri2).length()>10*1024*1024){
                            Toast.makeText(this, "上传视频不能超过10", Toast.LENGTH_SHORT).show();
                        }else {
                            path = uri2;
                            mVideoView.setUp(path, "辅导介绍");
                        }
                    }
                }
                break;
        }
    }

    /**
     * Success only hides the loading view and leaves this screen open; exceptions and API errors
     * also show a failure toast.
     */
    private class CompleteInfoUploadListener implements ApiUploadListener {
        @Override
        public void onComplete(String api, JSONObject result) {
            mloading.dismiss();
        }

        @Override
        public void onProgressUpdate(String api, String localPath, int progress) {

        }

        @Override
        public void onException(String api, Exception e) {
            mloading.dismiss();
            Toast.makeText(RecordvideoActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onApiError(String api, ApiError error) {
            mloading.dismiss();
            Toast.makeText(RecordvideoActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
        }
    }
}
