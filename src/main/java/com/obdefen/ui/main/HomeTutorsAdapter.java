/*
 * Binds tutors from a TutorList to rows of a ListView. Name, picture, first taught language,
 * online tint, sex icon and distance are set straight away in getView. Age, country of origin and
 * place of living are looked up through DBUtils in an AsyncTask on the thread pool and written
 * into the row only if it still shows the same tutor. setData swaps the whole list, and getCount
 * reads it, treating a missing list as empty.
 */
package com.obdefen.ui.main;

import android.app.Activity;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirovio.partner.R;
import com.obdefen.data.Tutor;
import com.obdefen.data.TutorList;
import com.obdefen.db.DBUtils;
import com.obdefen.ui.Tutor.BecomeTutor.bean.LessonInfo;
import com.obdefen.util.ImageLoader;
import com.obdefen.view.CircleImageView;

public class HomeTutorsAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Activity mActivity;
    private TutorList mList;
    private DBUtils mDbUtils;

    public HomeTutorsAdapter(Activity activity) {
        mActivity = activity;
        mInflater = mActivity.getLayoutInflater();
        mDbUtils = DBUtils.getInstance(mActivity.getApplicationContext());
    }

    /**
     *  设置数据
     * @param data
     */
    public void setData(TutorList data) {
        // Only swaps the reference; the adapter does not notify its view here.
        mList = data;
    }

    @Override
    public int getCount() {
        // Zero when no list has been set or it has no tutors.
        int i = 0;
        if (mList != null && mList.tutors != null) {
            i = mList.tutors.size();
        }
        return i;
    }

    @Override
    public Tutor getItem(int position) {
        return mList.tutors.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Parses the tutor's string id; Long.valueOf throws NumberFormatException if the id is not
        // numeric.
        return Long.valueOf(getItem(position).id);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_home_user, parent, false);
            holder = new ViewHolder();
            holder.vLayLineTop = convertView.findViewById(R.id.v_line_item_home_user_top);
            holder.ivFacePhoto = (CircleImageView) convertView.findViewById(R.id.iv_item_home_user_face);
            holder.tvNickName = (TextView) convertView.findViewById(R.id.tv_item_home_user_nickname);
            holder.tvage = (TextView) convertView.findViewById(R.id.tv_item_home_tutor_info_age);
            holder.sexig = (ImageView) convertView.findViewById(R.id.tv_item_home_tutor_info_sex);
            holder.tvcountry = (TextView) convertView.findViewById(R.id.tv_item_home_tutor_info_country);
            holder.tvCost = (TextView) convertView.findViewById(R.id.tv_item_home_user_other);
            holder.fhgvSpeaks = (TextView) convertView.findViewById(R.id.fhgv_item_home_user_speaks);
            holder.dis = (TextView) convertView.findViewById(R.id.tv_item_home_user_distance);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Tutor tutor = getItem(position);
        // Records which tutor this row shows now, so the background lookup can tell when the row
        // has been reused.
        holder.tag = tutor;
        // The divider line above the row is hidden only for the first row.
        if (position == 0) {
            holder.vLayLineTop.setVisibility(View.GONE);
        } else {
            holder.vLayLineTop.setVisibility(View.VISIBLE);
        }

        holder.tvNickName.setText(tutor.nickname);
        // Resets the picture first, so a reused row does not keep showing the previous tutor's
        // face.
        holder.ivFacePhoto.setImageResource(R.drawable.ppc_user_ig);
        holder.tvCost.setVisibility(View.VISIBLE);
        if (tutor.teach != null && tutor.teach.size() > 0) {
            holder.fhgvSpeaks.setText(mDbUtils.getValue(tutor.teach.get(0).lan));
        } else {
            holder.fhgvSpeaks.setText("");
        }
        // Saturation 1 keeps the picture's colors for online tutors, while 0 shows offline tutors
        // in grayscale.
        if (tutor.online) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(1);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            holder.ivFacePhoto.setColorFilter(filter);
        } else {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            holder.ivFacePhoto.setColorFilter(filter);
        }
        // Two fixed sex codes pick the boy or girl icon; any other value clears the icon.
        if(tutor.sex.equals("29668")){
            holder.sexig.setImageResource(R.drawable.ppc_sex_boy);
        }else if(tutor.sex.equals("29612")){
            holder.sexig.setImageResource(R.drawable.ppc_sex_girl);
        }else{
            holder.sexig.setImageDrawable(null);
        }
        // The distance view is hidden when the server sent no distance.
        if (!TextUtils.isEmpty(tutor.distance)) {
            holder.dis.setVisibility(View.VISIBLE);
            holder.dis.setText(tutor.distance);
        } else {
            holder.dis.setVisibility(View.GONE);
        }

        ImageLoader.getSingleton().displayImage(tutor.faceFile, mActivity, holder.ivFacePhoto);

        if (tutor.list != null && tutor.list.size() > 0) {
            new LessonInfo();
        }

        // Copy of holder for use inside the anonymous AsyncTask.
        ViewHolder holder1 = holder;
        new AsyncTask<Tutor, Integer, Tutor>() {
            @Override
            protected Tutor doInBackground(Tutor... params) {
                Tutor tutorOld = params[0];
               // The looked-up values go into tutorNew; no fields of tutorOld are assigned here.
               Tutor tutorNew = tutorOld.clone();
                String unknown = mActivity.getString(R.string.ppc_comm_secret);
                // An empty age is replaced by the "secret" string.
                tutorNew.age = TextUtils.isEmpty(tutorOld.age) ? unknown : tutorOld.age;

                // Only the part before the first "-" is used as the country code; if it is empty
                // or its lookup gives nothing, the "secret" string is shown.
                String[] froms = tutorOld.from.split("-");
                String country = TextUtils.isEmpty(froms[0]) ? "" : mDbUtils.getCountry(froms[0]);
                tutorNew.from = TextUtils.isEmpty(country) ? unknown : country;

                // living holds up to three "-"-separated codes: country, province or city, then a
                // smaller area. Each level is looked up only when the level before it resolved, so
                // "a-b-c" with all three known gives "A B C", and an unknown country gives "".
                String[] lives = tutorOld.living.split("-");
                String liveC = "";
                String liveP = "";
                String liveS = "";
                if (lives != null && lives.length > 0) {
                    for (int i = 0; i < lives.length; i++) {
                        if (i == 0 && !TextUtils.isEmpty(lives[0])) {
                            liveC = mDbUtils.getCountry(lives[0]);
                        }
                        if (i == 1 && !TextUtils.isEmpty(lives[1]) && !TextUtils.isEmpty(liveC)) {
                            liveP = mDbUtils.getProvinceOrCityName(lives[1]);
                        }
                        if (i == 2 && !TextUtils.isEmpty(lives[2]) && !TextUtils.isEmpty(liveP)) {
                            liveS = mDbUtils.getProvinceOrCityName(lives[2]);
                        }
                    }
                }
                if (!TextUtils.isEmpty(liveC)) {
                    tutorNew.living = liveC;
                    if (!TextUtils.isEmpty(liveP)) {
                        tutorNew.living = tutorNew.living + " " + liveP;
                        if (!TextUtils.isEmpty(liveS)) {
                            tutorNew.living = tutorNew.living + " " + liveS;
                        }
                    }
                } else {
                    tutorNew.living = "";
                }
                return tutorNew;
            }

            @Override
            protected void onPostExecute(Tutor result) {
                // A reused row may show a different tutor by now; the result is dropped unless the
                // ids match.
                if (result.id.equals(((Tutor) holder1.tag).id)) {
                    holder1.tvage.setText(result.age);
                    holder1.tvcountry.setText(result.from);
                    // The living line appears in tvCost, after the living label and a full-width
                    // colon.
                    holder1.tvCost.setText(mActivity.getString(R.string.ppc_complete_living) + "："+result.living);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tutor);
        return convertView;
    }

    class ViewHolder {
        View vLayLineTop;
        CircleImageView ivFacePhoto;
        TextView tvNickName;
        TextView tvage;
        ImageView sexig;
        TextView tvcountry;
        TextView fhgvSpeaks;
        TextView dis;
        TextView tvCost;

        Object tag;
    }
}
