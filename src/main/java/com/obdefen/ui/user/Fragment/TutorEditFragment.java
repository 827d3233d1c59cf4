/*
 * Picks a layout from the signed-in account's tutorStatus. Status 0 or 4 shows a prompt to become
 * a tutor, status 2 shows a waiting screen, and any other value shows an editor with four rows.
 * For the editor it also fetches the tutor detail for the account id and keeps its video path,
 * which the video row passes on to PlayActivity. Clicks on the four rows go through onClick, which
 * starts a different screen for each view id.
 */
package com.obdefen.ui.user.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirovio.partner.R;
import com.obdefen.api.ApiClient;
import com.obdefen.api.ApiError;
import com.obdefen.api.utils.AccountManager;
import com.obdefen.api.utils.ApiCompleteListener;
import com.obdefen.data.UserTutor;
import com.obdefen.ui.BaseFragment;
import com.obdefen.ui.Tutor.BecomeTutor.TutorNotesActivity;
import com.obdefen.ui.Tutor.TutorTimeActivity;
import com.obdefen.ui.Video.PlayActivity;
import com.obdefen.ui.user.EditCourseActivity;
import com.obdefen.ui.user.EditTutorTagActivity;

import java.util.HashMap;
import java.util.Map;

public class TutorEditFragment extends BaseFragment implements View.OnClickListener {
    private ApiClient mApiClient;
    private RelativeLayout mCourseLay, mVideoLay, mFreetimeLay, mTagLay;
    private String videopath;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v;
        // The status is read only when the view is created, so a change of status shows only after
        // the view is built again.
        int tutorShow = AccountManager.getInstance(getActivity()).getAccount().tutorStatus;
        switch (tutorShow) {
            case 0:
            case 4:
                v = inflater.inflate(R.layout.fragment_update_no_tutor, container, false);
                TextView mBecomeTutor = (TextView) v.findViewById(R.id.no_tutor_become);
                mBecomeTutor.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(), TutorNotesActivity.class));
                        finish();
                    }
                });
                break;
            case 2:
                v = inflater.inflate(R.layout.fragment_update_wait_tutor, container, false);
                break;
            // Covers every status except 0, 2 and 4, so for example 1 or 3 both get the editor.
            default:
                v = inflater.inflate(R.layout.fragment_tutor_edit, container, false);
                mCourseLay = (RelativeLayout) v.findViewById(R.id.edit_tutor_info_layout);
                mVideoLay = (RelativeLayout) v.findViewById(R.id.edit_tutor_video_layout);
                mFreetimeLay = (RelativeLayout) v.findViewById(R.id.edit_tutor_freetime_layout);
                mTagLay = (RelativeLayout) v.findViewById(R.id.edit_tutor_tag_layout);
                // The fragment handles all four rows itself, and onClick tells them apart by view
                // id. No other layout registers this listener.
                mCourseLay.setOnClickListener(this);
                mVideoLay.setOnClickListener(this);
                mFreetimeLay.setOnClickListener(this);
                mTagLay.setOnClickListener(this);
                //获取tutor 信息
                mApiClient = ApiClient.getInstance(getActivity());
                String id = AccountManager.getInstance(getActivity()).getAccount().id;
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", id);
                // Errors are ignored here, so videopath stays null unless the detail request
                // succeeds.
                mApiClient.invoke("app/tutor/detail.json", params, UserTutor.class, new ApiCompleteListener<UserTutor>() {
                    @Override
                    public void onException(String action, Exception e) {

                    }

                    @Override
                    public void onApiError(String action, ApiError error) {

                    }

                    @Override
                    public void onComplete(String action, UserTutor data) {
                        // This is set asynchronously, so tapping the video row before the reply
                        // arrives sends a null "URL" extra.
                        videopath = data.videoPath;
                    }
                });
                break;
        }


        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_tutor_info_layout:
                startActivity(new Intent().setClass(getActivity(), EditCourseActivity.class));
                break;
            case R.id.edit_tutor_video_layout:
                // Started from the host activity with request code 60, so the result goes to the
                // activity's onActivityResult and not to this fragment. The "type" extra is 22.
                getActivity().startActivityForResult(new Intent(getActivity(), PlayActivity.class).putExtra("type", 22).putExtra("URL", videopath), 60);
                break;
            case R.id.edit_tutor_freetime_layout:
                // Passes "code" = "1" to TutorTimeActivity.
                startActivity(new Intent().setClass(getActivity(), TutorTimeActivity.class).putExtra("code", "1"));
                break;
            case R.id.edit_tutor_tag_layout:
                startActivity(new Intent().setClass(getActivity(), EditTutorTagActivity.class));
                break;
        }
    }


}
