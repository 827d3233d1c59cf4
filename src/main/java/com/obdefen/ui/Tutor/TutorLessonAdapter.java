/*
 * Binds LessonInfo items into item_tutor_lesson rows for a SuperBaseAdapter list, showing the
 * course name and the pay with a "¥" prefix.
 */
package com.obdefen.ui.Tutor;

import android.content.Context;
import android.view.View;

import com.prirovio.partner.R;
import com.obdefen.ui.Tutor.BecomeTutor.bean.LessonInfo;
import com.superrecycleview.superlibrary.adapter.BaseViewHolder;
import com.superrecycleview.superlibrary.adapter.SuperBaseAdapter;

import java.util.List;

public class TutorLessonAdapter extends SuperBaseAdapter<LessonInfo>{
    private Context context;
    private List<LessonInfo> data;
    public TutorLessonAdapter(Context context, List<LessonInfo> data) {
        super(context, data);
        this.context=context;
        this.data=data;
    }

    @Override
    protected int getItemViewLayoutId(int position, LessonInfo item) {
        return R.layout.item_tutor_lesson;
    }

    @Override
    protected void convert(BaseViewHolder holder, LessonInfo item, int position) {
        // Pay is shown after a yuan sign, e.g. Pay 80 gives "¥80".
        holder.setText(R.id.item_tutor_lesson_tv, item.Course)
                .setText(R.id.item_tutor_pay_tv, "¥" + item.Pay);
        View line = holder.getView(R.id.v_line_item_home_user_top);
        // The top divider is hidden on the first row and shown on all others; the else branch is
        // needed because a recycled view may still carry the GONE state set for position 0.
        if (position==0){
            line.setVisibility(View.GONE);
        } else {
            line.setVisibility(View.VISIBLE);
        }
    }
}
