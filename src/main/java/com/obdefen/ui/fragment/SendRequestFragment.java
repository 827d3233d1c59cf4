/*
 * Shows a paged, pull-to-refresh list of partner requests from the server and lets the user delete
 * a request or send it again with a new message. requestChatDatas asks for page mPageNo. A
 * UserListApiListener built for that call writes the reply into mUserList, the same object
 * RequestSendAdapter reads through setData. Pulling down resets to page 1, and reaching the last
 * row asks for the next page. A long press stores the row index in currentPosition and redraws the
 * list, and getView opens the delete dialog for the row whose index matches.
 */
package com.obdefen.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirovio.partner.R;
import com.obdefen.api.ApiClient;
import com.obdefen.api.ApiError;
import com.obdefen.api.utils.AccountManager;
import com.obdefen.api.utils.ApiCompleteListener;
import com.obdefen.data.ApiStatus;
import com.obdefen.data.UserInfo;
import com.obdefen.data.UserList;
import com.obdefen.data.UserSend;
import com.obdefen.data.UserSendList;
import com.obdefen.db.DBUtils;
import com.obdefen.ui.BaseFragment;
import com.obdefen.ui.RootViewManager;
import com.obdefen.ui.user.UserInfoActivity;
import com.obdefen.util.PublicUtil;
import com.obdefen.view.CircleImageView;
import com.obdefen.view.pulltorefresh.PullToRefreshBase;
import com.obdefen.view.pulltorefresh.PullToRefreshListView;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.Map;

/**
 * 伙伴请求Fragment(返回的请求信息).
 * 
 */
public class SendRequestFragment extends BaseFragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener {

    /**
     * Number of rows asked for per page, sent as psize with each list request.
     */
    private static final int PAGE_SIZE = 10;

    private RootViewManager mRootManager;

    private View mContentView;

    private ProgressDialog mPgDialog;

    private ApiClient mApiClient;
    private PullToRefreshListView mPullListView;
    private ListView mListView;
    private RequestSendAdapter mAdapter;
    private UserInfo mUserInfo;
    private LinearLayout teamLay;
    private UserSendList mUserList;
    /**
     * Adapter index of the row chosen by long press, or -1 when none is chosen; getView opens the
     * delete dialog for the row at this index, so it must return to -1 once the dialog is answered
     * or the list is refreshed.
     */
    private int currentPosition = -1;
    /**
     * Page most recently asked for, starting at 1; onLastItemVisible raises it, onRefresh resets
     * it, and UserListApiListener steps it back when a later page fails.
     */
    private int mPageNo = 1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One client is taken per fragment creation and used by every request in this fragment and
        // its adapter.
        mApiClient = ApiClient.getInstance(getActivity());
        mPgDialog = new ProgressDialog(getActivity());
        // Only touch-outside dismissal is turned off; the API callbacks close this dialog.
        mPgDialog.setCanceledOnTouchOutside(false);
        mUserInfo = new UserInfo();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootManager = RootViewManager.getRootViewManager(getActivity(), inflater, container);
        //设置根视图为传递视图
        mContentView = mRootManager.setContentView(R.layout.fragment_partner_list);
        // The list is created here and handed to the adapter by reference, so later clear and
        // addAll calls on it show up after notifyDataSetChanged without calling setData again.
        mUserList = new UserSendList();
        mAdapter = new RequestSendAdapter(getActivity());
        mPullListView = (PullToRefreshListView) mContentView.findViewById(R.id.lv_partner_mag_main);
        mListView = mPullListView.getRefreshableView();
        // Only a pull down from the top triggers onRefresh; further pages come from
        // onLastItemVisible instead.
        mPullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView.setOnItemClickListener(this);
        mPullListView.setOnRefreshListener(this);
        mPullListView.setOnLastItemVisibleListener(this);
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // getView compares currentPosition with adapter indexes, so the list position is
                // shifted down by one. This assumes exactly one row comes before the adapter's
                // rows. Returning true consumes the long press.
                currentPosition = position - 1;
                mAdapter.notifyDataSetChanged();
                return true;
            }
        });
        mAdapter.setData(mUserList);
        mListView.setAdapter(mAdapter);

        mPgDialog.setMessage(getString(R.string.ppc_laoding));
        // The dialog stays up until the first page's listener dismisses it, whichever callback
        // runs.
        mPgDialog.show();
        requestChatDatas();
        return mContentView.getRootView();
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * 请求聊天数据.
     */
    private void requestChatDatas() {
        // Builds the query for page mPageNo with PAGE_SIZE rows; type is fixed at "1" and loginId
        // is the signed-in account's id.
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "1");
        params.put("pno", String.valueOf(mPageNo));
        params.put("psize", String.valueOf(PAGE_SIZE));
        params.put("loginId", AccountManager.getInstance(getActivity()).getAccount().id);
        // A new listener for each call records mPageNo at this moment, which is how a late reply
        // is matched to the page it asked for.
        mApiClient.invoke("app/upartner/reqlist.json", params, UserSendList.class, new UserListApiListener());
    }


    @Override
    public void onLastItemVisible() {
        // The page number advances before the request so the new listener records it; e.g. after
        // page 1 has loaded, the next call sends pno 2.
        ++mPageNo;
        requestChatDatas();
    }


    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        refreshView.getLoadingLayoutProxy().setPullLabel(getActivity().getString(R.string.ppc_pulltorefresh_view_up));
        // Page 1 makes the listener clear mUserList before adding the fresh rows, and clearing
        // currentPosition keeps a pending long-press choice from reopening the delete dialog on
        // redraw.
        mPageNo = 1;
        currentPosition = -1;
        requestChatDatas();
    }

    // 点击列表Item的监听接口的实现
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int userType;
        userType = 1;
        // id is the value from getItemId, the user's id parsed to a long, turned back into a
        // string here; userType is 1 for every row.
        UserInfoActivity.show(getActivity(), String.valueOf(id), userType);
    }


    /**
     * Binds each UserSend to a row and holds the per-row delete and resend actions; it reads the
     * fragment's currentPosition, mPgDialog and mApiClient directly.
     */
    class RequestSendAdapter extends BaseAdapter {

        private Activity mActivity;
        private LayoutInflater mInflater;

        private UserSendList mList;
        private DBUtils mDbUtils;

        public RequestSendAdapter(Activity activity) {
            mActivity = activity;
            mInflater = mActivity.getLayoutInflater();
            mDbUtils = DBUtils.getInstance(mActivity.getApplicationContext());
        }


        /**
         * Keeps a reference, not a copy, so getCount and getItem see changes made to the
         * fragment's list.
         */
        public void setData(UserSendList data) {
            mList = data;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                // A new row stores its child views in a ViewHolder tag, so a recycled row skips
                // the findViewById calls.
                convertView = mInflater.inflate(R.layout.item_request_list, parent, false);
                holder = new ViewHolder();
                holder.ivFacePhoto = (CircleImageView) convertView.findViewById(R.id.iv_item_request_user_face);
                holder.ivTutor = (ImageView) convertView.findViewById(R.id.iv_item_request_become_tutor);
                holder.ivNotTutor = (ImageView) convertView.findViewById(R.id.iv_item_request_not_tutor);
                holder.tvRequest = (TextView) convertView.findViewById(R.id.tv_item_request_recive);
                holder.tvNickName = (TextView) convertView.findViewById(R.id.tv_item_request_user_nickname);
                holder.tvUserInfo = (TextView) convertView.findViewById(R.id.tv_item_request_last_info);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            final UserSend user = getItem(position);
            holder.tag = user;
            // userHX and tutorstatus must be non-null, or equals throws. A status of 1, 2 or 4
            // shows the not-tutor badge, and 3 shows the tutor badge.
            if (user.userHX.tutorstatus.equals(String.valueOf(1)) || user.userHX.tutorstatus.equals(String.valueOf(2))
                    || user.userHX.tutorstatus.equals(String.valueOf(4))) {
                holder.ivNotTutor.setVisibility(View.VISIBLE);
                holder.ivTutor.setVisibility(View.GONE);
            } else if (user.userHX.tutorstatus.equals(String.valueOf(3))) {
                holder.ivTutor.setVisibility(View.VISIBLE);
                holder.ivNotTutor.setVisibility(View.GONE);
            } else {
                holder.ivTutor.setVisibility(View.GONE);
                holder.ivNotTutor.setVisibility(View.GONE);
            }

            //判断请求状态，."1"为正在审核，"2"为同意，"3"为拒绝，"4"为点击同意按钮.
            if (user.status.equals(String.valueOf(1))) {
                holder.tvRequest.setText(R.string.ppc_partner_get_accepting);
                holder.tvRequest.setTextColor(Color.RED);
                holder.tvRequest.setBackgroundColor(Color.WHITE);
                holder.tvRequest.setEnabled(false);

            } else if (user.status.equals(String.valueOf(2))) {
                holder.tvRequest.setText(R.string.ppc_partner_get_accepted);
                holder.tvRequest.setTextColor(Color.BLACK);
                holder.tvRequest.setBackgroundColor(Color.WHITE);
                holder.tvRequest.setEnabled(false);

            } else if (user.status.equals(String.valueOf(3))) {
                holder.tvRequest.setText(R.string.ppc_partner_get_notaccepted);
                holder.tvRequest.setTextColor(Color.BLACK);
                holder.tvRequest.setBackgroundColor(Color.WHITE);
                holder.tvRequest.setEnabled(false);

            } else if (user.status.equals(String.valueOf(4))) {
                holder.tvRequest.setText(R.string.ppc_partner_get_accepted_again);
                // Statuses 1 to 3 disable the text so the resend click below cannot fire on it;
                // status 4 leaves it enabled.
                holder.tvRequest.setEnabled(true);
                holder.tvRequest.setClickable(false);

            }

            // 刷新UI的时候执行
            if (currentPosition == position) {
                // The dialog opens on any rebind of this row while currentPosition still matches,
                // which is why both buttons reset currentPosition to -1.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.ppc_delete_item_dailog);
                // The negative button carries the delete action and the positive button carries
                // cancel.
                builder.setNegativeButton(R.string.ppc_public_delete_btn, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The row bound in this call is removed by reference, so a row
                                // that is already gone is left alone.
                                // The row is removed locally before the server answers, and the
                                // error and exception callbacks below do nothing.
                                mList.list.remove(user);
                                currentPosition = -1;
                                notifyDataSetChanged();
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("loginId", AccountManager.getInstance(getActivity()).getAccount().id);
                                params.put("targetId", user.userHX.id);
                                params.put("opid", "1");
                                mApiClient.invoke("app/upartner/delReq.json", params, UserList.class, new ApiCompleteListener<UserList>() {
                                    @Override
                                    public void onException(String api, Exception e) {
                                    }

                                    @Override
                                    public void onApiError(String api, ApiError error) {
                                    }

                                    @Override
                                    public void onComplete(String api, UserList data) {
                                        // Only a successful delete shows a message to the user.
                                        PublicUtil.showToast(getActivity(), getString(R.string.ppc_public_delete_success));
                                    }
                                });
                            }
                        });
                builder.setPositiveButton(R.string.ppc_public_cancel_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without this reset, the next redraw would find the same index and open
                        // the dialog again.
                        currentPosition = -1;
                        mAdapter.notifyDataSetChanged();
                    }
                });
                builder.show();
            }


            // 点击再次请求
            holder.tvRequest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A new EditText for each click holds the message; because the dialog is not
                    // cancelable, the back key does not close it and only its two buttons do.
                    final EditText et = new EditText(getActivity());
                    //设置inputType
                    et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                    et.setLines(5);//设置输入区域初始可视5行
                    et.setHint(R.string.ppc_user_info_msg_hint);
                    et.setGravity(Gravity.START);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.ppc_user_info_msg_title);
                    builder.setView(et);
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.ppc_user_info_send, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            notifyDataSetChanged();
                            String msg = et.getEditableText().toString();
                            // An empty message only shows a warning; nothing is sent, and the
                            // dialog still closes because AlertDialog buttons dismiss it.
                            if (TextUtils.isEmpty(msg)) {
                                Toasty.warning(getActivity(), getString(R.string.ppc_user_info_msg_null_tips), Toast.LENGTH_SHORT, true).show();
                            } else {
                                // The shared progress dialog is reused with a sending message, and
                                // each callback below closes it.
                                mPgDialog.setMessage(getString(R.string.ppc_user_info_send_doing));
                                mPgDialog.show();
                                //上传数据请求
                                Map<String, String> params = new HashMap<>();
                                // reqid is the other user's id, the same value getItemId parses.
                                params.put("reqid", user.userHX.id);
                                params.put("reqmsg", msg);
                                mApiClient.invoke("app/partner/add.json", params, ApiStatus.class, new ApiCompleteListener<ApiStatus>() {
                                    @Override
                                    public void onException(String api, Exception e) {
                                        // A failure only closes the progress dialog; the row keeps
                                        // its old status.
                                        if (mPgDialog.isShowing()) {
                                            mPgDialog.dismiss();
                                        }
                                    }

                                    @Override
                                    public void onApiError(String api, ApiError error) {
                                        if (mPgDialog.isShowing()) {
                                            mPgDialog.dismiss();
                                        }
                                    }

                                    @Override
                                    public void onComplete(String api, ApiStatus data) {
                                        if (mPgDialog.isShowing()) {
                                            mPgDialog.dismiss();
                                        }
                                        // The stored status is set to pending and the list is
                                        // redrawn from it, so every rebind shows the new state.
                                        holder.tvRequest.setText(R.string.ppc_partner_get_accepting);
                                        holder.tvRequest.setTextColor(Color.BLACK);
                                        holder.tvRequest.setBackgroundColor(Color.WHITE);
                                        holder.tvRequest.setEnabled(false);
                                        user.status = String.valueOf(1);
                                        notifyDataSetChanged();
                                    }
                                });
                            }
                        }
                    });
                    builder.setNegativeButton(R.string.ppc_comm_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                }
            });

            holder.tvNickName.setText(user.userHX.nickname);
            holder.tvUserInfo.setText(user.requestmsg);

            // The face image is loaded asynchronously from the facefile value into the possibly
            // recycled view.
            ImageLoader.getInstance().displayImage(user.userHX.facefile, holder.ivFacePhoto);

            return convertView;
        }

        @Override
        public UserSend getItem(int position) {
            // Indexes mList.list directly, so position must be below getCount().
            return mList.list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Long.valueOf throws NumberFormatException when userHX.id is not a decimal number;
            // e.g. "1024" gives 1024L.
            return Long.valueOf(getItem(position).userHX.id);
        }

        @Override
        public int getCount() {
            // Reports 0 until data with a non-null list is set, so a missing list shows no rows.
            return mList == null || mList.list == null ? 0 : mList.list.size();
        }


        /**
         * 列表项的视图缓存
         */
        class ViewHolder {
            CircleImageView ivFacePhoto; //用户头像
            ImageView ivTutor; //Tutor标识
            ImageView ivNotTutor;
            LinearLayout layTeam;
            TextView tvRequest; //请求是否接受
            TextView tvNickName; //用户名字
            TextView tvUserInfo; //请求留言
            Object tag;
        }
    }


    /**
     * Handles the reply to one page request; building a new instance per call ties each reply to
     * its own page.
     */
    private class UserListApiListener implements ApiCompleteListener<UserSendList> {

        /**
         * Copied from mPageNo when the listener is built, so it keeps the page this reply answers
         * after mPageNo moves on.
         */
        private final int mRequestPage = mPageNo;

        @Override
        public void onComplete(String api, UserSendList data) {
            mPullListView.onRefreshComplete();

            if (mPgDialog.isShowing()) {
                mPgDialog.dismiss();
            }
            // A reply for a page beyond the current one is dropped; e.g. page 3 is in flight, a
            // pull down sets mPageNo to 1, and the late page 3 rows are not appended to the fresh
            // list.
            if (mRequestPage > mPageNo) {
                return;
            }
            // Page 1 replaces the list's contents; any other page is appended.
            if (mRequestPage == 1) {
                mUserList.clear();
            }

            mUserList.addAll(data);
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onException(String api, Exception ex) {
            mPullListView.onRefreshComplete();
            // Stepping back lets the next onLastItemVisible ask for the failed page again: page 3
            // fails, mPageNo goes from 3 to 2, and the next scroll asks for 3. Page 1 never steps
            // back, so mPageNo stays at least 1.
            if (mRequestPage > 1 && mRequestPage == mPageNo) {
                --mPageNo;
            }
            if (mPgDialog.isShowing()) {
                mPgDialog.dismiss();
            }
            // After the list and dialog are reset, error reporting passes to the fragment's own
            // handlers.
            SendRequestFragment.this.onException(api, ex);
        }

        @Override
        public void onApiError(String api, ApiError error) {
            mPullListView.onRefreshComplete();
            if (mRequestPage > 1 && mRequestPage == mPageNo) {
                --mPageNo;
            }
            if (mPgDialog.isShowing()) {
                mPgDialog.dismiss();
            }
            SendRequestFragment.this.onApiError(api, error);
        }
    }

}
