/*
 * Draws a three-tab header and tells the host activity which tab was chosen. Each click maps a
 * text view to a tab constant. changeTab gives the chosen tab white text and its own background,
 * gives the other two black text and a shared background, and then calls onTabChanged. The
 * listener is set only when the host is a MyPartnerActivity that also implements
 * OnTabChangeListener; without it, changeTab neither restyles the tabs nor reports anything.
 * changeTab uses the views built in onCreateView, so it needs that step done first.
 */
package com.obdefen.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirovio.partner.R;
import com.obdefen.ui.main.other.MyPartnerActivity;

/** 与搭档相关的Tab */
public class PartnerTabFragment extends Fragment implements View.OnClickListener
{
  /**
   * The tab constants are the values passed to changeTab and then handed to onTabChanged.
   */
  public static final int TAB_PARTNER_MESSAGE = 1;
  public static final int TAB_PARTNER_GET = 2;
  public static final int TAB_PARTNER_SEND = 3;
  private View                vLayTabRoot;
  private TextView            tvTabMsg;
  private TextView            tvTabGet;
  private TextView            tvTabSend;
  private OnTabChangeListener mListener;

  @Override
  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
    // Both checks must pass. Any other host leaves mListener null, and every later changeTab call
    // does nothing.
    if (activity instanceof MyPartnerActivity && activity instanceof OnTabChangeListener)
    {
      mListener = (OnTabChangeListener) activity;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    vLayTabRoot = inflater.inflate(R.layout.fragment_tab_partner, container, false);
    tvTabMsg = (TextView) vLayTabRoot.findViewById(R.id.my_partner_msg);
    tvTabGet = (TextView) vLayTabRoot.findViewById(R.id.my_get_msg);
    tvTabSend = (TextView) vLayTabRoot.findViewById(R.id.my_send_msg);
    tvTabMsg.setOnClickListener(this);
    tvTabGet.setOnClickListener(this);
    tvTabSend.setOnClickListener(this);
    return vLayTabRoot;
  }

  @Override
  public void onStart()
  {
    super.onStart();
  }

  @Override
  public void onClick(View v)
  {
    switch (v.getId())
    {
      case R.id.my_partner_msg:
        changeTab(TAB_PARTNER_MESSAGE);
        break;

      case R.id.my_get_msg:
        changeTab(TAB_PARTNER_GET);
        break;

      case R.id.my_send_msg:
        changeTab(TAB_PARTNER_SEND);
        break;

      default:
        break;
    }
  }

  /** 切换Tab位置 */
  public void changeTab(int tabIndex)
  {
    // Without a listener the tab styles are left unchanged as well.
    if (mListener != null)
    {
      switch (tabIndex)
      {
        case TAB_PARTNER_MESSAGE:
          tvTabMsg.setBackgroundResource(R.drawable.onez);
          tvTabGet.setBackgroundResource(R.drawable.four);
          tvTabSend.setBackgroundResource(R.drawable.four);
          tvTabMsg.setTextColor(Color.WHITE);
          tvTabGet.setTextColor(Color.BLACK);
          tvTabSend.setTextColor(Color.BLACK);
          break;

        case TAB_PARTNER_GET:
          tvTabMsg.setBackgroundResource(R.drawable.four);
          tvTabGet.setBackgroundResource(R.drawable.twoz);
          tvTabSend.setBackgroundResource(R.drawable.four);
          tvTabMsg.setTextColor(Color.BLACK);
          tvTabGet.setTextColor(Color.WHITE);
          tvTabSend.setTextColor(Color.BLACK);
          break;

        case TAB_PARTNER_SEND:
          tvTabMsg.setBackgroundResource(R.drawable.four);
          tvTabGet.setBackgroundResource(R.drawable.four);
          tvTabSend.setBackgroundResource(R.drawable.threez);
          tvTabMsg.setTextColor(Color.BLACK);
          tvTabGet.setTextColor(Color.BLACK);
          tvTabSend.setTextColor(Color.WHITE);
          break;

        // An unknown index restyles nothing, but it is still passed to onTabChanged.
        default:
          break;
      }
      mListener.onTabChanged(tabIndex);
    }
  }

  /**
   * Implemented by the host activity to receive the chosen tab constant.
   */
  public interface OnTabChangeListener
  {
    public void onTabChanged(int tabIndex);
  }

}
