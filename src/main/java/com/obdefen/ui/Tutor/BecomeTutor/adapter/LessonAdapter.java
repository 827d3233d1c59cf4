/*
 * Supplies a SuperBaseAdapter list of LessonInfo entries, filling each row of the
 * item_add_lesson_info layout with the course name, the hourly pay and the note.
 */
package com.obdefen.ui.Tutor.BecomeTutor.adapter;

import android.content.Context;
import android.widget.RelativeLayout;

import com.prirovio.partner.R;
import com.obdefen.ui.Tutor.BecomeTutor.bean.LessonInfo;
import com.superrecycleview.superlibrary.adapter.BaseViewHolder;
import com.superrecycleview.superlibrary.adapter.SuperBaseAdapter;

import java.util.List;

public class LessonAdapter extends SuperBaseAdapter<LessonInfo> {
    private Context context;
    private List<LessonInfo> data;
    public LessonAdapter(Context context, List<LessonInfo> data) {
        super(context, data);
        this.context = context;
        this.data = data;
    }

    @Override
    protected int getItemViewLayoutId(int position, LessonInfo item) {
        // Every position gets this one layout, so the list has a single row type.
        return R.layout.item_add_lesson_info;
    }

    @Override
    protected void convert(BaseViewHolder holder,LessonInfo item, final int position) {

        // Pay gets its "RMB/H" suffix by string concatenation, so a pay of "80" shows as "80RMB/H"
        // and a null pay shows as "nullRMB/H".
        holder.setText(R.id.item_add_lesson_name,item.Course)
                .setText(R.id.item_add_lesson_pay,item.getPay()+"RMB/H")
                .setText(R.id.item_add_lesson_note,item.getNote());
        RelativeLayout layout = holder.getView(R.id.ppc_leesson_adapter);
    }
}
