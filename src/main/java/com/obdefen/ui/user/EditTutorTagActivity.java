/*
 * Edits a tutor's tags as space-separated text in a TagsEditText and saves them as a
 * comma-separated "tag" value. On load, the account's detail from "app/tutor/detail.json" supplies
 * the saved tags, which are appended to the text. A TagView of fixed suggestions appends a tag
 * when tapped, unless `strs` already holds it. `strs` mirrors the tags in the text and is rebuilt
 * in onTagsChanged. If loading fails, the submit button is disabled, so saved tags cannot be
 * overwritten by an unloaded editor.
 */
package com.obdefen.ui.user;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.prirovio.partner.R;
import com.obdefen.api.ApiClient;
import com.obdefen.api.ApiError;
import com.obdefen.api.utils.AccountManager;
import com.obdefen.api.utils.ApiCompleteListener;
import com.obdefen.data.ApiStatus;
import com.obdefen.data.UserTutor;
import com.roger.catloadinglibrary.CatLoadingView;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mabbas007.tagsedittext.TagsEditText;

import me.kaede.tagview.OnTagClickListener;
import me.kaede.tagview.Tag;
import me.kaede.tagview.TagView;

public class EditTutorTagActivity extends AppCompatActivity implements TagsEditText.TagsEditListener {
    private TagsEditText mTagsEditText;
    private TextView mSubmitBtn;
    private ApiClient mApiClient;
    private Toolbar mToolbar;
    /**
     * Fixed suggestions shown in the TagView, in Chinese and English. Tapping one only appends its
     * text, and the same text is what gets submitted.
     */
    private String[] arr = {
            //标签
            "初学者","儿童","青少年","商务","备考","Beginners","Children","Teenagers","Business","TestPrep","HSK"
    };
    private TagView tagView2;
    private UserTutor mUserInfo;
    private boolean ff = true;
    /**
     * Tags currently in the editor, used to stop a suggestion from being appended twice.
     */
    private List<String> strs;
    private CatLoadingView mloading;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_tutor_tag);
        mApiClient = ApiClient.getInstance(this);
        mloading = new CatLoadingView();
        mToolbar = (Toolbar) findViewById(R.id.tutor_tag_toolbar);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tagView2 = (TagView)findViewById(R.id.tagview1);
        strs = new ArrayList<>();
        mTagsEditText = (TagsEditText) findViewById(R.id.tagsEditText);
        mTagsEditText.setHint(R.string.ppc_become_tutor_tag);
        mTagsEditText.setTagsListener(this);
        mSubmitBtn = (TextView) findViewById(R.id.tutor_tag_next);
        String id = AccountManager.getInstance(this).getAccount().id;
        Map<String,String> params = new HashMap<>();
        params.put("id",id);
        mApiClient.invoke("app/tutor/detail.json", params, UserTutor.class, new ApiCompleteListener<UserTutor>() {
            @Override
            public void onException(String api, Exception e) {
                mSubmitBtn.setEnabled(false);
            }

            @Override
            public void onApiError(String api, ApiError error) {
                mSubmitBtn.setEnabled(false);
            }

            @Override
            public void onComplete(String api, UserTutor data) {
                // The server stores tags comma-separated, and the literal entry "null" is skipped.
                // For example, "Business,null,HSK" gives the text "Business HSK" and strs
                // [Business, HSK].
                String[] arr3 = data.tag.split(",");
                for(int i=0;i<arr3.length;i++){
                    if(!"null".equals(arr3[i])) {
                        // Trimming after the join avoids a leading space when the editor starts
                        // out empty.
                        mTagsEditText.setText((mTagsEditText.getText().toString().trim() + " " + arr3[i]).trim());
                        strs.add(arr3[i]);
                    }
                }
            }
        });
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Editor text is split on single spaces and joined with commas, so "Business HSK"
                // is sent as "Business,HSK", the same format the load step splits.
                String[] arr2 = mTagsEditText.getText().toString().split(" ");
                StringBuffer buff = new StringBuffer();
                for(int i=0;i<arr2.length;i++){
                    buff.append(arr2[i]);
                    if(i!=arr2.length-1){
                        buff.append(",");
                    }
                }
                Map<String,String> params = new HashMap<>();
                params.put("loginId", AccountManager.getInstance(EditTutorTagActivity.this).getAccount().id);
                params.put("tag",buff.toString());
                // The loader is shown before the call, and the error callbacks dismiss it.
                mloading.show(getSupportFragmentManager(),"");
                mApiClient.invoke("app/tutoring/update.json", params, ApiStatus.class, new ApiCompleteListener<ApiStatus>() {
                    @Override
                    public void onException(String api, Exception e) {
                        mloading.dismiss();
                    }

                    @Override
                    public void onApiError(String api, ApiError error) {
                        mloading.dismiss();
                    }

                    @Override
                    public void onComplete(String api, ApiStatus data) {
                        // Only a status of 1 hides the loader, shows the success toast and closes
                        // the screen.
                        if(data.status==1){
                            mloading.dismiss();
                            Toasty.success(EditTutorTagActivity.this,getString(R.string.ppc_public_update_icon_success),Toast.LENGTH_SHORT,true).show();
                            finish();
                        }
                    }
                });
            }
        });
        mTagsEditText.setHint(R.string.ppc_become_tutor_tag);
        mTagsEditText.setTagsWithSpacesEnabled(true);
        mTagsEditText.setThreshold(1);
        // Each suggestion is drawn grey, with a darker colour while pressed.
        for(int i=0;i<arr.length;i++) {
            Tag tag = new Tag(arr[i]);
            tag.layoutColor = Color.GRAY;
            tag.layoutColorPress = Color.parseColor("#555555");
            tagView2.addTag(tag);
        }
        tagView2.setOnTagClickListener(new OnTagClickListener() {
            @Override
            public void onTagClick(int position, Tag tag) {
                // A linear scan of strs. Tag text must match exactly, so "business" and "Business"
                // count as different tags.
                boolean f=true;
                for(int i=0;i<strs.size();i++){
                    if(tag.text.equals(strs.get(i))){
                        f=false;
                        break;
                    }
                }
                if(f) {
                    mTagsEditText.setText((mTagsEditText.getText().toString().trim() + " " + tag.text).trim());
                    strs.add(tag.text);
                }
            }
        });
    }
    @Override
    public void onEditingFinished() {

    }

    @Override
    public void onTagsChanged(Collection<String> collection) {
        // strs is cleared and refilled from the current text, so tags the user deleted by hand can
        // be added again from the suggestions.
        String[] arr2 = mTagsEditText.getText().toString().split(" ");
        strs.clear();
        for(int i=0;i<arr2.length;i++){
            strs.add(arr2[i]);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        // The up arrow is routed through onBackPressed, so it leaves without submitting.
        if (id == android.R.id.home) {
            onBackPressed();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
