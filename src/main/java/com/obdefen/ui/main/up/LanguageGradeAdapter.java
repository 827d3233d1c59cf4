/*
 * Feeds a list of Language entries to a list view, each row showing a language name and a level
 * image. The shown name is looked up through DBUtils on a background AsyncTask. onPostExecute
 * writes the result only if the row's holder is still bound to the same entry, because recycled
 * rows can be rebound before the lookup ends. setData must be called before the list is shown,
 * since getCount reads the list without a null check.
 */
package com.obdefen.ui.main.up;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirovio.partner.R;
import com.obdefen.data.Language;
import com.obdefen.db.DBUtils;

import java.util.ArrayList;

import net.tsz.afinal.core.AsyncTask;

public class LanguageGradeAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Activity mActivity;
	private ArrayList<Language> mLanguage;
	private DBUtils mDbUtils;

	public LanguageGradeAdapter(Activity activity) {
		this.mActivity = activity;
		this.mInflater = mActivity.getLayoutInflater();
		this.mDbUtils = DBUtils.getInstance(mActivity.getApplicationContext());
	}

	public void setData(ArrayList<Language> data) {
		mLanguage = data;
	}

	@Override
	public int getCount() {
		return mLanguage.size();
	}

	@Override
	public Object getItem(int position) {
		return mLanguage.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_tutor_grade, parent,
					false);
			holder = new ViewHolder();
			holder.tvLanguage = (TextView) convertView
					.findViewById(R.id.item_tutor_grade_lau);
			holder.tvGrade = (ImageView) convertView.findViewById(R.id.item_tutor_grade_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Language language = (Language) getItem(position);

		final ViewHolder viewHolder = holder;
		// Records which entry this holder now shows; a later bind of the same recycled view
		// replaces it.
		viewHolder.boundLanguage = language;

		new AsyncTask<Language, Integer, Language>() {
			@Override
			protected Language doInBackground(Language... params) {
				Language lanOld = params[0];
				// The lookup result is put on the copy returned by clone() rather than written
				// into the adapter's entry directly.
				Language lanNew = lanOld.clone();

				// An empty or null key skips the database and yields a null name.
				lanNew.lan = TextUtils.isEmpty(lanOld.lan) ? null : mDbUtils
						.getValue(lanOld.lan);
				return lanNew;
			}

			@Override
			protected void onPostExecute(Language result) {
				// Reference check: if the view was rebound to another entry meanwhile, this result
				// is dropped.
				if (viewHolder.boundLanguage != language) {
					return;
				}
				// ismothertongue "0" picks iv_6 whatever the level. Otherwise levels "1" to "4"
				// map to iv_1 through iv_4, and any other level leaves the row's previous text and
				// image in place.
				if (language.ismothertongue.equals("0")) {
					viewHolder.tvLanguage.setText(result.lan);
					viewHolder.tvGrade.setBackgroundResource(R.drawable.iv_6);
				} else {
					if (language.level.equals("1")) {
						viewHolder.tvLanguage.setText(result.lan);
						viewHolder.tvGrade.setBackgroundResource(R.drawable.iv_1);
					} else if (language.level.equals("2")) {
						viewHolder.tvLanguage.setText(result.lan);
						viewHolder.tvGrade.setBackgroundResource(R.drawable.iv_2);
					} else if (language.level.equals("3")) {
						viewHolder.tvLanguage.setText(result.lan);
						viewHolder.tvGrade.setBackgroundResource(R.drawable.iv_3);
					} else if (language.level.equals("4")) {
						viewHolder.tvLanguage.setText(result.lan);
						viewHolder.tvGrade.setBackgroundResource(R.drawable.iv_4);
					}
				}
				
				super.onPostExecute(result);
			}
		}.execute(language);
		return convertView;
	}

	class ViewHolder {
		TextView tvLanguage;
		ImageView tvGrade;
		Language boundLanguage;
	}
}
