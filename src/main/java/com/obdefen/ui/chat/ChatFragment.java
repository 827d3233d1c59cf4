/*
 * Runs one chat screen on the chat SDK (EMChatManager). It loads a conversation's history, shows
 * it in an EaseChatMessageList, sends text, voice, image, location and file messages, and reacts
 * to SDK events as they arrive. Arguments from newInstance set the peer, the chat type and the
 * user type; the user type picks the partner or the tutor server endpoints. onCreate asks the
 * server how the two accounts relate and stores the answer in the static addCode and maddstr. The
 * top-right menu reads those two fields each time it opens, and RelationApiListener flips them
 * after each successful add or remove. Event listeners are registered in onResume and removed in
 * onStop, while group and room cleanup and the one-second handler ticker end in onDestroy.
 */
package com.obdefen.ui.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMChatRoomChangeListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.EMValueCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatRoom;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.EMLog;
import com.easemob.util.PathUtil;
import com.imnjh.imagepicker.SImagePicker;
import com.longsh.optionframelibrary.OptionCenterDialog;
import com.prirovio.partner.R;
import com.obdefen.api.ApiClient;
import com.obdefen.api.ApiError;
import com.obdefen.api.data.Account;
import com.obdefen.api.utils.AccountManager;
import com.obdefen.api.utils.ApiCompleteListener;
import com.obdefen.data.ApiStatus;
import com.obdefen.data.RelationStatus;
import com.obdefen.data.UserHxInfo;
import com.obdefen.ui.BaseFragment;
import com.obdefen.ui.RootViewManager;
import com.obdefen.ui.easeui.EaseUI;
import com.obdefen.ui.easeui.domain.EaseEmojicon;
import com.obdefen.ui.easeui.domain.EaseUser;
import com.obdefen.ui.easeui.main.EaseBaiduMapActivity;
import com.obdefen.ui.easeui.main.EaseGroupRemoveListener;
import com.obdefen.ui.easeui.utils.EaseCommonUtils;
import com.obdefen.ui.easeui.utils.EaseImageUtils;
import com.obdefen.ui.easeui.widget.EaseAlertDialog;
import com.obdefen.ui.easeui.widget.EaseChatExtendMenu;
import com.obdefen.ui.easeui.widget.EaseChatInputMenu;
import com.obdefen.ui.easeui.widget.EaseChatMessageList;
import com.obdefen.ui.easeui.widget.EaseTitleBar;
import com.obdefen.ui.easeui.widget.EaseVoiceRecorderView;
import com.obdefen.ui.easeui.widget.chatrow.EaseChatRow;
import com.obdefen.ui.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.obdefen.ui.main.MainActivity;
import com.obdefen.ui.main.other.MyTutorActivity;
import com.obdefen.ui.main.up.PartnerInfoActivity;
import com.obdefen.util.PublicUtil;
import com.zaaach.toprightmenu.MenuItem;
import com.zaaach.toprightmenu.TopRightMenu;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Acts as the message list's click handler, the input menu's send and extend-menu handler, the
 * swipe-to-load-older handler, the SDK event listener and the EaseUI profile provider. Every one
 * of these callbacks ends in the send helpers or in a refresh of emvChatMsgList. Chat type 1002 is
 * sent as a group chat and 1003 as a chat room. Type 1001 keeps the SDK's default type and loads
 * history through the non-group DB call.
 */
public class ChatFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, EaseUI.EaseUserProfileProvider
        , EaseCustomChatRowProvider, EaseChatMessageList.MessageListItemClickListener, EaseChatExtendMenu.EaseChatExtendMenuItemClickListener
        , SwipeRefreshLayout.OnRefreshListener, EMEventListener, EaseChatInputMenu.ChatInputMenuListener {
    private static final String TAG = ChatFragment.class.getSimpleName();
    /**
     * Request code for SImagePicker's multi-image result; onActivityResult reads the picked paths
     * from the EXTRA_RESULT_SELECTION string list.
     */
    public static final int REQUEST_CODE_AVATAR = 100;

    /**
     * Prefix for camera capture files; selectPicFromCamera builds names such as
     * PPC_yyyyMMddHHmmss.jpg from it.
     */
    private static final String CHAT_IMG_PREFIX = "PPC_";
    /**
     * The only message type mHandler handles; each one reposts itself one second later until
     * onDestroy removes it.
     */
    private static final int MSG_UPDATE_TIME = 1;
    /**
     * Batch size for history loading: onCreate tops memory up to this many messages, and each
     * pull-to-refresh asks for this many older ones.
     */
    private static final int PAGE_SIZE = 20;
    private static final int REQ_LOCATION = 20;
    private static final int REQ_PHOTO = 11;
    private static final int REQ_CAMERA = 12;
    private static final int REQ_POPCAFE = 21;
    /**
     * Static, so every ChatFragment shares it. 0 shows no relation item; 11 and 21 show an add
     * item; 12 and 22 show a delete item. onClick reads it when the menu opens, and the relation
     * callbacks rewrite it.
     */
    private static int addCode;
    private static int tCode;

    /**
     * Ids handed to the input menu with each extend-menu item; onClick(int, View) switches on them
     * to start the matching action.
     */
    private static final int INPUT_MENU_ITEM_PIC = 1;
    private static final int INPUT_MENU_ITEM_LOC = 2;
    private static final int INPUT_MENU_ITEM_VOI = 3;
    private static final int INPUT_MENU_ITEM_VID = 4;
    private static final int INPUT_MENU_ITEM_CAFE = 5;
    private static final int INPUT_MENU_ITEM_CAR = 6;

    private Toolbar mToolbar;
    private ImageView mChatBack;
    private TextView mChatTitletv;
    private ImageView mChatMenuig;
    private TopRightMenu mTopRightMenu;
    private List<MenuItem> menuItems;
    private View mContentView;
    private RootViewManager mRootManager;
    private ApiClient mApiClient;
    private AccountManager mAccountManager;
    private Account mAccount;
    private String mChatUsername;
    private UserHxInfo mChatUser;
    private int mChatType;
    private int musertype;
    private String id;
    private String url;
    private File mChatCameraFile;
    private ClipboardManager mClipboardManager;
    private EMChatRoomChangeListener chatRoomChangeListener;
    private EMMessage contextMenuMessage;
    private EMConversation mEmConversation;
    private EaseVoiceRecorderView emvVoiceRecorder;
    private EaseChatMessageList emvChatMsgList;
    protected EaseChatInputMenu emvInputMenu;
    private ListView mMsgListView;
    /**
     * Pull-to-refresh paging flags. hasMoreData turns false once a page comes back short or empty,
     * and after that only the no-more-messages toast is shown.
     */
    private boolean hasMoreData = true;
    private boolean isLoading;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private String maddstr;
    private EaseTitleBar titleBar;

    /**
     * mInputMenuNames, mInputMenuImgs and mInputMenuIds are read by the same index, so their order
     * must match. Index 1 pairs the camera label and icon with INPUT_MENU_ITEM_CAR, which onClick
     * routes to selectPicFromCamera. Index 4 pairs the location label with INPUT_MENU_ITEM_LOC.
     */
    private int[] mInputMenuNames = {
            R.string.ppc_chat_eim_picture,
            R.string.ppc_chat_eim_camera,
            R.string.ppc_chat_eim_voice,
            R.string.ppc_chat_eim_video,
            R.string.ppc_chat_eim_location,
            R.string.ppc_chat_eim_cafe};

    private int[] mInputMenuImgs = {
            R.drawable.ppc_chat_eim_picture,
            R.drawable.ppc_chat_eim_camear,
            R.drawable.ppc_chat_eim_voice,
            R.drawable.ppc_chat_eim_video,
            R.drawable.ppc_chat_eim_location,
            R.drawable.ppc_pop_cafe};

    /**
     * Same order as the names and icons above: picture, camera, voice, video, location, cafe.
     */
    private int[] mInputMenuIds = {
            INPUT_MENU_ITEM_PIC,
            INPUT_MENU_ITEM_CAR,
            INPUT_MENU_ITEM_VOI,
            INPUT_MENU_ITEM_VID,
            INPUT_MENU_ITEM_LOC,
            INPUT_MENU_ITEM_CAFE};

    /**
     * Packs all constructor data into the arguments Bundle, so onCreate can read it back after the
     * system recreates the fragment. chatType is read there with a default of 1001 and usertype
     * with a default of 1.
     */
    public static ChatFragment newInstance(UserHxInfo user, int chatType, int usertype, String id, String url) {
        ChatFragment fragment = new ChatFragment();
        Bundle args = new Bundle();
        args.putParcelable("chat_user", user);
        args.putInt("chat_type", chatType);
        args.putInt("user_type", usertype);
        args.putString("url", url);
        args.putString("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Cached here and cleared in onDetach, so it is only set while the fragment is attached.
        mClipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApiClient = ApiClient.getInstance(getActivity());
        mAccountManager = AccountManager.getInstance(getActivity());
        mAccount = mAccountManager.getAccount();
        // When the Parcelable is missing, mChatUsername stays null and only a debug line is
        // logged.
        mChatUser = getArguments().getParcelable("chat_user");
        if (mChatUser != null) {
            mChatUsername = mChatUser.hxUsername;
        } else {
            Log.d(TAG, "examplechat: Cann't retrived chat user name!");
        }

        // Missing arguments fall back to 1001 for the chat type and 1 for the user type; id and
        // url may be null.
        mChatType = getArguments().getInt("chat_type", 1001);
        musertype = getArguments().getInt("user_type", 1);
        id = getArguments().getString("id");
        url = getArguments().getString("url");
        Map<String, String> getParams = new HashMap<>();
        getParams.put("loginId", AccountManager.getInstance(getActivity()).getAccount().id);
        getParams.put("targetId", id);
        // Asks the server how the logged-in account relates to the chat peer. The reply sets the
        // label and code for the first item of the top-right menu. On failure addCode is cleared,
        // so no relation action is offered.
        mApiClient.invoke("app/getRelation.json", getParams, RelationStatus.class, new ApiCompleteListener<RelationStatus>() {
            @Override
            public void onComplete(String api, RelationStatus data) {
                // The reply can arrive after the fragment has left its activity, and getResources
                // needs an attached fragment, so late replies are dropped.
                if (!isAdded()) return;
                // An empty status leaves addCode and maddstr as they were. Because addCode is
                // static, it may still hold a value set by an earlier chat screen.
                if (!TextUtils.isEmpty(data.status)) {
                    // Status table, as traced through the cases. For user type 1, statuses 0, 2, 3
                    // and 6 give add-partner (11) and statuses 1, 4, 5 and 7 give delete-partner
                    // (12). For user type 2, statuses 0, 1, 3 and 5 give add-tutor (21) and
                    // statuses 2, 4, 6 and 7 give delete-tutor (22). Any other status or user type
                    // changes nothing.
                    switch (Integer.parseInt(data.status)) {
                        case 0:
                            if (musertype == 1) {
                                if (isAdded()) {
                                    maddstr = getResources().getString(R.string.ppc_add_partner);
                                    addCode = 11;
                                }
                            } else if (musertype == 2) {
                                maddstr = getResources().getString(R.string.ppc_add_tutor);
                                addCode = 21;
                            }
                            break;
                        case 1:
                            if (musertype == 1) {
                                maddstr = getResources().getString(R.string.ppc_del_partner);
                                addCode = 12;
                            } else if (musertype == 2) {
                                maddstr = getResources().getString(R.string.ppc_add_tutor);
                                addCode = 21;
                            }
                            break;
                        case 2:
                            if (musertype == 1) {
                                maddstr = getResources().getString(R.string.ppc_add_partner);
                                addCode = 11;
                            } else if (musertype == 2) {
                                maddstr = getResources().getString(R.string.ppc_del_tutor);
                                addCode = 22;
                            }
                            break;
                        case 3:
                            if (musertype == 1) {
                                maddstr = getResources().getString(R.string.ppc_add_partner);
                                addCode = 11;
                            } else if (musertype == 2) {
                                maddstr = getResources().getString(R.string.ppc_add_tutor);
                                addCode = 21;
                            }
                            break;
                        case 4:
                            if (musertype == 1) {
                                maddstr = getResources().getString(R.string.ppc_del_partner);
                                addCode = 12;
                            } else if (musertype == 2) {
                                maddstr = getResources().getString(R.string.ppc_del_tutor);
                                addCode = 22;
                            }
                            break;
                        case 5:
                            if (musertype == 1) {
                                maddstr = getResources().getString(R.string.ppc_del_partner);
                                addCode = 12;
                            } else if (musertype == 2) {
                                maddstr = getResources().getString(R.string.ppc_add_tutor);
                                addCode = 21;
                            }
                            break;
                        case 6:
                            if (musertype == 1) {
                                maddstr = getResources().getString(R.string.ppc_add_partner);
                                addCode = 11;
                            } else if (musertype == 2) {
                                maddstr = getResources().getString(R.string.ppc_del_tutor);
                                addCode = 22;
                            }
                            break;
                        case 7:
                            if (musertype == 1) {
                                maddstr = getResources().getString(R.string.ppc_del_partner);
                                addCode = 12;
                            } else if (musertype == 2) {
                                maddstr = getResources().getString(R.string.ppc_del_tutor);
                                addCode = 22;
                            }
                            break;
                    }
                }
            }

            @Override
            public void onException(String api, Exception e) {
                addCode = 0;
            }

            @Override
            public void onApiError(String api, ApiError error) {
                addCode = 0;
            }
        });
        // Lets EaseUI resolve nicknames and avatars through getUser for the rows of this chat.
        EaseUI.getInstance().setUserProfileProvider(this);
        // Chat rooms skip the local preload; their messages come after onChatRoomViewCreation
        // joins the room.
        if (mChatType != 1003) {
            mEmConversation = EMChatManager.getInstance().getConversation(mChatUser.hxUsername);
            // Opening the screen counts as reading, so unread counts for this peer drop to zero.
            mEmConversation.markAllMessagesAsRead();
            final List<EMMessage> msgs = mEmConversation.getAllMessages();
            int msgCount = msgs != null ? msgs.size() : 0;
            // Loads only when the DB holds more than memory and memory holds less than one page.
            // Example: 5 messages in memory and 50 in the conversation load 15 older ones, making
            // 20. With 25 in memory, nothing is loaded.
            if (msgCount < mEmConversation.getAllMsgCount() && msgCount < PAGE_SIZE) {
                String msgId = null;
                // The oldest message in memory is the anchor for loading older ones. With an empty
                // list the anchor stays null.
                if (msgs != null && msgs.size() > 0) {
                    msgId = msgs.get(0).getMsgId();
                }
                if (mChatType == 1001) {
                    mEmConversation.loadMoreMsgFromDB(msgId, PAGE_SIZE - msgCount);
                } else {
                    mEmConversation.loadMoreGroupMsgFromDB(msgId, PAGE_SIZE - msgCount);
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // RootViewManager wraps the layout; its root view is what gets returned, and
        // onChatRoomViewCreation later sets its title.
        mRootManager = RootViewManager.getRootViewManager(getActivity(), inflater, container);
        mContentView = mRootManager.setContentView(R.layout.fragment_chat);

        // 设置标题栏
        mToolbar = (Toolbar) mContentView.findViewById(R.id.chat_fragment_toolbar);
        mToolbar.setTitle("");
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        // 获得标题栏
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        // 显示返回图标
        actionBar.setDisplayHomeAsUpEnabled(true);
        // 找到标题
        mChatMenuig = (ImageView) mContentView.findViewById(R.id.chatmenuig);
        mChatTitletv = (TextView) mContentView.findViewById(R.id.chatmenutv);
        mChatTitletv.setText(mChatUser.nickname);
        mChatMenuig.setOnClickListener(this);
        // User type 0 hides the top-right menu, so no relation or blacklist action can be started.
        if (musertype == 0) {
            mChatMenuig.setVisibility(View.GONE);
        }

        emvChatMsgList = (EaseChatMessageList) mContentView.findViewById(R.id.eu_cml_chat);
        emvVoiceRecorder = (EaseVoiceRecorderView) mContentView.findViewById(R.id.eu_vr_chat);
        emvInputMenu = (EaseChatInputMenu) mContentView.findViewById(R.id.eu_im_chat);

        mMsgListView = emvChatMsgList.getListView();
        mSwipeRefreshLayout = emvChatMsgList.getSwipeRefreshLayout();
        // Binds the list to the peer's hx username and chat type; url is passed through to the
        // list as given.
        emvChatMsgList.init(mChatUser.hxUsername, mChatType, null, url);
        emvChatMsgList.setItemClickListener(this);
        // Group and room chats show sender nicknames on each row, because more than one sender can
        // appear.
        if (mChatType != 1001) emvChatMsgList.setShowUserNick(true);
        // Each extend-menu item must be registered before init builds the menu.
        for (int i = 0; i < mInputMenuNames.length; i++) {
            emvInputMenu.registerExtendMenuItem(mInputMenuNames[i], mInputMenuImgs[i], mInputMenuIds[i], this);
        }
        emvInputMenu.init();
        emvInputMenu.setChatInputMenuListener(this);
        // Any touch on the message list goes to onTouch, which closes the keyboard and the extend
        // panel.
        mMsgListView.setOnTouchListener(this);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.holo_blue_bright, R.color.holo_green_light,
                R.color.holo_orange_light, R.color.holo_red_light);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Starts the once-per-second ticker that mHandler keeps reposting.
        mHandler.sendEmptyMessage(MSG_UPDATE_TIME);
        return mRootManager.getRootView();
    }

    /**
     * Runs after the activity exists. Group chats begin listening for removal and destruction
     * here; chat rooms start the join, which needs getActivity for its progress dialog.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        switch (mChatType) {
            case 1001:
                break;
            case 1002:
                EMGroupManager.getInstance().addGroupChangeListener(mEMGroupListener);
                break;
            case 1003:
                onChatRoomViewCreation();
                break;
            default:
                break;
        }
    }

    /**
     * Refreshes the list to pick up messages that arrived while paused. It then subscribes to new,
     * offline, delivery-ack and read-ack events, which onStop undoes. The room listener exists
     * only after a successful join, so it is re-added here only when already built.
     */
    @Override
    public void onResume() {
        super.onResume();
        emvChatMsgList.refresh();
        EaseUI.getInstance().pushActivity(getActivity());
        EMNotifierEvent.Event[] events = {
                EMNotifierEvent.Event.EventNewMessage,
                EMNotifierEvent.Event.EventOfflineMessage,
                EMNotifierEvent.Event.EventDeliveryAck,
                EMNotifierEvent.Event.EventReadAck,
        };
        EMChatManager.getInstance().registerEventListener(ChatFragment.this, events);
        if (chatRoomChangeListener != null) {
            EMChatManager.getInstance().addChatRoomChangeListener(chatRoomChangeListener);
        }
    }

    /**
     * The screen closes only when the input menu's onBackPressed returns true. Otherwise the press
     * is reported as consumed and the screen stays, as when the input menu handles the press
     * itself.
     */
    @Override
    public boolean onBackPressed() {
        boolean consumed = true;
        if (emvInputMenu.onBackPressed()) {
            if (mChatType == 3) {
                EMChatManager.getInstance().leaveChatRoom(mChatUser.hxUsername);
            }
            finish();
            consumed = super.onBackPressed();
        }
        return consumed;
    }

    /**
     * Mirrors onResume: without unregistering, the SDK would keep delivering events to a stopped
     * fragment.
     */
    @Override
    public void onStop() {
        super.onStop();
        EMChatManager.getInstance().unregisterEventListener(this);
        if (chatRoomChangeListener != null) {
            EMChatManager.getInstance().removeChatRoomChangeListener(chatRoomChangeListener);
        }
        EaseUI.getInstance().popActivity(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the avatar case returns early on null data. The location branch reads extras from
        // data without checking it first.
        switch (requestCode) {
            case REQ_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        Uri selectedImage = data.getData();
                        if (selectedImage != null) {
                            sendPicByUri(selectedImage);
                        }
                    }
                }
                break;
            case REQ_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    // mChatCameraFile is set by selectPicFromCamera before the camera starts. A
                    // missing or absent file means nothing was captured, so nothing is sent.
                    if (mChatCameraFile != null && mChatCameraFile.exists()) sendImageMessage(mChatCameraFile.getAbsolutePath());
                }
                break;
            case REQ_LOCATION:
                if (resultCode == Activity.RESULT_OK) {
                    // Missing coordinates read as 0. A location is sent only when the address
                    // extra is non-empty; otherwise a toast is shown.
                    double latitude = data.getDoubleExtra("latitude", 0);
                    double longitude = data.getDoubleExtra("longitude", 0);
                    String locationAddress = data.getStringExtra("address");
                    if (locationAddress != null && !locationAddress.equals("")) {
                        sendLocationMessage(latitude, longitude, locationAddress);
                    } else {
                        Toast.makeText(getActivity(), R.string.unable_to_get_loaction, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case REQUEST_CODE_AVATAR:
                if (data == null) {
                    break;
                }
                ArrayList<String> pathList = data.getStringArrayListExtra("EXTRA_RESULT_SELECTION");
                if (pathList == null) {
                    break;
                }
                // Sends the first picked image at once and each further one a second later, so
                // sending nine images takes about eight seconds.
                for (int i = 0; i < pathList.size(); i++) {
                    final String path = pathList.get(i);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendImageMessage(path);
                        }
                    }, i * 1000L);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The menu is rebuilt on every tap from the current addCode and maddstr, so the label follows
     * the latest server reply or successful relation call. The blacklist item is always appended
     * last.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chatmenuig:
                mTopRightMenu = new TopRightMenu(getActivity());
                menuItems = new ArrayList<>();
                // 11 and 21 both use the add icon and 12 and 22 the delete icon; the text comes
                // from maddstr, set alongside addCode.
                switch (addCode) {
                    case 11:
                        menuItems.add(new MenuItem(R.drawable.ppc_chat_add, maddstr));
                        break;
                    case 12:
                        menuItems.add(new MenuItem(R.drawable.ppc_chat_del, maddstr));
                        break;
                    case 21:
                        menuItems.add(new MenuItem(R.drawable.ppc_chat_add, maddstr));
                        break;
                    case 22:
                        menuItems.add(new MenuItem(R.drawable.ppc_chat_del, maddstr));
                        break;
                }
                menuItems.add(new MenuItem(R.drawable.ppc_chat_black, getString(R.string.ppc_add_blacklist)));

                mTopRightMenu
                        .setHeight(360)
                        .showIcon(true)
                        .dimBackground(true)
                        .needAnimationStyle(true)
                        .setAnimationStyle(R.style.TRM_ANIM_STYLE)
                        .addMenuList(menuItems)
                        .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                            @Override
                            public void onMenuItemClick(int position) {
                                // The chosen position is dispatched by user type. Type 1 calls the
                                // partner endpoints and type 2 the tutor endpoints. Position 0
                                // acts on addCode and position 1 adds the peer to the server
                                // blacklist, with every reply going to a new RelationApiListener.
                                if (musertype == 1) {
                                    switch (position) {
                                        case 0:
                                            switch (addCode) {
                                                case 11:
                                                    Map<String, String> params = new HashMap<>();
                                                    params.put("reqid", id);
                                                    params.put("loginId", AccountManager.getInstance(getActivity()).getAccount().id);
                                                    mApiClient.invoke("app/partner/add.json", params, ApiStatus.class, new RelationApiListener());
                                                    break;
                                                case 12:
                                                    Map<String, String> deleteParams = new HashMap<>();
                                                    deleteParams.put("loginId", AccountManager.getInstance(getActivity()).getAccount().id);
                                                    deleteParams.put("id", id);
                                                    mApiClient.invoke("app/upartner/delete.json", deleteParams, ApiStatus.class, new RelationApiListener());
                                                    break;
                                            }
                                            break;
                                        case 1:
                                            Map<String, String> params = new HashMap<>();
                                            params.put("targetId", id);
                                            params.put("loginId", AccountManager.getInstance(getActivity()).getAccount().id);
                                            mApiClient.invoke("app/illegalMemembers/add.json", params, ApiStatus.class, new RelationApiListener());
                                            break;
                                    }
                                } else if (musertype == 2) {
                                    switch (position) {
                                        case 0:
                                            switch (addCode) {
                                                case 21:
                                                    Map<String, String> params = new HashMap<>();
                                                    params.put("loginId", AccountManager.getInstance(getActivity()).getAccount().id);
                                                    params.put("reqid", id);
                                                    mApiClient.invoke("app/tutor/add.json", params, ApiStatus.class, new RelationApiListener());
                                                    break;
                                                case 22:
                                                    Map<String, String> removeParams = new HashMap<>();
                                                    removeParams.put("loginId", AccountManager.getInstance(getActivity()).getAccount().id);
                                                    removeParams.put("targetId", id);
                                                    mApiClient.invoke("app/ututor/remove.json", removeParams, ApiStatus.class, new RelationApiListener());
                                                    break;
                                            }
                                            break;
                                        case 1:
                                            Map<String, String> params = new HashMap<>();
                                            params.put("targetId", id);
                                            params.put("loginId", AccountManager.getInstance(getActivity()).getAccount().id);
                                            mApiClient.invoke("app/illegalMemembers/add.json", params, ApiStatus.class, new RelationApiListener());
                                            break;
                                    }
                                }
                            }
                        })
                        .showAsDropDown(mChatMenuig);
                break;
        }
    }

    /**
     * Returns false so the list still scrolls and handles clicks after the keyboard and extend
     * panel are closed.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        hideSoftKeyboard();
        emvInputMenu.hideExtendMenuContainer();
        return false;
    }

    /**
     * Only two users are known here: the chat peer, taken from mChatUser, and the logged-in
     * account, taken from mAccount. Any other username gets null.
     */
    @Override
    public EaseUser getUser(String username) {
        EaseUser user = new EaseUser(username);
        if (username.equals(mChatUsername)) {
            user.setNick(mChatUser.nickname);
            user.setAvatar(mChatUser.facefile);
        } else if (username.equals(mAccount.hxUsername)) {
            user.setNick(mAccount.nickname);
            user.setAvatar(mAccount.faceFile);
        } else {
            user = null;
        }
        return user;
    }

    /**
     * No custom row types exist: no view, type 0 and a count of 0, so the list uses only its
     * built-in rows.
     */
    @Override
    public EaseChatRow getCustomChatRow(EMMessage message, int position, BaseAdapter adapter) {
        return null;
    }

    @Override
    public int getCustomChatRowType(EMMessage message) {
        return 0;
    }

    @Override
    public int getCustomChatRowTypeCount() {
        return 0;
    }

    /**
     * Only taps on the peer's own avatar open PartnerInfoActivity, with the peer id and type "1".
     * The one fixed username compared here never opens a profile.
     */
    @Override
    public void onUserAvatarClick(String username) {
        if (mChatUsername.equals(username)) {
            if (!mChatUsername.equals("c4ca4238a0b923820dcc509a6f75849b")) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), PartnerInfoActivity.class);
                intent.putExtra("partnerId", mChatUser.id);
                intent.putExtra("type", "1");
                startActivity(intent);
            }
        }
    }

    /**
     * A message whose int attribute "type" is 1 is reported as handled; any other value, including
     * a missing one read as -1, returns false.
     */
    @Override
    public boolean onBubbleClick(EMMessage message) {
        int type = message.getIntAttribute("type", -1);
        switch (type) {
            case 1:
                return handleSystemMsg(message);
            default:
                return false;
        }
    }

    /**
     * The pressed message is kept in contextMenuMessage, which the delete actions use. Text
     * messages offer copy and delete; every other type offers delete only, which removes the
     * message from the local conversation and then refreshes the list.
     */
    @Override
    public void onBubbleLongClick(final EMMessage message) {
        contextMenuMessage = message;
        switch (message.getType()) {
            case TXT:
                final ArrayList<String> copyDeleteItems = new ArrayList();
                copyDeleteItems.add(getResources().getString(R.string.ppc_alert_copy));
                copyDeleteItems.add(getResources().getString(R.string.ppc_chat_del));
                OptionCenterDialog optionCenterDialog = new OptionCenterDialog();
                optionCenterDialog.show(getActivity(), copyDeleteItems);
                // An effectively final alias, so the anonymous click listener can dismiss the
                // dialog.
                OptionCenterDialog finalOptionCenterDialog = optionCenterDialog;
                optionCenterDialog.setItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0:
                                TextMessageBody msg = (TextMessageBody) message.getBody();
                                PublicUtil.copy(msg.getMessage(), getActivity());
                                finalOptionCenterDialog.dismiss();
                                break;
                            case 1:
                                mEmConversation.removeMessage(contextMenuMessage.getMsgId());
                                emvChatMsgList.refresh();
                                finalOptionCenterDialog.dismiss();
                                break;
                        }
                    }
                });
                break;
            default:
                final ArrayList<String> deleteItems = new ArrayList();
                deleteItems.add(getResources().getString(R.string.ppc_chat_del));
                OptionCenterDialog deleteDialog = new OptionCenterDialog();
                deleteDialog.show(getActivity(), deleteItems);
                deleteDialog.setItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0:
                                mEmConversation.removeMessage(contextMenuMessage.getMsgId());
                                emvChatMsgList.refresh();
                                deleteDialog.dismiss();
                                break;
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void onResendClick(EMMessage message) {
        resendMessage(message);
    }

    /**
     * Handles the extend-menu items registered in onCreateView. The picture item opens
     * SImagePicker for up to nine images, and its result comes back under REQUEST_CODE_AVATAR.
     */
    @Override
    public void onClick(int itemId, View view) {
        switch (itemId) {
            case INPUT_MENU_ITEM_PIC:
                SImagePicker
                        .from(getActivity())
                        .pickMode(1)
                        .maxCount(9)
                        .cropFilePath(Environment.getExternalStorageDirectory() + "/crop_" + System.currentTimeMillis() + ".png")
                        .forResult(REQUEST_CODE_AVATAR);
                break;
            case INPUT_MENU_ITEM_LOC:
                // Started on the activity with REQ_LOCATION; the address and coordinates come back
                // as intent extras.
                getActivity().startActivityForResult(new Intent(getActivity(), EaseBaiduMapActivity.class), REQ_LOCATION);
                break;
            case INPUT_MENU_ITEM_CAR:
                selectPicFromCamera();
                break;
            case INPUT_MENU_ITEM_VID:
                startVideoCall();
                break;
            case INPUT_MENU_ITEM_VOI:
                startVoiceCall();
                break;
            case INPUT_MENU_ITEM_CAFE:
                // The cafe item sends a location message at fixed coordinates, labelled with a
                // string resource. An empty resource string shows the same toast as a failed
                // location pick.
                double latitude = 39.997597;
                double longitude = 116.343656;
                String locationAddress = getString(R.string.ppc_pop_cafe_title);
                if (locationAddress != null && !locationAddress.equals("")) {
                    sendLocationMessage(latitude, longitude, locationAddress);
                } else {
                    Toast.makeText(getActivity(), R.string.unable_to_get_loaction, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onSendMessage(String content) {
        sendTextMessage(content);
    }

    @Override
    public void onBigExpressionClicked(EaseEmojicon emojicon) {
        sendBigExpressionMessage(emojicon.getName(), emojicon.getIdentityCode());
    }

    /**
     * The recorder view owns press-and-hold recording; when a recording completes, its callback
     * hands the file and duration to sendVoiceMessage.
     */
    @Override
    public boolean onPressToSpeakBtnTouch(View v, MotionEvent event) {
        return emvVoiceRecorder.onPressToSpeakBtnTouch(v, event, new EaseVoiceRecorderView.EaseVoiceRecorderCallback() {
            @Override
            public void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength) {
                sendVoiceMessage(voiceFilePath, voiceTimeLength);
            }
        });
    }

    /**
     * Waits 500 ms before loading, then loads only when the list is scrolled to its top, no load
     * is running and older messages may remain. The spinner is always stopped at the end,
     * including after a failed load.
     */
    @Override
    public void onRefresh() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mMsgListView.getFirstVisiblePosition() == 0 && !isLoading && hasMoreData) {
                    List<EMMessage> msgs = null;
                    try {
                        // 获取sdk中更多消息
                        String msgId = emvChatMsgList.getItem(0).getMsgId();
                        if (mChatType == 1001) {
                            msgs = mEmConversation.loadMoreMsgFromDB(msgId, PAGE_SIZE);
                        } else {
                            msgs = mEmConversation.loadMoreGroupMsgFromDB(msgId, PAGE_SIZE);
                        }
                    } catch (Exception e1) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        return;
                    }
                    // Example: a full page of 20 keeps hasMoreData true; 7 messages set it false,
                    // so the next pull only shows the no-more-messages toast.
                    // refreshSeekTo(msgs.size() - 1) keeps the newest of the loaded rows in view.
                    if (msgs.size() > 0) {
                        // 刷新ui
                        emvChatMsgList.refreshSeekTo(msgs.size() - 1);
                        if (msgs.size() != PAGE_SIZE) {
                            hasMoreData = false;
                        }
                    } else {
                        hasMoreData = false;
                    }
                    isLoading = false;
                } else {
                    Toasty.info(getActivity(), getString(R.string.no_more_messages), Toast.LENGTH_SHORT, true).show();
                }
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }, 500);
    }

    /**
     * Runs for the four events registered in onResume. Delivery and read acks and offline messages
     * only redraw the list; new messages also pick the sound or the notification.
     */
    @Override
    public void onEvent(EMNotifierEvent event) {
        switch (event.getEvent()) {
            case EventNewMessage:
                EMMessage message = (EMMessage) event.getData();
                String username;
                // Group and room messages are filed under the group or room id in getTo, and
                // single-chat messages under the sender in getFrom. That key is compared with this
                // screen's conversation.
                switch (message.getChatType()) {
                    case GroupChat:
                    case ChatRoom:
                        username = message.getTo();
                        break;
                    case Chat:
                    default:
                        username = message.getFrom();
                        break;
                }
                // A message for the open conversation is shown at once, with vibration and tone. A
                // message for any other conversation goes to the notifier.
                if (username.equals(mChatUsername)) {
                    emvChatMsgList.refreshSelectLast();
                    EaseUI.getInstance().getNotifier().viberateAndPlayTone(message);
                } else {
                    EaseUI.getInstance().getNotifier().onNewMsg(message);
                }
                break;
            case EventDeliveryAck:
            case EventReadAck:
                emvChatMsgList.refresh();
                break;
            case EventOfflineMessage:
                emvChatMsgList.refresh();
                break;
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

    /**
     * Handles the replies of the four relation endpoints and the blacklist endpoint, keyed by the
     * API path string. On status 1, each add or remove sets addCode and maddstr to the opposite
     * action, so the next menu shows it. For example, a successful partner add sets 12 and the
     * delete-partner text.
     */
    private class RelationApiListener implements ApiCompleteListener<ApiStatus> {

        @Override
        public void onComplete(String api, ApiStatus data) {
            switch (api) {
                case "app/partner/add.json":
                    if (data.status == 1) {
                        maddstr = getString(R.string.ppc_del_partner);
                        addCode = 12;
                        Toasty.success(getActivity(), getString(R.string.ppc_toast_add_partner), Toast.LENGTH_SHORT, true).show();
                    } else {
                        Toasty.error(getActivity(), getString(R.string.ppc_toast_add_partner_f), Toast.LENGTH_SHORT, true).show();
                    }
                    break;
                case "app/tutor/add.json":
                    if (data.status == 1) {
                        maddstr = getString(R.string.ppc_del_tutor);
                        addCode = 22;
                        Toasty.success(getActivity(), getString(R.string.ppc_toast_add_tutor), Toast.LENGTH_SHORT, true).show();
                    } else {
                        Toasty.error(getActivity(), getString(R.string.ppc_toast_add_tutor_f), Toast.LENGTH_SHORT, true).show();
                    }
                    break;
                case "app/upartner/delete.json":
                    if (data.status == 1) {
                        maddstr = getString(R.string.ppc_add_partner);
                        addCode = 11;
                        Toasty.success(getActivity(), getString(R.string.ppc_toast_del_partner), Toast.LENGTH_SHORT, true).show();
                    } else {
                        Toasty.error(getActivity(), getString(R.string.ppc_toast_del_partner_f), Toast.LENGTH_SHORT, true).show();
                    }
                    break;
                // Removing a tutor also opens MyTutorActivity and closes this screen, so the chat
                // with the removed tutor is left.
                case "app/ututor/remove.json":
                    if (data.status == 1) {
                        maddstr = getString(R.string.ppc_add_tutor);
                        addCode = 21;
                        Toasty.success(getActivity(), getString(R.string.ppc_toast_del_tutor), Toast.LENGTH_SHORT, true).show();
                        startActivity(new Intent(getActivity(), MyTutorActivity.class));
                        finish();
                    } else {
                        Toasty.error(getActivity(), getString(R.string.ppc_toast_del_tutor_f), Toast.LENGTH_SHORT, true).show();
                    }
                    break;
                // After the server accepts the blacklist entry, the peer is also added to the SDK
                // blacklist, and the app returns to MainActivity. A failure of the SDK call is
                // only printed; the screen still closes.
                case "app/illegalMemembers/add.json":
                    if (data.status == 1) {
                        Toasty.success(getActivity(), getString(R.string.ppc_toast_add_blacklist_success), Toast.LENGTH_SHORT, true).show();
                        try {
                            EMContactManager.getInstance().addUserToBlackList(mChatUsername, true);
                        } catch (EaseMobException e) {
                            e.printStackTrace();
                        }
                        startActivity(new Intent(getActivity(), MainActivity.class));
                        finish();
                    } else {
                        Toasty.error(getActivity(), getString(R.string.ppc_toast_add_blacklist_fail), Toast.LENGTH_SHORT, true).show();
                    }
                    break;
            }
        }

        /**
         * Exceptions and API errors from relation calls show nothing, and addCode keeps its
         * current value.
         */
        @Override
        public void onException(String api, Exception e) {

        }

        @Override
        public void onApiError(String api, ApiError error) {

        }
    }

    /**
     * Reposts MSG_UPDATE_TIME every 1000 ms. The zone id is built as "GMT" plus the peer's
     * timezone field, so "+8" gives "GMT+8"; an id Java cannot parse resolves to GMT.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_TIME:
                    convertTime(TimeZone.getTimeZone("GMT" + mChatUser.timezone));
                    mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, 1000);
                    break;
            }
        }
    };

    /**
     * Formats the current time as HH:mm in the given zone, falling back to the device zone when it
     * is null.
     */
    private String convertTime(TimeZone timeZone) {
        if (timeZone == null) timeZone = TimeZone.getDefault();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        sdf.setTimeZone(timeZone);
        String time = sdf.format(new java.util.Date());
        return time;
    }

    /**
     * Same test as onBubbleClick: true only when the int attribute "type" is 1.
     */
    private boolean handleSystemMsg(EMMessage message) {
        boolean result = false;
        int type = message.getIntAttribute("type", -1);
        switch (type) {
            case 1:
                result = true;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * Group events are moved onto the UI thread before showing a toast or finishing. They act only
     * when the affected group id matches this screen's conversation. Registered in
     * onActivityCreated and removed in onDestroy, both for chat type 1002 only.
     */
    private EaseGroupRemoveListener mEMGroupListener = new EaseGroupRemoveListener() {
        @Override
        public void onUserRemoved(String groupId, String groupName) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mChatUsername.equals(groupId)) {
                        Toasty.warning(getActivity(), getString(R.string.you_are_group), Toast.LENGTH_SHORT, true).show();
                        finish();
                    }
                }
            });
        }

        @Override
        public void onGroupDestroy(String groupId, String groupName) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mChatUsername.equals(groupId)) {
                        Toasty.warning(getActivity(), getString(R.string.the_current_group), Toast.LENGTH_SHORT, true).show();
                        finish();
                    }
                }
            });
        }
    };

    /**
     * For group chats, only looks the group up locally and warns when the SDK does not know it.
     */
    private void toGroupDetail() {
        if (mChatType == 1002) {
            EMGroup group = EMGroupManager.getInstance().getGroup(mChatUsername);
            if (group == null) {
                Toasty.warning(getActivity(), getString(R.string.gorup_not_found), Toast.LENGTH_SHORT, true).show();
                return;
            }
        }
    }

    /**
     * Asks for confirmation first, and only a confirmed answer clears the local conversation and
     * refreshes the list.
     */
    private void emptyHistory() {
        String msg = getResources().getString(R.string.Whether_to_empty_all_chats);
        new EaseAlertDialog(getActivity(), null, msg, null, new EaseAlertDialog.AlertDialogUser() {
            @Override
            public void onResult(boolean confirmed, Bundle bundle) {
                if (confirmed) {
                    EMChatManager.getInstance().clearConversation(mChatUsername);
                    emvChatMsgList.refresh();
                }
            }
        }, true).show();
    }

    /**
     * Resolves content URIs through the MediaStore DATA column and file URIs through their path;
     * other schemes leave the path null. Missing files get a toast, and so do files over 10 * 1024
     * * 1024 = 10,485,760 bytes; only the rest are sent.
     */
    protected void sendFileByUri(Uri uri) {
        String filePath = null;
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            try {
                Cursor cursor = getActivity().getContentResolver().query(uri, filePathColumn, null, null, null);
                try {
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    if (cursor.moveToFirst()) {
                        filePath = cursor.getString(column_index);
                    }
                } finally {
                    // Closes the cursor even when the column lookup throws. A null cursor goes to
                    // the outer catch, which leaves filePath null.
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            filePath = uri.getPath();
        }
        File file = filePath != null ? new File(filePath) : null;
        if (file == null || !file.exists()) {
            Toast.makeText(getActivity(), R.string.File_does_not_exist, Toast.LENGTH_SHORT).show();
            return;
        }
        if (file.length() > 10 * 1024 * 1024) {
            Toast.makeText(getActivity(), R.string.The_file_is_not_greater_than_10_m, Toast.LENGTH_SHORT).show();
            return;
        }
        sendFileMessage(filePath);
    }

    /**
     * Below API 19 any image content picker is used; from API 19 the gallery is picked from
     * directly. The result returns under REQ_PHOTO.
     */
    private void selectPicFromPhotos() {
        Intent intent;
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        getActivity().startActivityForResult(intent, REQ_PHOTO);
    }

    /**
     * Needs external storage. The capture target is kept in mChatCameraFile, so the REQ_CAMERA
     * result can send it. Parent folders are created first so the camera app can write the file.
     */
    private void selectPicFromCamera() {
        if (!EaseCommonUtils.isExitsSdcard()) {
            Toasty.warning(getActivity(), getString(R.string.sd_card_does_not_exist), Toast.LENGTH_SHORT, true).show();
            return;
        }
        File dir = PathUtil.getInstance().getImagePath();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        String name = CHAT_IMG_PREFIX + sdf.format(new java.util.Date()) + ".jpg";
        mChatCameraFile = new File(dir, name);
        mChatCameraFile.getParentFile().mkdirs();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mChatCameraFile));
        getActivity().startActivityForResult(intent, REQ_CAMERA);
    }

    /**
     * Prefers the MediaStore path, and treats an empty path or the literal text "null" as not
     * found. With no cursor it falls back to the URI's own path and sends only if that file
     * exists.
     */
    private void sendPicByUri(Uri selectedImage) {
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();
            if (TextUtils.isEmpty(picturePath) || picturePath.equals("null")) {
                Toast toast = Toast.makeText(getActivity(), R.string.cant_find_pictures, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            sendImageMessage(picturePath);
        } else {
            File file = new File(selectedImage.getPath());
            if (!file.exists()) {
                Toast toast = Toast.makeText(getActivity(), R.string.cant_find_pictures, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            sendImageMessage(file.getAbsolutePath());
        }
    }

    /**
     * Each send helper builds one SDK message for mChatUsername and passes it to sendMessage,
     * which applies the chat type.
     */
    private void sendTextMessage(String content) {
        EMMessage message = EMMessage.createTxtSendMessage(content, mChatUsername);
        sendMessage(message);
    }

    protected void sendBigExpressionMessage(String name, String identityCode) {
        EMMessage message = EaseCommonUtils.createExpressionMessage(mChatUsername, name, identityCode);
        sendMessage(message);
    }

    private void sendVoiceMessage(String filePath, int length) {
        EMMessage message = EMMessage.createVoiceSendMessage(filePath, length, mChatUsername);
        sendMessage(message);
    }

    private void sendImageMessage(String imagePath) {
        EMMessage message = EMMessage.createImageSendMessage(imagePath, false, mChatUsername);
        sendMessage(message);
    }

    private void sendLocationMessage(double latitude, double longitude, String locationAddress) {
        EMMessage message = EMMessage.createLocationSendMessage(latitude, longitude, locationAddress, mChatUsername);
        sendMessage(message);
    }

    private void sendVideoMessage(String videoPath, String thumbPath, int videoLength) {
        EMMessage message = EMMessage.createVideoSendMessage(videoPath, thumbPath, videoLength, mChatUsername);
        sendMessage(message);
    }

    private void sendFileMessage(String filePath) {
        EMMessage message = EMMessage.createFileSendMessage(filePath, mChatUsername);
        sendMessage(message);
    }

    /**
     * The chat type must be set before sending, or group and room messages would be sent as single
     * chat. No send callback is passed, and refreshSelectLast scrolls to the new message.
     */
    private void sendMessage(EMMessage message) {
        if (mChatType == 1002) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        } else if (mChatType == 1003) {
            message.setChatType(EMMessage.ChatType.ChatRoom);
        }
        EMChatManager.getInstance().sendMessage(message, null);
        emvChatMsgList.refreshSelectLast();
    }

    /**
     * Setting the status back to CREATE lets the SDK send the failed message again; the list is
     * refreshed in place without scrolling.
     */
    private void resendMessage(EMMessage message) {
        message.status = EMMessage.Status.CREATE;
        EMChatManager.getInstance().sendMessage(message, null);
        emvChatMsgList.refresh();
    }

    /**
     * Calls need a live SDK connection; without one only a warning is shown. On success the extend
     * panel is closed behind the call screen.
     */
    private void startVoiceCall() {
        if (!EMChatManager.getInstance().isConnected()) {
            Toasty.warning(getActivity(), getString(R.string.not_connect_to_server), Toast.LENGTH_SHORT, true).show();
        } else {
            VoiceCallActivity.showCallOut(getActivity(), mChatUser);
            emvInputMenu.hideExtendMenuContainer();
        }
    }

    private void startVideoCall() {
        if (!EMChatManager.getInstance().isConnected()) {
            Toasty.warning(getActivity(), getString(R.string.not_connect_to_server), Toast.LENGTH_SHORT, true).show();
        } else {
            VideoCallActivity.showCallOut(getActivity(), mChatUser);
            emvInputMenu.hideExtendMenuContainer();
        }
    }

    /**
     * Only text and image messages are forwarded. An image whose local file is gone is sent from
     * its thumbnail path, and a null local path sends nothing. A chat-room source is left
     * afterwards.
     */
    protected void forwardMessage(String forward_msg_id) {
        final EMMessage forward_msg = EMChatManager.getInstance().getMessage(forward_msg_id);
        EMMessage.Type type = forward_msg.getType();
        switch (type) {
            case TXT:
                String content = ((TextMessageBody) forward_msg.getBody()).getMessage();
                sendTextMessage(content);
                break;
            case IMAGE:
                String filePath = ((ImageMessageBody) forward_msg.getBody()).getLocalUrl();
                if (filePath != null) {
                    File file = new File(filePath);
                    if (!file.exists()) {
                        filePath = EaseImageUtils.getThumbnailImagePath(filePath);
                    }
                    sendImageMessage(filePath);
                }
                break;
            default:
                break;
        }
        if (forward_msg.getChatType() == EMMessage.ChatType.ChatRoom) {
            EMChatManager.getInstance().leaveChatRoom(forward_msg.getTo());
        }
    }

    /**
     * Undoes onActivityCreated and the ticker: removes the group listener for type 1002, leaves
     * the room for type 1003, and removes pending MSG_UPDATE_TIME messages so mHandler stops
     * reposting.
     */
    @Override
    public void onDestroy() {
        if (mEMGroupListener != null) {
            if (mChatType == 1002)
                EMGroupManager.getInstance().removeGroupChangeListener(mEMGroupListener);
        }
        if (mChatType == 1003) EMChatManager.getInstance().leaveChatRoom(mChatUsername);
        mHandler.removeMessages(MSG_UPDATE_TIME);
        super.onDestroy();
    }

    /**
     * Drops the clipboard reference taken in onAttach.
     */
    @Override
    public void onDetach() {
        mClipboardManager = null;
        super.onDetach();
    }

    /**
     * Shows a progress dialog while joining. Success is applied only when the activity is not
     * finishing and the joined room matches this conversation; the title then becomes the room
     * name, or the id if the room is not known. A join error dismisses the dialog and closes the
     * activity.
     */
    protected void onChatRoomViewCreation() {
        final ProgressDialog pd = ProgressDialog.show(getActivity(), "", "Joining......");
        EMChatManager.getInstance().joinChatRoom(mChatUsername, new EMValueCallBack<EMChatRoom>() {
            @Override
            public void onSuccess(final EMChatRoom value) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!getActivity().isFinishing() && mChatUsername.equals(value.getUsername())) {
                            pd.dismiss();
                            EMChatRoom room = EMChatManager.getInstance().getChatRoom(mChatUsername);
                            if (room != null) {
                                mRootManager.setTitle(room.getName());
                            } else {
                                mRootManager.setTitle(mChatUsername);
                            }
                            EMLog.d(TAG, "join room success : " + (room != null ? room.getName() : mChatUsername));
                            addChatRoomChangeListenr();
                        }
                    }
                });
            }

            @Override
            public void onError(final int error, String errorMsg) {
                EMLog.d(TAG, "join room failure : " + error);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pd.dismiss();
                    }
                });
                getActivity().finish();
            }
        });
    }

    /**
     * Stored in chatRoomChangeListener so onResume and onStop can add and remove it again. Only
     * destroy and kick events check the room id; join and exit toasts fire for any room. When the
     * current user is the one kicked, the room is left and the activity closes.
     */
    protected void addChatRoomChangeListenr() {
        chatRoomChangeListener = new EMChatRoomChangeListener() {
            @Override
            public void onChatRoomDestroyed(String roomId, String roomName) {
                if (roomId.equals(mChatUsername)) {
                    showChatroomToast(" room : " + roomId + " with room name : " + roomName + " was destroyed");
                    getActivity().finish();
                }
            }

            @Override
            public void onMemberJoined(String roomId, String participant) {
                showChatroomToast("member : " + participant + " join the room : " + roomId);
            }

            @Override
            public void onMemberExited(String roomId, String roomName, String participant) {
                showChatroomToast("member : " + participant + " leave the room : " + roomId + " room name : " + roomName);
            }

            @Override
            public void onMemberKicked(String roomId, String roomName, String participant) {
                if (roomId.equals(mChatUsername)) {
                    String curUser = EMChatManager.getInstance().getCurrentUser();
                    if (curUser.equals(participant)) {
                        EMChatManager.getInstance().leaveChatRoom(mChatUsername);
                        getActivity().finish();
                    } else {
                        showChatroomToast("member : " + participant + " was kicked from the room : " + roomId + " room name : " + roomName);
                    }
                }
            }
        };

        EMChatManager.getInstance().addChatRoomChangeListener(chatRoomChangeListener);
    }

    /**
     * Posts the toast to the UI thread, so room callbacks can call it from any thread.
     */
    protected void showChatroomToast(final String toastContent) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getActivity(), toastContent, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The toolbar's home arrow runs the same path as the back key, including the input menu check.
     */
    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
