package com.obdefen.ui.start;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prirovio.partner.R;
import com.obdefen.ui.main.MainActivity;

/**
 * 欢迎页：首次启动时由启动页显示，点击进入主页
 */
public class WelcomeFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_welcome, container, false);
        view.findViewById(R.id.btn_welcome_enter).setOnClickListener(this);
        return view;
    }

    /**
     * While this page shows, the start screen does not move on by itself, so this is its only way on.
     */
    @Override
    public void onClick(View v) {
        MainActivity.show(getActivity());
        getActivity().finish();
    }
}
