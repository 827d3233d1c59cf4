/*
 * Shows a server-fetched list of contacts for the signed-in account, page by page, with
 * pull-to-refresh, and lets a long-pressed row be deleted after a confirmation dialog.
 * onCreateView wires up the list, shows a loading dialog and asks for page 1. Reaching the last
 * row asks for the next page unless a request is still pending, and pulling down starts over at
 * page 1. Every page reply goes to UserListApiListener, which clears mUserList for page 1 or
 * appends to it for later pages, then redraws. ChatListAdapter shares mUserList and reads
 * currentPosition in getView to decide when to open the delete prompt.
 */
package com.obdefen.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirovio.partner.R;
import com.obdefen.api.ApiClient;
import com.obdefen.api.ApiError;
import com.obdefen.api.utils.AccountManager;
import com.obdefen.api.utils.ApiCompleteListener;
import com.obdefen.data.Contact;
import com.obdefen.data.ContactList;
import com.obdefen.db.DBUtils;
import com.obdefen.ui.BaseFragment;
import com.obdefen.ui.RootViewManager;
import com.obdefen.util.PublicUtil;
import com.obdefen.view.CircleImageView;
import com.obdefen.view.pulltorefresh.PullToRefreshBase;
import com.obdefen.view.pulltorefresh.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

public class TutorInfoFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener,
        AdapterView.OnItemLongClickListener {
    
    /**
     * Sent as "psize" with every page request, while mPageNo is sent as "pno"; pages are counted
     * from 1.
     */
    private static final int PAGE_SIZE = 10;    
    
    private RootViewManager mRootManager;
    
    private View mContentView;
    
    private PullToRefreshListView mPullListView;
    
    private ListView mListView;
    
    private ProgressDialog mPgDialog;
    
    /**
     * The same object is handed to ChatListAdapter.setData, so the reply listener fills it in
     * place and only needs notifyDataSetChanged for the rows to change.
     */
    private ContactList mUserList;
    
    private ChatListAdapter mChatAdapter;
    
    private ApiClient mApiClient;
    
    /**
     * Position of the long-pressed row, as compared against getView's position, whose delete
     * prompt should open; -1 means none. Refresh, delete and cancel set it back to -1.
     */
    private int currentPosition = -1;
    
    /**
     * Holds the nickname of the row getView drew last, since it is overwritten on every row draw.
     */
    private String name;
    
    /**
     * Page last requested. It steps back by one when a page after the first fails, so reaching the
     * list end again asks for the same page.
     */
    private int mPageNo = 1;
    
    /**
     * True from a page request until its reply; the list end asks for no next page meanwhile.
     */
    private boolean isRequest;
    
    /**
     * Use this factory method to create a new instance of this fragment.
     * @return A new instance of fragment TutorInfoFragment.
     */
    public static TutorInfoFragment newInstance() {
        TutorInfoFragment fragment = new TutorInfoFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        mApiClient = ApiClient.getInstance(getActivity());
        // Made before any view exists so that setData in onCreateView can hand this same list to
        // the adapter, and later replies keep filling it.
        mUserList = new ContactList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootManager = RootViewManager.getRootViewManager(getActivity(), inflater, container);
        mPgDialog = new ProgressDialog(getActivity());
        // A touch outside does not close the loading dialog; the reply callbacks hide it when the
        // first answer or error comes back.
        mPgDialog.setCanceledOnTouchOutside(false);       
        mContentView = mRootManager.setContentView(R.layout.fragment_tutor_list);
        mPullListView = (PullToRefreshListView) mContentView.findViewById(R.id.lv_tutor_main);
        mListView = mPullListView.getRefreshableView();
        mChatAdapter = new ChatListAdapter(getActivity());
        // Only a pull from the top refreshes; further pages come from onLastItemVisible instead of
        // a pull from the end.
        mPullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView.setOnItemClickListener(this);
        // The reported position is shifted down by one before it is stored, and getView compares
        // the stored value with its own position. For example, a press reported at 3 marks the row
        // that getView draws at position 2, and the redraw below lets getView open the prompt for
        // it.
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                currentPosition = position - 1;
                mChatAdapter.notifyDataSetChanged();
                return false;
            }
        });
        mPullListView.setOnRefreshListener(this);     
        mPullListView.setOnLastItemVisibleListener(this);
        // Binds the shared list; without this, mList would stay null and getCount would report 0
        // however many contacts arrive.
        mChatAdapter.setData(mUserList);        
        mListView.setAdapter(mChatAdapter);        
        // The loading dialog is shown here only, for the first load; later page and refresh
        // requests rely on the pull-to-refresh indicator.
        mPgDialog.setMessage(getString(R.string.ppc_laoding));
        mPgDialog.show();
        requstChatDatas();
        return mRootManager.getRootView();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
    
    /**
     * Builds the request from the current page state and the signed-in account's id. For example,
     * after two list-end hits the params are pno=3 and psize=10. isRequest is raised before the
     * call and lowered by each UserListApiListener callback, which also decides whether the reply
     * replaces or extends the list.
     */
    private void requstChatDatas(){
        Map<String, String> params = new HashMap<String, String>();
        params.put("pno", String.valueOf(mPageNo));
        params.put("psize", String.valueOf(PAGE_SIZE));
        params.put("loginId", AccountManager.getInstance(getActivity()).getAccount().id);
        isRequest = true;
        mApiClient.invoke("app/ututor/teacher.json", params, ContactList.class, new UserListApiListener());           
    
    }

    /**
     * Only hides the loading dialog; paging and refresh state are reset by UserListApiListener,
     * not here.
     */
    @Override
    public void onException(String api, Exception e) {
        if(mPgDialog.isShowing()){
            mPgDialog.dismiss();
        }
    }

    @Override
    public void onApiError(String api, ApiError error) {
        if(mPgDialog.isShowing()){
            mPgDialog.dismiss();
        }
    }

    /**
     * Skipped while a page request is pending, so repeated end-of-list events during one load
     * cannot raise the page number twice. Otherwise the page number goes up before the request,
     * for example from 2 to 3.
     */
    @Override
    public void onLastItemVisible() {        
        if (isRequest) {
            return;
        }
        mPageNo  += 1;
        requstChatDatas();
        
    }

    /**
     * Restarts at page 1, whose reply clears the list before adding to it. The selection is
     * cleared so redrawn rows do not reopen the delete prompt. Unlike onLastItemVisible, this does
     * not check isRequest.
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        refreshView.getLoadingLayoutProxy().setPullLabel(getString(R.string.ppc_comm_pull_down));
        mPageNo = 1;
        currentPosition = -1;
        requstChatDatas();
        
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
           
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Contact com = (Contact) parent.getAdapter().getItem(position);
    }
    
    /**
     * Same selection step as the long-press listener set in onCreateView: store position minus
     * one, then redraw so getView can open the prompt for that row.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        currentPosition = position - 1;
        mChatAdapter.notifyDataSetChanged();
        return false;
    }
    
    /**
     * Draws rows from the list given to setData and opens the delete prompt from getView for the
     * row at currentPosition. Deleting edits that same list object, so the fragment's mUserList
     * changes with it.
     */
    class ChatListAdapter extends BaseAdapter{       
        private ContactList mList;
        
        private Activity mActivity;
        
        private LayoutInflater mInflater;       
       
        private DBUtils mDbUtils;
        
        /**
         * Raised while a delete prompt is on screen, so the redraws that follow, which draw the
         * selected row again, do not stack a second dialog. It is cleared however the dialog is
         * closed.
         */
        private boolean mPromptShowing;
        
        public ChatListAdapter(Activity activity){
            mActivity = activity;
            mInflater = mActivity.getLayoutInflater();
            mDbUtils = DBUtils.getInstance(mActivity.getApplicationContext());
        }
        
        public void setData(ContactList data){
            mList = data;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {      
            ViewHolder holder;
            // Child views are looked up once per inflated row and kept in its tag. Recycled rows
            // reuse them, so each value set below has to be set again on every draw.
            if(convertView == null){
                convertView = mInflater.inflate(R.layout.item_talk_list, parent, false);
                holder = new ViewHolder();
                holder.ivFacePhoto = (CircleImageView) convertView.findViewById(R.id.iv_item_talk_user_face);
                holder.ivTutor = (ImageView) convertView.findViewById(R.id.iv_item_talk_become_tutor);
                holder.ivNotTutor = (ImageView) convertView.findViewById(R.id.iv_item_talk_not_tutor);
                holder.ivOnline = (ImageView) convertView.findViewById(R.id.iv_item_online);
                holder.tvNickName = (TextView) convertView.findViewById(R.id.tv_item_talk_user_nickname);
                holder.tvUserInfo = (TextView) convertView.findViewById(R.id.tv_item_talk_last_info);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            
            final Contact contact = getItem(position);
            holder.tag = contact;
            // Statuses 1, 2 and 4 show the not-tutor badge, 3 shows the tutor badge and 0 hides
            // both. Any other value leaves a recycled row's badges as they were.
            if(contact.tutorStatus == 1 || contact.tutorStatus == 2 || contact.tutorStatus == 4){
                holder.ivNotTutor.setVisibility(View.VISIBLE);
                holder.ivTutor.setVisibility(View.GONE);
            }else if(contact.tutorStatus == 3){
                holder.ivTutor.setVisibility(View.VISIBLE);
                holder.ivNotTutor.setVisibility(View.GONE);
            }else if(contact.tutorStatus == 0){
                holder.ivTutor.setVisibility(View.GONE);
                holder.ivNotTutor.setVisibility(View.GONE);
            }
            
            // Zero hides the online mark; any other value shows it.
            if(contact.online == 0){
                holder.ivOnline.setVisibility(View.GONE);
            }else{
                holder.ivOnline.setVisibility(View.VISIBLE);
            }
            
            holder.tvNickName.setText(contact.nickname);  
            name = contact.nickname;
            holder.tvUserInfo.setText(contact.note);           
            
            // a long-pressed row asks whether to delete it
            if (currentPosition == position && !mPromptShowing) {
                // The prompt is tied to the contact captured for this draw rather than to an
                // index, so later list changes do not alter which contact the delete button
                // removes.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.ppc_delete_item_dailog);
                // The negative button carries the delete label and the positive button carries
                // cancel.
                builder.setNegativeButton(R.string.ppc_public_delete_btn, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The contact captured when the row was drawn is removed locally before the
                        // server call, and the list is redrawn with no selection; the error
                        // callbacks put it back where it was.
                        final int removedIndex = mList.list.indexOf(contact);
                        mList.list.remove(contact);                      
                        currentPosition = -1;
                        notifyDataSetChanged();
                        Map<String, String> params = new HashMap<String, String>();
                        // The server removal is keyed by the signed-in account's id as loginId and
                        // the contact's id as targetId.
                        params.put("loginId", AccountManager.getInstance(getActivity()).getAccount().id);
                        params.put("targetId", contact.id);
                        mApiClient.invoke("app/ututor/remove.json", params, ContactList.class, new ApiCompleteListener<ContactList>() {
                            
                            @Override
                            public void onException(String api, Exception e) {
                                // The index is clamped to the current size. For example, a contact
                                // removed from index 7 while a refresh left 5 rows goes back at
                                // index 5, the end. If the contact was not in the list when
                                // deleted, removedIndex is -1 and nothing is added back.
                                if (removedIndex >= 0) {
                                    mList.list.add(Math.min(removedIndex, mList.list.size()), contact);
                                }
                                ChatListAdapter.this.notifyDataSetChanged();
                            }
                            
                            @Override
                            public void onComplete(String api, ContactList data) {
                                // The row was already removed before the call, so success only
                                // needs the toast.
                                PublicUtil.showToast(mActivity, mActivity.getString(R.string.ppc_public_delete_success));
                            }
                            
                            @Override
                            public void onApiError(String api, ApiError error) {
                                if (removedIndex >= 0) {
                                    mList.list.add(Math.min(removedIndex, mList.list.size()), contact);
                                }
                                ChatListAdapter.this.notifyDataSetChanged();
                            }
                        });
                        
                    }
                });
                builder.setPositiveButton(R.string.ppc_public_cancel_btn, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing the selection before the redraw keeps getView from opening the
                        // prompt again for the same row.
                        currentPosition = -1;
                        mChatAdapter.notifyDataSetChanged();
                    }
                });
                // Raised before show so that any redraw while the dialog opens already sees a
                // prompt on screen.
                mPromptShowing = true;
                // The dismiss listener runs after either button and also when the dialog is closed
                // any other way, so the flag always drops.
                builder.show().setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface d) {
                        mPromptShowing = false;
                    }
                });

            }
          
            // The face image is requested on every draw, including for recycled rows, so the row
            // shows the current contact's picture.
            ImageLoader.getInstance().displayImage(contact.faceFile, holder.ivFacePhoto);           
           
            return convertView;
        }

        @Override
        public Contact getItem(int position) {
            // Has no bounds or null check; callers rely on getCount to keep positions inside the
            // list.
            return mList.list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The string id is parsed as a decimal long, so a non-numeric id throws
            // NumberFormatException.
            return Long.valueOf(getItem(position).id);
        }

        @Override
        public int getCount() {
            // Returns 0 when no list is bound or its inner list is null, so an empty adapter can
            // be attached before the first reply.
            int count = 0;
            if(mList != null && mList.list !=null){
                count = mList.list.size();
            }
            return count;
        }
        
        /**
         * Views found once per inflated row; tag is set to the contact last drawn into that row.
         */
        class ViewHolder{
            CircleImageView ivFacePhoto;        
            ImageView ivTutor;
            ImageView ivNotTutor;
            ImageView ivOnline;
            TextView tvNickName;
            TextView tvUserInfo;
            Object tag;
            Button deleteBtn;
        }        
       
    }
    
    /**
     * Handles each page reply. Every callback lowers isRequest, hides the loading dialog if it is
     * up and ends the pull-to-refresh animation, so a failed request does not block the next one.
     */
    private class UserListApiListener implements ApiCompleteListener<ContactList>{

        @Override
        public void onException(String api, Exception e) {
            isRequest = false;
            if(mPgDialog.isShowing()){
                mPgDialog.dismiss();
            }            
            mPullListView.onRefreshComplete();
            // A failed later page steps the page number back. For example, a failed page 3 leaves
            // it at 2, so the next list-end hit asks for 3 again; a failed page 1 stays at 1.
            if(mPageNo > 1){
                mPageNo--;
            }
        }

        @Override
        public void onApiError(String api, ApiError error) {
            isRequest = false;
            if(mPgDialog.isShowing()){
                mPgDialog.dismiss();
            }            
            mPullListView.onRefreshComplete();
            if(mPageNo > 1){
                mPageNo--;
            }
        }

        @Override
        public void onComplete(String api, ContactList data) {
            isRequest = false;
            if(mPgDialog.isShowing()){
                mPgDialog.dismiss();
            }
            mPullListView.onRefreshComplete();
            // The first load and every refresh use page 1, so they clear the list before adding;
            // later pages append. For example, page 1 then page 2 gives up to 20 rows.
            if(mPageNo == 1){
                mUserList.clear();
            }
            mUserList.addAll(data);
            mChatAdapter.notifyDataSetChanged();
        }
    }
    

}
