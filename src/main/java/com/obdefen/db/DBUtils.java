/*
 * Reads localized lookup data from a read-only SQLite database whose file name is kept in private
 * SharedPreferences. setDBName has to store a name before any query runs, because every query goes
 * through getDataBase, which resolves that name under the app's database directory. Most query
 * methods pick a text column from the default locale's language: "zh" selects the Chinese column
 * and any other language selects the English one. They then run one select, map the rows into
 * small data objects or a single string, and close the cursor and database after reading. Nothing
 * is cached, and each query call opens its own connection.
 */
package com.obdefen.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdefen.db.data.City;
import com.obdefen.db.data.Cost;
import com.obdefen.db.data.Country;
import com.obdefen.db.data.CountryCode;
import com.obdefen.db.data.Currency;
import com.obdefen.db.data.Language;
import com.obdefen.db.data.Province;
import com.obdefen.db.data.Sex;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 数据库工具类
 */
public class DBUtils {
    /**
     * Used only to reach the SharedPreferences file and to resolve the database path.
     */
    private Context mContext;
    private final static String SP_DB_CFG_NAME = "international_db_cfg";
    /**
     * Holds the single key "db_file_name". It is opened in the constructor, so setDBName and
     * getDBName read and write the same preferences file.
     */
    private SharedPreferences mSharedPreferences;

    private DBUtils(Context context) {
        mContext = context;
        mSharedPreferences = mContext.getSharedPreferences(SP_DB_CFG_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Creates a new instance on every call; there is no shared singleton. This costs little
     * because the only persistent state lives in SharedPreferences.
     */
    public static DBUtils getInstance(Context context) {
        DBUtils util = new DBUtils(context);
        return util;
    }

    /**
     * commit() writes synchronously, so a getDataBase call made right after this one already sees
     * the new name.
     */
    public void setDBName(String name) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("db_file_name", name);
        editor.commit();
    }

    /**
     * Falls back to an empty default when setDBName has never stored a name.
     */
    public String getDBName() {
        return mSharedPreferences.getString("db_file_name", "");
    }

    /**
     * Opens the file named by getDBName under Context.getDatabasePath in read-only mode. The
     * caller owns the returned database and closes it when done, as every method below does.
     */
    public SQLiteDatabase getDataBase() {
        String name = getDBName();
        File file = mContext.getDatabasePath(name);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
        return db;
    }

    /**
     * Returns one entry of the language table by id, read from the "chinese" column under a "zh"
     * locale and from "us" otherwise.
     */
    public String getValue(String id) {
        String col = "us";
        String lan = Locale.getDefault().getLanguage();
        switch (lan) {
            case "zh":
                col = "chinese";
                break;
            default:
                col = "us";
                break;
        }
        // The column name is concatenated into the SQL because placeholders cannot bind
        // identifiers, and col is only ever one of two fixed literals. The id itself is bound as a
        // parameter.
        String sql = "select " + col + " from language where id=?";
        SQLiteDatabase db = getDataBase();
        Cursor cursor = db.rawQuery(sql, new String[]{id});
        // The result of moveToFirst is ignored. If no row matches, getString throws, the catch
        // keeps name as "", and the cursor and database are still closed.
        cursor.moveToFirst();
        int index = cursor.getColumnIndex(col);
        String name = "";
        try {
            name = cursor.getString(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        cursor.close();
        db.close();
        return name;
    }

    /**
     * Uses the same single-row lookup as getValue, against the country table with the name_cn or
     * name_en column.
     */
    public String getCountry(String id) {
        String col = "name_en";
        String lan = Locale.getDefault().getLanguage();
        switch (lan) {
            case "zh":
                col = "name_cn";
                break;
            default:
                col = "name_en";
                break;
        }
        String sql = "select " + col + " from country where id=?";
        SQLiteDatabase db = getDataBase();
        Cursor cursor = db.rawQuery(sql, new String[]{id});
        cursor.moveToFirst();
        int index = cursor.getColumnIndex(col);
        String name = "";
        try {
            name = cursor.getString(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        cursor.close();
        db.close();
        return name;
    }

    /**
     * Returns every country as id and name pairs, in the order the table yields them.
     */
    public ArrayList<Country> getCountrys() {
        String col = "name_en";
        String lan = Locale.getDefault().getLanguage();
        switch (lan) {
            case "zh":
                col = "name_cn";
                break;
            default:
                col = "name_en";
                break;
        }

        String sql = "select id," + col + " from country";
        SQLiteDatabase db = getDataBase();
        Cursor cursor = db.rawQuery(sql, new String[]{});

        int count = cursor.getCount();
        // An empty table gives null rather than an empty list, so callers must check for null.
        if (count <= 0) {
            return null;
        }

        ArrayList<Country> list = new ArrayList<>(count);
        // A new cursor sits before the first row, so moveToNext visits every row once in order.
        // The column indexes are looked up on each row, and a -1 (column not found) skips that
        // row.
        while (cursor.moveToNext()) {
            int indexId = cursor.getColumnIndex("id");
            int indexName = cursor.getColumnIndex(col);
            if (indexId == -1) {
                continue;
            }
            if (indexName == -1) {
                continue;
            }
            Country country = new Country();
            country.id = cursor.getInt(indexId);
            country.name = cursor.getString(indexName);

            list.add(country);
        }
        cursor.close();
        db.close();
        return list;
    }

    /**
     * The city table holds both provinces and cities, so this one lookup serves either kind of id.
     */
    public String getProvinceOrCityName(String id) {
        String col = "name_en";
        String lan = Locale.getDefault().getLanguage();
        switch (lan) {
            case "zh":
                col = "name_cn";
                break;
            default:
                col = "name_en";
                break;
        }
        String sql = "select " + col + " from city where id=?";
        SQLiteDatabase db = getDataBase();
        Cursor cursor = db.rawQuery(sql, new String[]{id});
        cursor.moveToFirst();
        int index = cursor.getColumnIndex(col);
        String name = "";
        try {
            name = cursor.getString(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        cursor.close();
        db.close();
        return name;
    }

    /**
     * Provinces are city rows with parent_id 0 that belong to the given country. A null country,
     * or a country with no such rows, gives null.
     */
    public ArrayList<Province> getProvinces(Country country) {
        int count = 0;
        ArrayList<Province> list = null;
        if (country != null) {
            String col = "name_en";
            String lan = Locale.getDefault().getLanguage();
            switch (lan) {
                case "zh":
                    col = "name_cn";
                    break;
                default:
                    col = "name_en";
                    break;
            }

            // The province level is told apart from the city level only by parent_id being 0.
            String sql = "select id," + col + " from city where country_id=? and parent_id=0";
            SQLiteDatabase db = getDataBase();
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(country.id)});

            count = cursor.getCount();
            if (count > 0) {

                list = new ArrayList<>(count);
                while (cursor.moveToNext()) {
                    int indexId = cursor.getColumnIndex("id");
                    int indexName = cursor.getColumnIndex(col);
                    if (indexId == -1) {
                        continue;
                    }
                    if (indexName == -1) {
                        continue;
                    }
                    Province province = new Province();
                    province.id = cursor.getInt(indexId);
                    province.name = cursor.getString(indexName);

                    list.add(province);
                }
                cursor.close();
                db.close();
            }
        }
        return list;
    }

    /**
     * Cities are city rows whose parent_id equals the province's id, which makes the city table a
     * two-level tree. A null province, or no children, gives null.
     */
    public ArrayList<City> getCitys(Province province) {
        int count = 0;
        ArrayList<City> list = null;
        if (province != null) {
            String col = "name_en";
            String lan = Locale.getDefault().getLanguage();
            switch (lan) {
                case "zh":
                    col = "name_cn";
                    break;
                default:
                    col = "name_en";
                    break;
            }

            String sql = "select id," + col + " from city where parent_id=?";
            SQLiteDatabase db = getDataBase();
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(province.id)});

            count = cursor.getCount();
            if (count > 0) {

                list = new ArrayList<>(count);
                while (cursor.moveToNext()) {
                    int indexId = cursor.getColumnIndex("id");
                    int indexName = cursor.getColumnIndex(col);
                    if (indexId == -1) {
                        continue;
                    }
                    if (indexName == -1) {
                        continue;
                    }
                    City city = new City();
                    city.id = cursor.getInt(indexId);
                    city.name = cursor.getString(indexName);

                    list.add(city);
                }
                cursor.close();
                db.close();
            }
        }
        return list;
    }

    /**
     * Reads all four columns with no locale choice, so each CountryCode carries both names and the
     * caller picks one. A row is skipped if any of the four column lookups returns -1.
     */
    public ArrayList<CountryCode> getCountryCodes() {
        String sql = "select id,yw,zw,dm from country_code";
        SQLiteDatabase db = getDataBase();
        Cursor cursor = db.rawQuery(sql, new String[]{});

        int count = cursor.getCount();
        if (count <= 0) {
            return null;
        }

        ArrayList<CountryCode> list = new ArrayList<>(count);
        while (cursor.moveToNext()) {
            int indexId = cursor.getColumnIndex("id");
            int indexNameEn = cursor.getColumnIndex("yw");
            int indexNameZh = cursor.getColumnIndex("zw");
            int indexCode = cursor.getColumnIndex("dm");
            if (indexId == -1) {
                continue;
            }
            if (indexNameEn == -1) {
                continue;
            }
            if (indexNameZh == -1) {
                continue;
            }
            if (indexCode == -1) {
                continue;
            }
            CountryCode code = new CountryCode();
            code.id = cursor.getInt(indexId);
            code.nameEn = cursor.getString(indexNameEn);
            code.nameZh = cursor.getString(indexNameZh);
            code.code = cursor.getString(indexCode);

            list.add(code);
        }
        cursor.close();
        db.close();
        return list;
    }

    /**
     * Same as getLanguages(false).
     */
    public ArrayList<Language> getLanguages() {
        return getLanguages(false);
    }

    /**
     * Reads language rows with ids in an inclusive fixed range, then moves a few entries to the
     * front of the list. The query flag widens the range by one id at the start.
     */
    public ArrayList<Language> getLanguages(boolean query) {

        String col = "us";
        String lan = Locale.getDefault().getLanguage();
        switch (lan) {
            case "zh":
                col = "chinese";
                break;
            default:
                col = "us";
                break;
        }
        // With query set, startId becomes 17556, so the row with that id, if present, comes first
        // and shifts every other position by one.
        int startId = 17557;
        if (query) {
            startId -= 1;
        }
        int endId = 17635;
        String sql = "select id," + col + " from language where id>=? and id<=?";
        SQLiteDatabase db = getDataBase();
        Cursor cursor = db.rawQuery(sql, new String[]{startId + "", endId + ""});

        int count = cursor.getCount();
        if (count <= 0) {
            return null;
        }

        ArrayList<Language> list = new ArrayList<>(count);
        while (cursor.moveToNext()) {
            int indexId = cursor.getColumnIndex("id");
            int indexName = cursor.getColumnIndex(col);
            if (indexId == -1) {
                continue;
            }
            if (indexName == -1) {
                continue;
            }
            Language language = new Language();
            language.id = cursor.getInt(indexId);
            language.name = cursor.getString(indexName);

            list.add(language);
        }
        cursor.close();
        db.close();
        // The reordering depends on list positions. It needs at least 12 rows without query and 13
        // with query; with fewer rows, get or remove throws IndexOutOfBoundsException. Rows
        // skipped above would also shift which entries move.
        if (query) {
            Language languageLast;
            Language language0, language1, language11;
            // Trace for query: [b0,b1,b2,...,b12,...]. Two remove(1) calls take out b1 and b2, and
            // b12 then sits at index 10 and is removed. Inserting at 1, 2 and 3 gives
            // [b0,b2,b1,b12,b3,...], so the extra leading row stays first.
            language0 = list.get(1);
            language1 = list.get(2);
            language11 = list.get(12);
            list.remove(1);
            list.remove(1);
            list.remove(10);

            languageLast = language1;
            list.add(1, languageLast);

            languageLast = language0;
            list.add(2, languageLast);

            languageLast = language11;
            list.add(3, languageLast);
        } else {
            Language languageLast;
            Language language0, language1, language10;
            // Trace without query: [a0,a1,...,a11,...]. Two remove(0) calls drop a0 and a1, which
            // moves a11 to index 9, and that is removed too. Inserting at 0, 1 and 2 gives
            // [a1,a0,a11,a2,...,a10,a12,...].
            language0 = list.get(0);
            language1 = list.get(1);
            language10 = list.get(11);
            list.remove(0);
            list.remove(0);
            list.remove(9);

            languageLast = language1;
            list.add(0, languageLast);

            languageLast = language0;
            list.add(1, languageLast);

            languageLast = language10;
            list.add(2, languageLast);
        }
        return list;
    }

    /**
     * Reads the two language rows with ids 29612 and 29668. When query is true, a synthetic entry
     * with id 1 and a locale-specific "no limit" label is placed first.
     */
    public ArrayList<Sex> getSexes(boolean query) {
        String col = "us";
        // The label follows the same locale rule as the column: the Chinese text under "zh" and
        // the English text otherwise.
        String unlimited = "Unlimited";
        String lan = Locale.getDefault().getLanguage();
        switch (lan) {
            case "zh":
                col = "chinese";
                unlimited = "不限";
                break;
            default:
                col = "us";
                unlimited = "Unlimited";
                break;
        }

        String sql = "select id," + col + " from language where id=? or id=?";
        SQLiteDatabase db = getDataBase();
        Cursor cursor = db.rawQuery(sql, new String[]{"29612", "29668"});

        ArrayList<Sex> list = null;
        int count = cursor.getCount();
        // The synthetic entry is added only inside this branch, so with no matching rows the
        // result is null even when query is true.
        if (count > 0) {

            // The capacity is the row count. The extra synthetic entry simply grows the list.
            list = new ArrayList<>(count);

            Sex sex = new Sex();
            sex.id = 1;
            sex.name = unlimited;
            if (query) {
                list.add(sex);
            }
            while (cursor.moveToNext()) {
                int indexId = cursor.getColumnIndex("id");
                int indexName = cursor.getColumnIndex(col);
                if (indexId == -1) {
                    continue;
                }
                if (indexName == -1) {
                    continue;
                }
                sex = new Sex();
                sex.id = cursor.getInt(indexId);
                sex.name = cursor.getString(indexName);

                list.add(sex);
            }
            cursor.close();
            db.close();
        }
        return list;
    }

    /**
     * Reads language rows with ids 29715 through 29717 inclusive. When at least one row exists, it
     * puts a synthetic Cost with id 2 and the label "Any" or "不限" first.
     */
    public ArrayList<Cost> getCosts() {
        String col = "us";
        String unlimited = "Any";
        String lan = Locale.getDefault().getLanguage();
        switch (lan) {
            case "zh":
                col = "chinese";
                unlimited = "不限";
                break;
            default:
                col = "us";
                unlimited = "Any";
                break;
        }
        int startId = 29715;
        int endId = 29717;
        String sql = "select id," + col + " from language where id>=? and id<=?";
        SQLiteDatabase db = getDataBase();
        Cursor cursor = db.rawQuery(sql, new String[]{startId + "", endId + ""});

        int count = cursor.getCount();
        // With no rows the method returns null, and the synthetic entry is not added.
        if (count <= 0) {
            return null;
        }

        ArrayList<Cost> list = new ArrayList<>(count);
        Cost costLast = new Cost();
        costLast.id = 2;
        costLast.name = unlimited;
        list.add(costLast);
        while (cursor.moveToNext()) {
            int indexId = cursor.getColumnIndex("id");
            int indexName = cursor.getColumnIndex(col);
            if (indexId == -1) {
                continue;
            }
            if (indexName == -1) {
                continue;
            }
            Cost cost = new Cost();
            cost.id = cursor.getInt(indexId);
            cost.name = cursor.getString(indexName);

            list.add(cost);
        }
        cursor.close();
        db.close();
        return list;
    }

    /**
     * Maps language rows with ids 29702 through 29711 inclusive into Currency objects in table
     * order. No rows gives null, not an empty list.
     */
    public ArrayList<Currency> getCurrencies() {
        String col = "us";
        String lan = Locale.getDefault().getLanguage();
        switch (lan) {
            case "zh":
                col = "chinese";
                break;
            default:
                col = "us";
                break;
        }
        int startId = 29702;
        int endId = 29711;
        String sql = "select id," + col + " from language where id>=? and id<=?";
        SQLiteDatabase db = getDataBase();
        Cursor cursor = db.rawQuery(sql, new String[]{startId + "", endId + ""});

        ArrayList<Currency> list = null;
        int count = cursor.getCount();
        if (count > 0) {

            list = new ArrayList<>(count);
            while (cursor.moveToNext()) {
                int indexId = cursor.getColumnIndex("id");
                int indexName = cursor.getColumnIndex(col);
                if (indexId == -1) {
                    continue;
                }
                if (indexName == -1) {
                    continue;
                }
                Currency currency = new Currency();
                currency.id = cursor.getInt(indexId);
                currency.name = cursor.getString(indexName);

                list.add(currency);
            }
            cursor.close();
            db.close();
        }
        return list;
    }
}
