/*
 * Shows a paged, pull-to-refresh list of contacts that "app/ututor/student.json" returns for the
 * logged-in account, and lets a long-pressed row be removed after a confirm dialog. Paging state
 * lives in mPageNo and isRequest. UserListApiListener replaces the rows for page 1, appends them
 * for later pages, and rolls the page number back when a request fails. A long press only records
 * currentPosition and redraws the list; the adapter's getView opens the delete prompt when it
 * draws that row. mPromptShowing keeps repeated redraws from stacking extra dialogs. Each onStart
 * rebuilds the list and adapter and loads page 1 again.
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
import com.obdefen.util.PublicUtil;
import com.obdefen.view.CircleImageView;
import com.obdefen.view.pulltorefresh.PullToRefreshBase;
import com.obdefen.view.pulltorefresh.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

public class MyStudentFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener
{
  /**
   * Sent as "psize" with every page request.
   */
  private static final int PAGE_SIZE = 10;

  private PullToRefreshListView mPullListView;

  private ChatListAdapter mChatAdapter;

  private ProgressDialog mPgDialog;

  private ListView mListView;

  /**
   * The adapter holds this same ContactList through setData, so clear and addAll in the listener
   * change what is displayed.
   */
  private ContactList mUserList;

  private ApiClient mApiClient;

  /**
   * Page number, starting at 1. The list end raises it, pull refresh and initView reset it to 1,
   * and a failed later page lowers it back.
   */
  private int mPageNo = 1;

  /**
   * True from a page request until its reply; the list end asks for no next page meanwhile.
   */
  private boolean isRequest;

  private String name;
  /**
   * Adapter index of the long-pressed row, or -1 when none is selected. getView compares it with
   * each position it draws to decide whether to open the delete prompt.
   */
  private int currentPosition = -1;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    mApiClient = ApiClient.getInstance(getActivity());
    mPgDialog = new ProgressDialog(getActivity());
    mPgDialog.setCanceledOnTouchOutside(false);
    
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // getView() returns this view, and initView looks its children up there. That works because
    // onStart runs after onCreateView.
    return inflater.inflate(R.layout.fragment_tutor_list, null, false);
  }

  @Override
  public void onStart()
  {
    super.onStart();
    // Runs on every onStart. A new list and adapter are built and page 1 is requested again.
    initView();
    initData();
  }

  private void initData()
  {

  }

  private void initView()
  {
    // A fresh list each time discards rows loaded during an earlier start.
    mUserList = new ContactList();
    mChatAdapter = new ChatListAdapter(getActivity());
    mPullListView = (PullToRefreshListView) getView().findViewById(R.id.lv_tutor_main);
    mListView = mPullListView.getRefreshableView();
    // Only pull-from-start is enabled. Later pages are loaded by onLastItemVisible, not by pulling
    // from the end.
    mPullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    // 注册Item click事件监听
    mListView.setOnItemClickListener(this);
    mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

      @Override
      public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
      {
        // The stored index is one less than the clicked list position, and is matched against the
        // adapter position in getView. Redrawing is what lets getView open the prompt.
        currentPosition = position - 1;
        mChatAdapter.notifyDataSetChanged();
        return false;
      }
    });
    mPullListView.setOnRefreshListener(this);
    mPullListView.setOnLastItemVisibleListener(this);
    mChatAdapter.setData(mUserList);
    mListView.setAdapter(mChatAdapter);
    // 初始化加载等待
    mPgDialog.setMessage(getString(R.string.ppc_laoding));
    // This dialog covers the first page load. Whichever callback answers first dismisses it.
    mPgDialog.show();
    mPageNo = 1;
    requstChatDatas();
  }

  private void requstChatDatas()
  {
    Map<String, String> params = new HashMap<String, String>();
    params.put("pno", String.valueOf(mPageNo));
    params.put("psize", String.valueOf(PAGE_SIZE));
    params.put("loginId", AccountManager.getInstance(getActivity()).getAccount().id);
    // Set before the call, so list-end events are ignored until a callback clears the flag.
    isRequest = true;
    mApiClient.invoke("app/ututor/student.json", params, ContactList.class, new UserListApiListener());

  }

  private class UserListApiListener implements ApiCompleteListener<ContactList>
  {
    @Override
    public void onComplete(String api, ContactList data)
    {
      isRequest = false;
      if (mPgDialog.isShowing())
      {
        mPgDialog.dismiss();
      }
      mPullListView.onRefreshComplete();
      // Page 1, from the first load or a pull refresh, replaces the rows; later pages append. For
      // example, with 20 rows from two pages, a pull refresh requests page 1 and its reply clears
      // the list before adding the new rows.
      if (mPageNo == 1)
      {
        mUserList.clear();
      }
      mUserList.addAll(data);
      mChatAdapter.notifyDataSetChanged();
    }

    @Override
    public void onException(String api, Exception e)
    {
      // On failure the dialog and pull indicator are dismissed and a failed later page is rolled
      // back; rows already loaded stay in place.
      isRequest = false;
      if (mPgDialog.isShowing())
      {
        mPgDialog.dismiss();
      }
      mPullListView.onRefreshComplete();
      // For example, the list end raises the page from 2 to 3. If page 3 fails it goes back to 2,
      // so the next list end asks for page 3 again.
      if (mPageNo > 1)
      {
        mPageNo--;
      }
    }

    @Override
    public void onApiError(String api, ApiError error)
    {
      // Same cleanup as onException: clear the flag, stop the indicators, and roll back a failed
      // later page.
      isRequest = false;
      if (mPgDialog.isShowing())
      {
        mPgDialog.dismiss();
      }
      mPullListView.onRefreshComplete();
      if (mPageNo > 1)
      {
        mPageNo--;
      }
    }
  }

  /**
   * Page requests report through UserListApiListener. These fragment-level handlers only dismiss
   * the dialog.
   */
  @Override
  public void onException(String api, Exception e)
  {
    if (mPgDialog.isShowing())
    {
      mPgDialog.dismiss();
    }
  }

  @Override
  public void onApiError(String api, ApiError error)
  {
    if (mPgDialog.isShowing())
    {
      mPgDialog.dismiss();
    }
  }

  @Override
  public void onLastItemVisible()
  {
    // Prevents a second page request while one is in flight, since the list end can be reported
    // again during the wait.
    if (isRequest)
    {
      return;
    }
    // 加载下一页数据
    mPageNo++;
    requstChatDatas();
  }

  @Override
  public void onRefresh(PullToRefreshBase<ListView> refreshView)
  {
    refreshView.getLoadingLayoutProxy().setPullLabel(getString(R.string.ppc_comm_pull_down));
    // 从第一页重新加载
    mPageNo = 1;
    // Clears any pending delete selection, so the reload does not reopen the prompt.
    currentPosition = -1;
    requstChatDatas();
  }

  @Override
  public void onClick(View v)
  {
    switch (v.getId())
    {
    }

  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    Contact chatUser = (Contact) parent.getAdapter().getItem(position);

  }

  /**
   * 列表适配器
   * */
  class ChatListAdapter extends BaseAdapter
  {
    /**
     * The same ContactList as mUserList, assigned by setData. getCount treats a missing list as
     * empty.
     */
    private ContactList mList;

    private Activity mActivity;

    private LayoutInflater mInflater;

    private DBUtils mDbUtils;

    /**
     * True from showing a delete prompt until it is dismissed. getView runs again for the same row
     * on every notifyDataSetChanged or scroll, and without this flag each run would open another
     * dialog.
     */
    private boolean mPromptShowing;

    public ChatListAdapter(Activity activity)
    {
      this.mActivity = activity;
      this.mInflater = mActivity.getLayoutInflater();
      this.mDbUtils = DBUtils.getInstance(mActivity.getApplicationContext());
    }

    public void setData(ContactList data)
    {
      this.mList = data;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
      ViewHolder holder = null;
      // Inflates and looks up the child views only for a new row. Recycled rows reuse the
      // ViewHolder stored in their tag.
      if (convertView == null)
      {
        convertView = mInflater.inflate(R.layout.item_talk_list, parent, false);
        holder = new ViewHolder();
        holder.ivFacePhoto = (CircleImageView) convertView.findViewById(R.id.iv_item_talk_user_face);
        holder.ivTutor = (ImageView) convertView.findViewById(R.id.iv_item_talk_become_tutor);
        holder.ivNotTutor = (ImageView) convertView.findViewById(R.id.iv_item_talk_not_tutor);
        holder.ivOnline = (ImageView) convertView.findViewById(R.id.iv_item_online);
        holder.tvNickName = (TextView) convertView.findViewById(R.id.tv_item_talk_user_nickname);
        holder.tvUserInfo = (TextView) convertView.findViewById(R.id.tv_item_talk_last_info);
        convertView.setTag(holder);
      }
      else
      {
        holder = (ViewHolder) convertView.getTag();
      }
      final Contact contact = getItem(position);
      holder.tag = contact;
      // 导师状态
      if (contact.tutorStatus == 1 || contact.tutorStatus == 2 || contact.tutorStatus == 4)
      {
        // Status 1, 2 or 4 shows the not-tutor icon, 3 shows the tutor icon, and 0 hides both. Any
        // other value keeps whatever visibility the recycled row already had.
        holder.ivNotTutor.setVisibility(View.VISIBLE);
        holder.ivTutor.setVisibility(View.GONE);
      }
      else
      {
        if (contact.tutorStatus == 3)
        {
          holder.ivTutor.setVisibility(View.VISIBLE);
          holder.ivNotTutor.setVisibility(View.GONE);
        }
        else
        {
          if (contact.tutorStatus == 0)
          {
            holder.ivTutor.setVisibility(View.GONE);
            holder.ivNotTutor.setVisibility(View.GONE);
          }
        }
      }
      // 是否在线
      if (contact.online == 0)
      {
        holder.ivOnline.setVisibility(View.GONE);
      }
      else
      {
        holder.ivOnline.setVisibility(View.VISIBLE);
      }
      // 昵称
      holder.tvNickName.setText(contact.nickname);
      name = contact.nickname;
      // 备注信息
      holder.tvUserInfo.setText(contact.note);
      // The prompt opens only while the selected row is being drawn, and only if no prompt is
      // already open.
      if (currentPosition == position && !mPromptShowing)
      {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.ppc_delete_item_dailog);
        // The negative button carries the delete label and performs the removal; the positive
        // button carries the cancel label.
        builder.setNegativeButton(R.string.ppc_public_delete_btn, new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which)
          {
            // The row's contact is removed locally before the server call. The error callbacks
            // put it back where it was.
            final int removedIndex = mList.list.indexOf(contact);
            mList.list.remove(contact);
            currentPosition = -1;
            notifyDataSetChanged();
            Map<String, String> params = new HashMap<String, String>();
            params.put("loginId", AccountManager.getInstance(getActivity()).getAccount().id);
            params.put("targetId", contact.id);
            mApiClient.invoke("app/ututor/remove.json", params, ContactList.class,
                new ApiCompleteListener<ContactList>() {

                  @Override
                  public void onException(String api, Exception e)
                  {
                    // removedIndex is -1 when the contact was not in the list, and then nothing is
                    // put back. Math.min clamps the index to the current size: if the row was at
                    // index 9 but only 5 rows remain, it goes back at index 5.
                    if (removedIndex >= 0)
                    {
                      mList.list.add(Math.min(removedIndex, mList.list.size()), contact);
                    }
                    ChatListAdapter.this.notifyDataSetChanged();
                  }

                  @Override
                  public void onComplete(String api, ContactList data)
                  {
                    // On success the row is already gone, so only a toast is shown.
                    PublicUtil.showToast(mActivity, mActivity.getString(R.string.ppc_public_delete_success));
                  }

                  @Override
                  public void onApiError(String api, ApiError error)
                  {
                    if (removedIndex >= 0)
                    {
                      mList.list.add(Math.min(removedIndex, mList.list.size()), contact);
                    }
                    ChatListAdapter.this.notifyDataSetChanged();
                  }
                });
          }
        });
        builder.setPositiveButton(R.string.ppc_public_cancel_btn, new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which)
          {
            // Cancel clears the selection and redraws the rows, so the prompt is not reopened.
            currentPosition = -1;
            mChatAdapter.notifyDataSetChanged();
          }
        });
        // The flag is set before show. The dismiss listener clears it however the dialog closes,
        // whether through either button or the back key.
        mPromptShowing = true;
        AlertDialog dialog = builder.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

          @Override
          public void onDismiss(DialogInterface d)
          {
            mPromptShowing = false;
          }
        });
      }

      // faceFile is loaded into the avatar each time the row is bound, including when a row is
      // recycled.
      ImageLoader.getInstance().displayImage(contact.faceFile, holder.ivFacePhoto);
      return convertView;
    }

    @Override
    public Contact getItem(int position)
    {
      return mList.list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
      // The id string is parsed as a long, so a non-numeric id throws NumberFormatException.
      return Long.valueOf(getItem(position).id);
    }

    @Override
    public int getCount()
    {
      // Reports zero rows before setData is called or while the list is null.
      return (mList == null || mList.list == null) ? 0 : mList.list.size();
    }

    class ViewHolder
    {
      CircleImageView ivFacePhoto;

      ImageView ivTutor;

      ImageView ivNotTutor;

      ImageView ivOnline;

      TextView tvNickName;

      TextView tvUserInfo;

      Button deleteBtn;

      /**
       * The contact last bound to this row by getView.
       */
      Object tag;
    }
  }

}
