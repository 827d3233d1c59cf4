// Stand-in for CatLoadingView (com.roger.catloadinglibrary): a dialog fragment showing a progress indicator.
package com.roger.catloadinglibrary;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Window;
import android.widget.ProgressBar;

public class CatLoadingView extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(getActivity()));
        return dialog;
    }

    /** Also after the screen has saved its state, as a request's answer may come then. */
    @Override
    public void dismiss() {
        dismissAllowingStateLoss();
    }
}
