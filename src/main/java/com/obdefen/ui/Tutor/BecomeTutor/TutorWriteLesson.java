/*
 * Edits a list of lessons, each with a course, pay, note and course id. onCreate copies every
 * stored Lesoon row from LitePal into lists, which backs the recycler view. Tapping a row or the
 * add button opens AddCourseActivity with request code 1, and onActivityResult writes the reply
 * into lists, appending or replacing according to the returned "item" index. Long-press deletion
 * also changes only lists. The database is rewritten from lists only when next is pressed with at
 * least one lesson, so leaving by back discards every edit made here.
 */
package com.obdefen.ui.Tutor.BecomeTutor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.longsh.optionframelibrary.OptionCenterDialog;
import com.prirovio.partner.R;
import com.obdefen.Bean.Lesoon;
import com.obdefen.ui.Tutor.BecomeTutor.adapter.LessonAdapter;
import com.obdefen.ui.Tutor.BecomeTutor.bean.LessonInfo;
import com.superrecycleview.superlibrary.adapter.SuperBaseAdapter;
import com.superrecycleview.superlibrary.recycleview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class TutorWriteLesson extends AppCompatActivity implements View.OnClickListener {
    private Toolbar mToolbar;
    private TextView mTitletv;
    private TextView mNextBtn;
    private Button mAddLessonBtn;
    private SuperRecyclerView mLessonRecyclerView;
    /**
     * Working copy shown by lessonAdapter; positions reported by the adapter index directly into
     * it.
     */
    private ArrayList<LessonInfo> lists;
    /**
     * Rows as read from LitePal at startup; they are used only to fill lists.
     */
    private List<Lesoon> mDestList;
    private LessonAdapter lessonAdapter;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutor_write_lesson);
        mTitletv = findViewById(R.id.become_tutor_two_title);
        mNextBtn = findViewById(R.id.become_tutor_two_next);
        mAddLessonBtn = findViewById(R.id.tutor_add_lesson);
        mLessonRecyclerView = findViewById(R.id.lesoon_list);
        // Pull-to-refresh is off, so the list changes only through this screen's own actions.
        mLessonRecyclerView.setRefreshEnabled(false);
        mToolbar = findViewById(R.id.tutor_write_toolbar);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mNextBtn.setOnClickListener(this);
        mAddLessonBtn.setOnClickListener(this);
        lists = new ArrayList<>();
        mDestList = DataSupport.findAll(Lesoon.class);
        // The findAll result is checked for null and for being empty; with no rows, lists stays
        // empty and the screen starts blank.
        if (mDestList != null&&mDestList.size()>0){
            for (int i = 0; i < mDestList.size(); i++) {
                LessonInfo lesson =new LessonInfo();
                lesson.setPay(mDestList.get(i).getPay());
                lesson.setCourse(mDestList.get(i).getCourse());
                lesson.setNote(mDestList.get(i).getNote());
                lesson.setCourseid(mDestList.get(i).getCourseid());
                lists.add(lesson);
            }
        }
        LinearLayoutManager llm = new LinearLayoutManager(this);
        mLessonRecyclerView.setLayoutManager(llm);
        lessonAdapter=new LessonAdapter(this,lists);
        mLessonRecyclerView.setAdapter(lessonAdapter);
        lessonAdapter.setOnItemClickListener(new SuperBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object data, int position) {
                // Sends the tapped lesson's fields plus its position as "item", so the reply can
                // be written back over the same entry. For example, tapping the second row sends
                // item 1, and a returned result replaces lists index 1.
                startActivityForResult(new Intent()
                                .setClass(TutorWriteLesson.this,AddCourseActivity.class)
                                .putExtra("course",lists.get(position).getCourse())
                                .putExtra("pay",lists.get(position).getPay())
                                .putExtra("note",lists.get(position).getNote())
                                .putExtra("courseid",lists.get(position).getCourseid())
                                .putExtra("item",position),1);
            }
        });
        lessonAdapter.setOnItemLongClickListener(new SuperBaseAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, Object data, final int position) {
                ArrayList<String> clists = new ArrayList<>();
                clists.add(getResources().getString(R.string.ppc_lesson_del));
                final OptionCenterDialog optionCenterDialog = new OptionCenterDialog();
                optionCenterDialog.show(TutorWriteLesson.this, clists);

                optionCenterDialog.setItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                        // The dialog has a single entry, so any click on it deletes; i is not
                        // checked. The removal changes only lists and leaves the database as it
                        // is.
                        lists.remove(position);
                        lessonAdapter.notifyDataSetChanged();
                        optionCenterDialog.dismiss();
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.become_tutor_two_next:
                // An empty list is refused with a toast and the screen stays open, so the stored
                // lessons are never cleared to zero from here.
                if (lists != null&&lists.size()>0){

                    // Every Lesoon row is deleted before saving, so the table ends up matching
                    // lists exactly, in list order, without any removed entries.
                    DataSupport.deleteAll(Lesoon.class);
                    for (int i = 0; i < lists.size(); i++) {
                        Lesoon lesson =new Lesoon();
                        lesson.setPay(lists.get(i).getPay());
                        lesson.setCourse(lists.get(i).getCourse());
                        lesson.setNote(lists.get(i).getNote());
                        lesson.setCourseid(lists.get(i).getCourseid());
                        lesson.save();
                    }
                    this.finish();
                }else {
                   Toast.makeText(this, R.string.ppc_tutor_info_lesoon_not_null,Toast.LENGTH_SHORT).show();

                }
                break;
            case  R.id.tutor_add_lesson:
                // An item value of -1 marks a new lesson; when it comes back, onActivityResult
                // appends rather than replaces.
                startActivityForResult(new Intent().setClass(this,AddCourseActivity.class).putExtra("item",-1),1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as a cancel, leave lists unchanged.
        if (resultCode==RESULT_OK){
            switch (requestCode){
                case 1:
                    // If "item" is missing it defaults to 0, which the else branch treats as
                    // replacing the first lesson.
                    int item=data.getIntExtra("item",0);
                    if(item==-1){
                        LessonInfo lessonInfo=new LessonInfo();
                        lessonInfo.setCourse(data.getStringExtra("course"));
                        lessonInfo.setPay(data.getStringExtra("pay"));
                        lessonInfo.setNote(data.getStringExtra("note"));
                        lessonInfo.setCourseid(data.getStringExtra("courseid"));
                        lists.add(lessonInfo);
                        lessonAdapter.notifyDataSetChanged();
                    }else {
                        LessonInfo lessonInfo=new LessonInfo();
                        lessonInfo.setCourse(data.getStringExtra("course"));
                        lessonInfo.setPay(data.getStringExtra("pay"));
                        lessonInfo.setNote(data.getStringExtra("note"));
                        lessonInfo.setCourseid(data.getStringExtra("courseid"));
                        // set replaces the entry in place, so the lesson keeps its position in the
                        // list.
                        lists.set(item,lessonInfo);
                        lessonAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
