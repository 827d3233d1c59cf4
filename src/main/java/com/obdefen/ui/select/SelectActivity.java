/*
 * Hosts one selection list, chosen by the "action" int extra that the static show*ForResult
 * helpers put in the launching intent along with flags such as "is_query" and "is_need_level".
 * onCreate maps the action to a fragment and adds it to the content area only on first creation.
 * The fragments then call the package-private show* methods to drill down from language to level,
 * or from country to province to city. Each step replaces the current fragment and is pushed on
 * the back stack. An unknown or missing action closes the activity at once.
 */
package com.obdefen.ui.select;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.obdefen.db.data.Country;
import com.obdefen.db.data.Language;
import com.obdefen.db.data.Province;
import com.obdefen.ui.BaseActivity;

public class SelectActivity extends BaseActivity {

	/**
	 * The shorter overloads set isQuery and isNeedLevel to false, the same defaults onCreate uses
	 * when reading the extras.
	 */
	public static void showLangsForResult(Activity activity, int requestCode) {
		showLangsForResult(activity, requestCode, false, false);
	}

	public static void showLangsForResult(Activity activity, int requestCode, boolean isQuery) {
		showLangsForResult(activity, requestCode, isQuery, false);
	}

	/**
	 * The caller gets whatever result the shown fragment sets, delivered to onActivityResult with
	 * this requestCode.
	 */
	public static void showLangsForResult(Activity activity, int requestCode, boolean isQuery, boolean isNeedLevel) {
		Intent intent = new Intent(activity, SelectActivity.class);
		intent.putExtra("action", ACTION_LANG);
		intent.putExtra("is_query", isQuery);
		intent.putExtra("is_need_level", isNeedLevel);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void showSexesForResult(Activity activity, int requestCode) {
		showSexesForResult(activity, requestCode, false);
	}

	public static void showSexesForResult(Activity activity, int requestCode, boolean isQuery) {
		Intent intent = new Intent(activity, SelectActivity.class);
		intent.putExtra("action", ACTION_SEX);
		intent.putExtra("is_query", isQuery);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void showCostsForResult(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, SelectActivity.class);
		intent.putExtra("action", ACTION_COST);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void showCountrysForResult(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, SelectActivity.class);
		intent.putExtra("action", ACTION_COUNTRY);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Opens the same country fragment as showCountrysForResult, but onCreate passes true to
	 * CountrysFragment.newInstance for this action.
	 */
	public static void showCountrysAndCitysForResult(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, SelectActivity.class);
		intent.putExtra("action", ACTION_COUNTRY_CITY);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void showCountryCodeForResult(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, SelectActivity.class);
		intent.putExtra("action", ACTION_COUNTRY_CODE);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void showCurrenciesForResult(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, SelectActivity.class);
		intent.putExtra("action", ACTION_CURRENCY);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * The action codes only need to differ from each other and from 0. onCreate reads 0 when the
	 * extra is missing, and 0 matches no case.
	 */
	private static final int ACTION_LANG = 0x0a;
	private static final int ACTION_SEX = 0x14;
	private static final int ACTION_COST = 0x1e;
	private static final int ACTION_COUNTRY = 0x28;
	private static final int ACTION_COUNTRY_CITY = 0x29;
	private static final int ACTION_COUNTRY_CODE = 0x32;
	private static final int ACTION_CURRENCY = 0x3c;

	/**
	 * Back stack entry names for the drill-down steps; backStack() pops only the top entry,
	 * whatever its name.
	 */
	private static final String FRAGMENT_BACK_TAG_LEVEL = "language_level";
	private static final String FRAGMENT_BACK_TAG_PROVINCE = "country_province";
	private static final String FRAGMENT_BACK_TAG_CITY = "province_city";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fragment fragment = null;
		int action = getIntent().getIntExtra("action", 0);
		switch (action) {
		case ACTION_LANG:
			// isQuery is declared in this case and assigned again in the next, because all switch
			// cases share one scope.
			boolean isQuery = getIntent().getBooleanExtra("is_query", false);
			boolean isNeedLevel = getIntent().getBooleanExtra("is_need_level", false);
			fragment = LanguagesFragment.newInstance(isQuery, isNeedLevel);
			break;
		case ACTION_SEX:
			isQuery = getIntent().getBooleanExtra("is_query", false);
			fragment = SexesFragment.newInstance(isQuery);
			break;
		case ACTION_COST:
			fragment = CostsFragment.newInstance();
			break;
		case ACTION_COUNTRY:
			fragment = CountrysFragment.newInstance();
			break;
		case ACTION_COUNTRY_CITY:
			fragment = CountrysFragment.newInstance(true);
			break;
		case ACTION_COUNTRY_CODE:
			fragment = CountryCodesFragment.newInstance();
			break;
		case ACTION_CURRENCY:
			fragment = CurrenciesFragment.newInstance();
			break;
		default:
			// fragment stays null on this path, so the add below is skipped.
			finish();
			break;
		}

		// When the activity is re-created, the fragment manager restores the earlier fragments
		// itself, so adding again would stack a duplicate.
		if (fragment != null && savedInstanceState == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(android.R.id.content, fragment);
			ft.commit();
		}
	}

	void showLanguageLevels(Language language) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Using replace with addToBackStack means Back returns to the previous list instead of
		// closing the activity.
		ft.replace(android.R.id.content, LanguageLevelsFragment.newInstance(language));
		ft.addToBackStack(FRAGMENT_BACK_TAG_LEVEL);
		ft.commit();
	}

	void showProvinces(Country country) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(android.R.id.content, ProvincesFragment.newInstance(country));
		ft.addToBackStack(FRAGMENT_BACK_TAG_PROVINCE);
		ft.commit();
	}

	void showCitys(Country country, Province province) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(android.R.id.content, CitysFragment.newInstance(country, province));
		ft.addToBackStack(FRAGMENT_BACK_TAG_CITY);
		ft.commit();
	}

	void backStack() {
		getSupportFragmentManager().popBackStack();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// The action bar's up button acts like Back: it pops one drill-down level, or finishes the
		// activity when the stack is empty.
		if (itemId == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
