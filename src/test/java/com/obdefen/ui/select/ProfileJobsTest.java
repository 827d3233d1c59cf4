/*
 * Exercises the profile editor and its pickers on the Phone driver, logged in as Mei against a
 * backend seeded from a temp JSON file that tests later read back to see what was saved. Setup
 * writes a 16 by 16 PNG into a temp gallery directory published through device.gallery, so the
 * photo picker has face.png to offer. The default Locale is captured when the test object is built
 * and restored in stop(), since one test switches it to Chinese. Results are checked through view
 * text, the latest toast, which activity is on top and the data file.
 */
package com.obdefen.ui.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.prirovio.partner.R;

import backend.Server;
import device.Phone;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Editing my profile and the pickers, driven on the phone against the backend
 * replacement, with a user who completed the profile earlier.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    private static final String PROFILE = "com.obdefen.ui.main.other.UpdateInfoActivity";

    /**
     * Taken per test instance before any test changes the default.
     */
    private final Locale locale = Locale.getDefault();
    private File data;
    private Server server;
    private Phone phone;

    @Before
    public void logIn() throws Exception {
        data = File.createTempFile("users", ".json");
        // Mei logs in with her email and secret1; the stored password is a hash.
        Files.writeString(data.toPath(), "{\"nextId\":2,\"users\":[{\"id\":1,\"snname\":\"mei@example.com\","
                + "\"password\":\"e5e86212b9af265ceaa0d65f329d0f32\",\"activationstatus\":2,\"nickname\":\"Mei\","
                + "\"sex\":\"29612\",\"age\":\"25\",\"from\":\"1-0-0\",\"living\":\"1-103-113\",\"mothertongue\":\"17557\","
                + "\"speak\":[{\"ismothertongue\":0,\"lan\":\"17558\",\"level\":4}],"
                + "\"learning\":[{\"ismothertongue\":0,\"lan\":\"17567\",\"level\":2}]}]}");
        server = new Server(0, data.getPath());
        System.setProperty("api.url", server.url());
        File gallery = Files.createTempDirectory("gallery").toFile();
        System.setProperty("device.gallery", gallery.getPath());
        Bitmap face = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        // A single opaque colour gives the PNG real pixel content.
        face.eraseColor(0xffe57373);
        try (OutputStream out = new FileOutputStream(new File(gallery, "face.png"))) {
            face.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        phone = new Phone().start().waitMs(1500);
        android.os.Bundle login = new android.os.Bundle();
        // The log-in form is opened with action 11, as in the partner request tests.
        login.putInt("action", 11);
        phone.startActivity("com.obdefen.ui.account.AccountsActivity", login)
                .type("et_login_email", "mei@example.com").type("et_login_password", "secret1")
                .tap("btn_login_do").waitMs(2000);
    }

    @After
    public void stop() {
        Locale.setDefault(locale);
        server.stop();
    }

    @Test
    public void editMyProfile() throws Exception {
        Activity profile = phone.startActivity(PROFILE, null).waitMs(2000).activity();
        assertEquals("Mei", text(R.id.update_name_text));
        // Picks the gallery image written in setup.
        phone.tap("update_headig_lay").tap("face.png");
        phone.tap("update_name_lay").type("complete_edit_info", "Meimei").tap("complete_edit_info_btn");
        phone.tap("lay_update_school").type("complete_edit_info", "Fudan").tap("complete_edit_info_btn");
        phone.tap("lay_update_sex").tap("Male");
        // Three-step place picker: country, province, city.
        phone.tap("lay_update_birthday").tap("7");
        phone.tap("lay_update_living").tap("China").tap("Guangdong").tap("Shenzhen");
        // Adds Spanish at Advanced to the learn list, then confirms the list.
        phone.tap("lay_update_learn").tap("edit_lan_add1").tap("Spanish").tap("Advanced").tap("edit_lan_add");
        phone.type("et_update_note", "Hello from Shenzhen");
        phone.tap("lay_update_video").tap("play_video_submit");
        phone.tap("btn_update_submit").waitMs(3000);
        assertEquals("The video is uploaded", ShadowToast.getTextOfLatestToast());
        // A successful submit closes the editor.
        assertNotSame(profile, phone.activity());

        String saved = Files.readString(data.toPath());
        // The data file is read back; the saved video and face urls both start with http, so both
        // uploads reached the server.
        assertTrue(saved, saved.contains("\"partnerVideoUrl\": \"http") && saved.contains("\"facefile\": \"http"));
        // A fresh editor shows the saved values rather than the edited screen's state.
        phone.startActivity(PROFILE, null).waitMs(2000);
        assertEquals("Meimei", text(R.id.update_name_text));
        assertEquals("Fudan", text(R.id.tv_update_school));
        assertEquals("Male", text(R.id.tv_update_sex));
        assertEquals("7", text(R.id.tv_update_birthday));
        assertEquals("China Guangdong Shenzhen", text(R.id.tv_update_living));
        // The learn list keeps its seeded language and adds Spanish.
        assertTrue(text(R.id.tv_update_learn).matches(".*Japanese.*") && text(R.id.tv_update_learn).matches(".*Spanish.*"));
        assertEquals("Hello from Shenzhen", text(R.id.et_update_note));
    }

    @Test
    public void pickersAnswerTheirCallerInChinese() {
        // With a Chinese default locale, pickers show Chinese labels and must answer with them.
        Locale.setDefault(Locale.CHINA);
        phone.startActivity(PROFILE, null).waitMs(2000);
        assertEquals("女", text(R.id.tv_update_sex));
        phone.tap("lay_update_sex").tap("男");
        phone.tap("lay_update_from").tap("法国");
        phone.tap("lay_update_living").tap("美国").tap("加利福尼亚州").tap("旧金山");
        phone.tap("lay_update_speak").tap("法语");
        // The second-language line starts with the seeded language and adds the one picked.
        phone.tap("lay_update_speak_second").tap("edit_lan_add1").tap("德语").tap("Fluent").tap("edit_lan_add");
        // Choosing Secret leaves the birthday text empty.
        phone.tap("lay_update_birthday").tap("Secret");
        assertEquals("男", text(R.id.tv_update_sex));
        assertEquals("法国", text(R.id.tv_update_from));
        assertEquals("美国 加利福尼亚州 旧金山", text(R.id.tv_update_living));
        assertEquals("法语", text(R.id.tv_update_speak));
        assertEquals("英语 德语", text(R.id.tv_update_speak_second).trim());
        assertEquals("", text(R.id.tv_update_birthday));

        // The search screen's pickers are checked in Chinese as well.
        phone.back().startActivity("com.obdefen.ui.Search.SearchPartnerActivity", null);
        phone.tap("search_mother_layout").tap("所有语言").tap("search_sex_layout").tap("不限").tap("search_age_layout").tap("21-25");
        assertEquals("所有语言", text(R.id.search_mother_language_text));
        assertEquals("不限", text(R.id.search_choose_sex_text));
        assertEquals("21-25", text(R.id.search_partner_age_text));
    }

    @Test
    public void aLanguageListTakesThreeDifferentLanguages() {
        phone.startActivity(PROFILE, null).waitMs(2000);
        // Adding a language the list already holds is refused with a toast.
        phone.tap("lay_update_speak_second").tap("edit_lan_add1").tap("English").tap("Fluent");
        assertEquals("This language is already in the list", ShadowToast.getTextOfLatestToast());
        phone.tap("edit_lan_add1").tap("Spanish").tap("Beginner").tap("edit_lan_add1").tap("Arabic").tap("Beginner");
        // A fourth language is refused, so the list stays at three.
        phone.tap("edit_lan_add1").tap("Dutch").tap("Beginner");
        assertEquals("You can choose at most three languages", ShadowToast.getTextOfLatestToast());
        phone.tap("edit_lan_add");
        assertEquals("English Spanish Arabic", text(R.id.tv_update_speak_second).trim());
    }

    @Test
    public void refusedOrCancelledChoicesLeaveTheProfile() throws Exception {
        Activity profile = phone.startActivity(PROFILE, null).waitMs(2000).activity();
        // Every picker is left with back, the place picker after one step, so each field keeps its
        // seeded value.
        phone.tap("lay_update_sex").back().tap("lay_update_living").tap("China").back().back();
        phone.tap("update_headig_lay").back().tap("lay_update_video").back();
        assertEquals("Female", text(R.id.tv_update_sex));
        assertEquals("China Guangdong Guangzhou", text(R.id.tv_update_living));

        // Adding Chinese to the learn list makes submit refuse it as the mother tongue.
        phone.tap("lay_update_learn").tap("edit_lan_add1").tap("Chinese").tap("Advanced").tap("edit_lan_add");
        phone.tap("btn_update_submit").waitMs(1000);
        assertEquals("A language you learn can't be your mother tongue", ShadowToast.getTextOfLatestToast());
        assertEquals(profile, phone.activity());
        // The learning entry seeded in setup is still in the data file, so nothing was saved.
        assertTrue(Files.readString(data.toPath()).contains("\"lan\": \"17567\""));
    }

    @Test
    public void aFailedSubmitKeepsTheScreenOpen() {
        Activity profile = phone.startActivity(PROFILE, null).waitMs(2000).activity();
        // The server is stopped before submit so the save request fails.
        server.stop();
        phone.tap("btn_update_submit").waitMs(2000);
        assertEquals("Your profile could not be saved", ShadowToast.getTextOfLatestToast());
        assertEquals(profile, phone.activity());
    }

    @Test
    public void anEmptySchoolOpensItsEditorBlank() throws Exception {
        // The school is emptied on the backend directly, before the editor loads the profile.
        server.post("app/completeInfo.json", "loginId", "1", "school", "");
        phone.startActivity(PROFILE, null).waitMs(2000).tap("lay_update_school");
        assertEquals("", text(R.id.complete_edit_info));
    }

    private String text(int id) {
        return ((TextView) phone.activity().findViewById(id)).getText().toString();
    }
}
