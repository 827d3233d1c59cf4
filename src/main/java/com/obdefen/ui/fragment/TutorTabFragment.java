/*
 * Shows a two-label tab bar on the tutor screen and reports the chosen tab to its host activity.
 * onAttach keeps the host as listener only when it is a MyTutorActivity that also implements
 * OnTabChangeListener; without a listener, changeTab does nothing at all, not even restyling. Taps
 * on either label go through changeTab. When the signed-in account's tutorStatus is 0, the bar is
 * hidden and changeTab(12) is called at once instead of waiting for a tap.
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
import com.obdefen.api.utils.AccountManager;
import com.obdefen.ui.main.other.MyTutorActivity;

public class TutorTabFragment extends Fragment implements View.OnClickListener{
    
    /**
     * Tab ids handed to changeTab and passed on unchanged to OnTabChangeListener.
     */
    public static final int TAB_TUTOR_MESSAGE = 0x01;
    
    public static final int TAB_TUTOR_STUDENT = 0x02; 
      
    
    private View vLayTabRoot;    
    
    private TextView tvTabMsg;
   
    private TextView tvTabStu;
    
    private OnTabChangeListener mListener;
    
    
    public TutorTabFragment() {
        // Required empty public constructor
    }
  
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both checks must hold; a host that implements the interface but is another activity
        // class gets no callbacks.
        if (activity instanceof MyTutorActivity && (activity instanceof OnTabChangeListener)) {
            mListener = (OnTabChangeListener) activity;    
        }        
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vLayTabRoot = inflater.inflate(R.layout.fragment_tab_tutor, container, false);        
       
        tvTabMsg = (TextView)vLayTabRoot.findViewById(R.id.my_tutor_msg);
        tvTabStu = (TextView)vLayTabRoot.findViewById(R.id.my_student_msg);
        
        // 12 matches neither tab constant, so no label is restyled, but a listener, if present,
        // still receives 12.
        if(AccountManager.getInstance(this.getActivity()).getAccount().tutorStatus==0){
            vLayTabRoot.setVisibility(View.GONE);
            changeTab(12);
        }else{
            vLayTabRoot.setVisibility(View.VISIBLE);
        }
        
        tvTabMsg.setOnClickListener(this);
        tvTabStu.setOnClickListener(this);        
        return vLayTabRoot;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_tutor_msg: changeTab(TAB_TUTOR_MESSAGE);
            break;
           
            case R.id.my_student_msg: changeTab(TAB_TUTOR_STUDENT);
            break;
        }
        
    }
    
    /**
     * Highlights the chosen label with white text on its own background and turns the other black
     * on the shared background, then notifies the listener with the same id. An id other than the
     * two constants skips only the restyle.
     */
    public void changeTab(int tabIndex){        
        if(mListener != null){
            switch (tabIndex) {
                case TAB_TUTOR_MESSAGE:
                       tvTabMsg.setBackgroundResource(R.drawable.onez);
                       tvTabStu.setBackgroundResource(R.drawable.four);
                       tvTabMsg.setTextColor(Color.WHITE);
                       tvTabStu.setTextColor(Color.BLACK);
                break;

                case TAB_TUTOR_STUDENT:
                       tvTabMsg.setBackgroundResource(R.drawable.four);
                       tvTabStu.setBackgroundResource(R.drawable.threez);
                       tvTabMsg.setTextColor(Color.BLACK);
                       tvTabStu.setTextColor(Color.WHITE);
                break;
            }   
           
            mListener.onTabChanged(tabIndex);
            
        }
        
    }
    
    /**
     * Implemented by the host activity to learn which tab id was chosen.
     */
    public interface OnTabChangeListener{        
        public void onTabChanged(int tabIndex);
    }

  

}
