/*
 * Shows one course handed over by showCourseInfo. The Course travels as a Parcelable extra under
 * the key "course", and onCreate reads it back to fill the name, rate and note views; when it is
 * absent, a no-data message goes in the name view instead. The toolbar's up arrow just goes back.
 */
package com.obdefen.ui.course;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.prirovio.partner.R;
import com.obdefen.data.Course;

/**
 * 课程信息: name, price and note of the course given to showCourseInfo; without one it says
 * there is nothing to show.
 */
public class CoursesActivity extends AppCompatActivity {

    public static void showCourseInfo(Context context, Course course) {
        // The cast selects the Parcelable overload of putExtra, so Course must implement
        // Parcelable or this throws ClassCastException. The key must match the one read in
        // onCreate.
        context.startActivity(new Intent(context, CoursesActivity.class).putExtra("course", (Parcelable) course));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_courses);
        Toolbar toolbar = findViewById(R.id.courses_toolbar);
        toolbar.setTitle(R.string.ppc_tutor_info_lessons);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar installed on the line before, so it is non-null
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Course course = getIntent().getParcelableExtra("course");
        TextView tvName = findViewById(R.id.tv_courses_name);
        if (course == null) {
            tvName.setText(R.string.ppc_partner_info_nodata);
        } else {
            // The rate and note views are filled only in this branch; with no course they keep
            // their layout text. For pay 80 the rate view reads "80RMB/H".
            tvName.setText(course.course);
            ((TextView) findViewById(R.id.tv_courses_pay)).setText(course.pay + "RMB/H");
            ((TextView) findViewById(R.id.tv_courses_note)).setText(course.note);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like the back key; other items go to the default handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
