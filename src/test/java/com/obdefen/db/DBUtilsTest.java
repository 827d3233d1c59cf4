/*
 * Installs the dictionary database from the app's assets into the test device's database folder
 * before each test, then checks DBUtils lookups against it. Name lookups return the column for the
 * default locale, so the tests pin the locale to US and switch to China inside a test. The saved
 * locale is restored afterwards. installDictionary is public and static so that other test classes
 * can set up the same database.
 */
package com.obdefen.db;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.obdefen.db.data.City;
import com.obdefen.db.data.Country;
import com.obdefen.db.data.Language;
import com.obdefen.db.data.Province;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/**
 * Lookups on the dictionary DB that the app ships, installed as StartActivity does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DBUtilsTest {

    /**
     * Captured when the test instance is built, before install changes the default.
     */
    private final Locale locale = Locale.getDefault();
    private DBUtils db;

    /** Installs the dictionary DB that the app ships, as StartActivity does at the first start. */
    public static DBUtils installDictionary(Context context) throws IOException {
        File file = context.getDatabasePath("international_1.db");
        // The databases folder may not exist yet on a fresh test device.
        file.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open("international_1.db")) {
            // Overwriting gives each test the shipped copy, whatever an earlier test wrote.
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        DBUtils db = DBUtils.getInstance(context);
        // The name given here must match the file copied above.
        db.setDBName("international_1.db");
        return db;
    }

    @Before
    public void install() throws Exception {
        db = installDictionary(RuntimeEnvironment.getApplication());
        Locale.setDefault(Locale.US);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void namesByIdInTheLocalesColumn() {
        assertEquals("Female", db.getValue("29612"));
        // An unknown id yields an empty string, not null.
        assertEquals("", db.getValue("12345"));
        assertEquals("China", db.getCountry("1"));
        assertEquals("Guangzhou", db.getProvinceOrCityName("113"));
        // Switching the locale mid-test changes the column that later calls read.
        Locale.setDefault(Locale.CHINA);
        assertEquals("男", db.getValue("29668"));
        assertEquals("人民币", db.getValue("29702"));
        assertEquals("广东", db.getProvinceOrCityName("103"));
    }

    @Test
    public void languagesComeInThePickersOrder() {
        assertEquals(List.of(17558, 17557, 17568, 17559), ids(db.getLanguages()).subList(0, 4));
        // Passing true puts 17556 ahead of the same order the plain list has.
        assertEquals(List.of(17556, 17558, 17557, 17568, 17559), ids(db.getLanguages(true)).subList(0, 5));
        assertEquals(20, db.getLanguages().size());
    }

    @Test
    public void pickerListsReadTheirIdRanges() {
        // With true the sex list starts at id 1; with false it starts at the 29612 dictionary
        // entry.
        assertEquals(1, db.getSexes(true).get(0).id);
        assertEquals(29612, db.getSexes(false).get(0).id);
        assertEquals(4, db.getCosts().size());
        assertEquals(29702, db.getCurrencies().get(0).id);
        assertEquals(10, db.getCurrencies().size());
        assertEquals("86", db.getCountryCodes().get(0).code);

        Country china = db.getCountrys().get(0);
        assertEquals("China", china.name);
        ArrayList<Province> provinces = db.getProvinces(china);
        assertEquals(5, provinces.size());
        // Guangdong is the third of China's five provinces and has exactly two cities.
        Province guangdong = provinces.get(2);
        assertEquals("Guangdong", guangdong.name);
        List<String> cities = new ArrayList<>();
        for (City city : db.getCitys(guangdong)) {
            cities.add(city.name);
        }
        assertEquals(List.of("Guangzhou", "Shenzhen"), cities);
    }

    private static List<Integer> ids(List<Language> languages) {
        List<Integer> ids = new ArrayList<>();
        for (Language language : languages) {
            ids.add(language.id);
        }
        return ids;
    }
}
