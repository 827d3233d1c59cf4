/*
 * Shows the user's chat conversations, newest first, and lets the user open them or act on them.
 * refresh drives the screen. loadConversationList copies the chat SDK's conversations into
 * conversationList and their chat usernames into mHxUsernames. loadUserInfos then sends those
 * names to the server, and ChatUserListApiListener merges the returned contacts into mContactList
 * and hands both lists to ConversationsAdapter. New-message events from the chat manager are
 * registered in onResume and removed in onStop; each one plays the notifier and re-runs refresh on
 * the UI thread. A long press can mark a conversation read or clear it.
 */
package com.obdefen.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.util.DateUtils;
import com.longsh.optionframelibrary.OptionCenterDialog;
import com.prirovio.partner.R;
import com.obdefen.api.ApiClient;
import com.obdefen.api.ApiError;
import com.obdefen.api.utils.AccountManager;
import com.obdefen.api.utils.ApiCompleteListener;
import com.obdefen.data.Contact;
import com.obdefen.data.ContactList;
import com.obdefen.ui.BaseFragment;
import com.obdefen.ui.RootViewManager;
import com.obdefen.ui.chat.ChatActivity;
import com.obdefen.ui.easeui.EaseUI;
import com.obdefen.ui.easeui.utils.EaseCommonUtils;
import com.obdefen.ui.easeui.utils.EaseSmileUtils;
import com.obdefen.util.ImageLoader;
import com.obdefen.util.PublicUtil;
import com.obdefen.view.CircleImageView;
import com.obdefen.view.pulltorefresh.PullToRefreshListView;
import com.roger.catloadinglibrary.CatLoadingView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * 会话列表
 */
public class HomeConversationsFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        EMEventListener,
        AdapterView.OnItemLongClickListener {

    /**
     * Created in onCreateView. Its getItem and getCount read the fragment's conversationList
     * directly, so replacing that field changes what the list shows once notifyDataSetChanged
     * runs.
     */
    private ConversationsAdapter mAdapter;

    /**
     * Rebuilt from scratch on every loadConversationList. It holds only conversations that have at
     * least one message and a non-empty chat username, sorted newest first.
     */
    private List<EMConversation> conversationList = new ArrayList<>();
    private ApiClient mApiClient;
    private RootViewManager mRootManager;
    private View mContentView;
    private PullToRefreshListView mPrListView;
    private EMChatManager mChatManager;
    /**
     * Chat usernames from the last non-empty load, in the same pass order as the conversations.
     * loadUserInfos turns them into the server query.
     */
    private List<String> mHxUsernames = new ArrayList<>();
    /**
     * Shared by the fragment, the API listener (which adds to it) and the adapter (which looks
     * contacts up in it by chat username). Deleting a conversation empties it until the next
     * server reply refills it.
     */
    private ContactList mContactList = new ContactList();
    private ListView mListView;
    private Toolbar mconversitiontoolbar;
    private TextView mNoteUserNull;

    private CatLoadingView catLoadingView=new CatLoadingView();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApiClient = ApiClient.getInstance(getActivity());
        mChatManager = EMChatManager.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root manager wraps the inflated layout. The fragment returns its root view, not
        // mContentView itself.
        mRootManager = RootViewManager.getRootViewManager(getActivity(), inflater, container);
        mContentView = mRootManager.setContentView(R.layout.fragment_conversation_list);
        mPrListView = (PullToRefreshListView) mContentView.findViewById(R.id.plv_conversation_list);
        mconversitiontoolbar= (Toolbar) mContentView.findViewById(R.id.container_toolbar);
        mNoteUserNull= (TextView) mContentView.findViewById(R.id.ppc_conversation_null);
        mListView = mPrListView.getRefreshableView();
        mAdapter = new ConversationsAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        // The first load happens here so the list is filled before the first onResume. onResume
        // loads it again.
        refresh();


        // Returning false leaves every toolbar menu click unconsumed, so it passes on to other
        // handlers.
        mconversitiontoolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return false;
            }
        });

        return mRootManager.getRootView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A missing connection only shows a toast. The list is still refreshed from the locally
        // stored conversations below.
        if (!PublicUtil.isConn(getActivity())) {
            PublicUtil.showToast(getActivity(), getString(R.string.ppc_conection_wrong));

        }
        EMNotifierEvent.Event[] events = new EMNotifierEvent.Event[]{EMNotifierEvent.Event.EventNewMessage};
        // Only new-message events are requested. onStop unregisters, so the fragment receives no
        // events while stopped.
        EMChatManager.getInstance().registerEventListener(this, events);

        refresh();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.ppc_chat_menu, menu);
    }

    @Override
    public void onStop() {
        super.onStop();
        EMChatManager.getInstance().unregisterEventListener(this);
    }

    @Override
    public void onClick(View v) {

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onEvent(EMNotifierEvent event) {
        switch (event.getEvent()) {
            case EventNewMessage: {
                EMMessage message = (EMMessage) event.getData();
                // 提示新消息
                EaseUI.getInstance().getNotifier().viberateAndPlayTone(message);
                // SDK events may arrive off the main thread, and refresh touches views and the
                // adapter, so the refresh is posted to the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        refresh();
                    }
                });
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onException(String api, Exception e) {
        super.onException(api, e);
    }

    @Override
    public void onApiError(String api, ApiError error) {
        super.onApiError(api, error);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the adapter, that is, from the sorted conversationList.
        EMConversation conversation = (EMConversation) parent.getAdapter().getItem(position);

        Contact contact = mContactList.getContactByHx(conversation.getUserName());
        // A chat opens only when the server has already returned a contact for this chat username.
        // Until then a tap does nothing.
        if (contact != null) {
            ChatActivity.showSingle(getActivity(), contact.toUserHxInfo(),
                    1, contact.id, contact.faceFile);
        }
    }

    private void refresh() {
        // Order matters: loadConversationList sets mHxUsernames, which loadUserInfos reads.
        loadConversationList();
        loadUserInfos();

        // Shows the empty-list note when no conversation has messages, and hides it otherwise.
        if (conversationList.size()> 0 && conversationList!= null) {
            mNoteUserNull.setVisibility(View.GONE);
        }else {
            mNoteUserNull.setVisibility(View.VISIBLE);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 获取会话列表
     */
    private void loadConversationList() {
        // 获取所有会话

        Hashtable<String, EMConversation> conversations = mChatManager.getAllConversations();
        List<Pair<Long, EMConversation>> sortList = new ArrayList<>();
        List<String> usernames = new ArrayList<>();

        // Holding the Hashtable's own lock for the whole loop blocks its synchronized methods in
        // other threads while its values are iterated.
        synchronized (conversations) {
            for (EMConversation conversation : conversations.values()) {
                // Conversations without messages are skipped, so getLastMessage below always has a
                // message to return.
                if (conversation.getAllMessages().size() > 0) {
                    String username = conversation.getUserName();
                    if (TextUtils.isEmpty(username)) continue;
                    usernames.add(username);
                    long msgTime = conversation.getLastMessage().getMsgTime();
                    sortList.add(new Pair<Long, EMConversation>(msgTime, conversation));

                }
            }
        }
        try {
            // If sorting throws, the error is printed and the list keeps its Hashtable iteration
            // order.
            sortConversationByLastChatTime(sortList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<EMConversation> conversations2 = new ArrayList<>();
        for (Pair<Long, EMConversation> sortItem : sortList) {
            conversations2.add(sortItem.second);
        }
        conversationList = conversations2;
        // With conversations, only the username list is updated, and the adapter picks up the new
        // list on the caller's notifyDataSetChanged. With none, the names are cleared and the
        // adapter is handed the empty list and the current contacts right away.
        if (conversationList.size() > 0) {
            mHxUsernames = usernames;
        } else {
            mHxUsernames.clear();
            if (mAdapter != null) {
                mAdapter.setData(conversationList, mContactList);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 获取列表中所有用户信息
     */
    private void loadUserInfos() {
        // Builds a comma-separated list with a 0- prefix on each name. For example, usernames u1
        // and u2 give 0-u1,0-u2.
        StringBuffer sb = new StringBuffer();
        int n = 0;
        for (String username : mHxUsernames) {
            if (n > 0) {
                sb.append(",");
            }
            String sta="0";
            // 格式: type-hx
            sb.append(sta+"-");
            sb.append(username);
            n++;
        }

        // The request is sent only for a logged-in account with at least one username. An empty
        // list makes the string empty, so no call is made.
        if (AccountManager.getInstance(getActivity()).checkLogin() && !TextUtils.isEmpty(sb.toString())) {
            Map<String, String> params = new HashMap<>();
            params.put("hxusers", sb.toString());
            mApiClient.invoke("app/usercenter/queryUserByHx.json", params, ContactList.class,
                    new ChatUserListApiListener());
        }
    }

    /**
     * 根据最后一条消息的时间排序
     *
     * @param usernames
     */
    private void sortConversationByLastChatTime(List<Pair<Long, EMConversation>> usernames) {
        // Orders by last message time, newest first. For example, with times 100 and 200,
        // compare(100, 200) sees con2 greater and returns 1, so 200 sorts ahead. Equal times
        // return 0 and keep their relative order, because Collections.sort is stable.
        Collections.sort(usernames, new Comparator<Pair<Long, EMConversation>>() {
            @Override
            public int compare(final Pair<Long, EMConversation> con1, final Pair<Long, EMConversation> con2) {

                if (con1.first.longValue() == con2.first.longValue()) {
                    return 0;
                } else if (con2.first > con1.first) {
                    return 1;
                } else {
                    return -1;
                }
            }

        });
    }



    private class ConversationsAdapter extends BaseAdapter {

        private Activity mActivity;
        private LayoutInflater mInflater;

        private List<EMConversation> copyConversationList;

        private List<EMConversation> mConversations;
        private ContactList mContactList;

        private ConversationsAdapter(Activity activity) {
            this.mActivity = activity;
            mInflater = this.mActivity.getLayoutInflater();
        }

        /**
         * The only way mContactList gets set. Until setData runs, getView finds mContactList null
         * and fills in no message, time or count.
         */
        private void setData(List<EMConversation> conversations, ContactList contactList) {
            mConversations = conversations;
            mContactList = contactList;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;

            // Standard view-holder recycling: views are looked up once per inflated row and reused
            // through the tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_conversation, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.civPhoto = (CircleImageView) convertView.findViewById(R.id.civ_item_conversation_photo);
                viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_item_conversation_name);
                viewHolder.tvMsg = (TextView) convertView.findViewById(R.id.tv_item_conversation_msg);
                viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_item_conversation_time);
                viewHolder.tvCount = (TextView) convertView.findViewById(R.id.tv_item_conversation_count);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            EMConversation conversation = getItem(position);
            Contact contact = null;
            // Every field is set in each branch below, because a recycled row still shows its
            // previous conversation.
            if (conversation != null && mContactList != null) {
                contact = mContactList.getContactByHx(conversation.getUserName());

                EMMessage lastMessage = conversation.getLastMessage();
                String mExtString = null;
                // set msg display
                viewHolder.tvMsg.setText(EaseSmileUtils.getSmiledText(getContext(),
                        EaseCommonUtils.getMessageDigest(lastMessage, (this.mActivity))), TextView.BufferType.SPANNABLE);

                if (false) {
                    viewHolder.tvMsg.setText(mExtString);
                }

                // Uses the same last message as the digest above. It always exists, because empty
                // conversations were filtered out.
                viewHolder.tvTime.setText(DateUtils.getTimestampString(new Date(conversation.getLastMessage().getMsgTime())));

                int sum = conversation.getUnreadMsgCount();
                // The badge appears only for a non-zero unread count. For example, 3 unread
                // messages show the text 3.
                if (sum != 0) {
                    viewHolder.tvCount.setVisibility(View.VISIBLE);
                    viewHolder.tvCount.setText("" + sum);
                }else {
                    viewHolder.tvCount.setVisibility(View.GONE);
                }

            }


            // Without a loaded contact, the photo and name are blanked so a recycled row does not
            // show someone else.
            if (contact != null) {
                ImageLoader.getSingleton()
                        .displayCricleImage(getActivity(), contact.faceFile, viewHolder.civPhoto);
                viewHolder.tvName.setText(contact.nickname);

            } else {
                viewHolder.civPhoto.setImageDrawable(null);
                viewHolder.tvName.setText("");
            }


            return convertView;
        }

        /**
         * Counts calendar days between two dates. Both are set to local midnight, and the
         * millisecond difference is divided by 86,400,000. For example, 23:00 on one day to 01:00
         * on the next gives 1, not 0. The result is negative when endDate falls on an earlier day
         * than startDate.
         */
        public int getGapCount(Date startDate, Date endDate){

            Calendar fromCalendar = Calendar.getInstance();
            fromCalendar.setTime(startDate);
            fromCalendar.set(Calendar.HOUR_OF_DAY, 0);
            fromCalendar.set(Calendar.MINUTE, 0);
            fromCalendar.set(Calendar.SECOND, 0);
            fromCalendar.set(Calendar.MILLISECOND, 0);

            Calendar toCalendar = Calendar.getInstance();
            toCalendar.setTime(endDate);
            toCalendar.set(Calendar.HOUR_OF_DAY, 0);
            toCalendar.set(Calendar.MINUTE, 0);
            toCalendar.set(Calendar.SECOND, 0);
            toCalendar.set(Calendar.MILLISECOND, 0);

            return (int) ((toCalendar.getTime().getTime() - fromCalendar.getTime().getTime()) / (1000 * 60 * 60 * 24));
        }


        @Override
        public EMConversation getItem(int position) {
            return conversationList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids shift whenever the list is re-sorted.
            return position;
        }

        @Override
        public int getCount() {
            return conversationList.size();
        }

        class ViewHolder {
            CircleImageView civPhoto;
            TextView tvName;
            TextView tvMsg;
            TextView tvTime;
            TextView tvCount;
        }
    }

    private class ChatUserListApiListener implements ApiCompleteListener<ContactList> {
        @Override
        public void onComplete(String api, ContactList data) {
            // A null or empty reply changes nothing, so rows keep their previous contacts.
            if (data.list != null && data.list.size() > 0) {
                ArrayList<Contact> list=new ArrayList<>();
                for (int i=0;i<data.list.size();i++){
                    list.add(data.list.get(i));
                }
                ContactList cons = new ContactList();
                cons.list=list;
                // New contacts are added to the existing ones, not swapped in for them, so earlier
                // lookups stay available.
                mContactList.addAll(cons);


                mAdapter.setData(conversationList, mContactList);
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onException(String api, Exception e) {
            // Errors are passed to the fragment's own handlers, which defer to BaseFragment.
            HomeConversationsFragment.this.onException(api, e);
        }

        @Override
        public void onApiError(String api, ApiError error) {
            HomeConversationsFragment.this.onApiError(api, error);
        }
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> adapterView, View view, final int itemPosition, long id) {
        final ArrayList<String> clists=new ArrayList<>();
        clists.add(getResources().getString(R.string.ppc_chat_read));
        clists.add(getResources().getString(R.string.ppc_chat_del));
        final OptionCenterDialog optionCenterDialog=new OptionCenterDialog();
        optionCenterDialog.show(getActivity(),clists);
        optionCenterDialog.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position){
                    case 0:
                        // itemPosition is captured from the long press, so the conversation is
                        // read from the adapter at the moment the option is picked.
                        EMConversation conversation = (EMConversation) adapterView.getAdapter().getItem(itemPosition);
                        List<EMMessage> messages=conversation.getAllMessages();
                        if (conversation.getAllMessages()!=null){
                            // Fetches every message by index with the flag set to true, under the
                            // read option of the menu.
                            for (int j = 0; j < messages.size(); j++) {
                                conversation.getMessage(j,true);
                            }
                        }
                        refresh();
                        ((MainActivity) getActivity()).refreshMsgCount();
                        optionCenterDialog.dismiss();
                        break;
                    case 1:
                        conversation = (EMConversation) adapterView.getAdapter().getItem(itemPosition);
                        // The conversation is cleared by its own chat username, so the contact
                        // need not have loaded.
                        EMChatManager.getInstance().clearConversation(conversation.getUserName());
                        // Emptying the cache blanks every row's name and photo until the
                        // loadUserInfos call inside refresh gets its reply.
                        mContactList.clear();

                        refresh();
                        ((MainActivity) getActivity()).refreshMsgCount();
                        optionCenterDialog.dismiss();
                        break;

                }
            }
        });
        // Returning true consumes the long press, so no normal item click follows it.
        return true;
    }
}
