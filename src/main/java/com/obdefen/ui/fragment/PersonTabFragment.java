/*
 * Draws a two-tab header, for icon and info, and reports the chosen tab to an UpdateInfoActivity
 * host that implements OnTabChangeListener. A click maps to a tab constant. changeTab gives that
 * tab white text and its own background, gives the other black text, and then calls onTabChanged.
 * With any other host the listener stays null and changeTab does nothing. changeTab touches the
 * views inflated in onCreateView, so it needs that step done first.
 */
package com.obdefen.ui.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirovio.partner.R;
import com.obdefen.ui.main.other.UpdateInfoActivity;

public class PersonTabFragment extends Fragment implements View.OnClickListener
{
  public static final int PAGE_TYPE_UPDATE_ICON   = 1;
  public static final int PAGE_TYPE_UPDATE_INFO   = 2;

  public static final int TAB_UPDATE_ICON         = 1;
  public static final int TAB_UPDATE_INFO         = 2;
  /**
   * No view maps to this value. changeTab(3) falls to the default branch, restyles nothing, and
   * still reports 3 to the listener.
   */
  public static final int TAB_UPDATE_TIME         = 3;
  private View                vLayTabRoot;
  private TextView            tvTabIcon;
  private TextView            tvTabInfo;
  private OnTabChangeListener mListener;

  @Override
  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
    // Both checks must pass for the listener to be set. Otherwise changeTab neither restyles nor
    // reports.
    if (activity instanceof UpdateInfoActivity && activity instanceof OnTabChangeListener)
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
    vLayTabRoot = inflater.inflate(R.layout.fragment_tab_update, container, false);
    tvTabIcon = (TextView) vLayTabRoot.findViewById(R.id.update_tab_icon);
    tvTabInfo = (TextView) vLayTabRoot.findViewById(R.id.update_tab_info);
    tvTabIcon.setOnClickListener(this);
    tvTabInfo.setOnClickListener(this);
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
      case R.id.update_tab_icon:
        changeTab(TAB_UPDATE_ICON);
        break;

      case R.id.update_tab_info:
        changeTab(TAB_UPDATE_INFO);
        break;

      default:
        break;
    }
  }

  /** 切换Tab位置 */
  public void changeTab(int tabIndex)
  {
    if (mListener != null)
    {
      // Only the icon and info tabs have styling branches. Every index, styled or not, reaches
      // onTabChanged.
      switch (tabIndex)
      {
        case TAB_UPDATE_ICON:
          tvTabIcon.setBackgroundResource(R.drawable.onez);
          tvTabInfo.setBackgroundResource(R.drawable.four);
          tvTabIcon.setTextColor(Color.WHITE);
          tvTabInfo.setTextColor(Color.BLACK);
          break;

        case TAB_UPDATE_INFO:
          tvTabIcon.setBackgroundResource(R.drawable.four);
          tvTabInfo.setBackgroundResource(R.drawable.threez);
          tvTabIcon.setTextColor(Color.BLACK);
          tvTabInfo.setTextColor(Color.WHITE);
          break;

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
