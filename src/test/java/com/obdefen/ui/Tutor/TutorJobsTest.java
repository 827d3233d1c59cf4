/*
 * End-to-end Robolectric tests of the tutor features, driven through a scripted Phone against a
 * local Server that reads a JSON data file. setUp gives each test a fresh server and dictionary
 * database, and clears the stored login and picture paths. Tests needing more users or orders stop
 * the server and call startServer again with extra JSON. Results are checked through the phone's
 * text dump, view ids, the signed-in account, or by asking the backend directly with ask and
 * tutor. List rows are addressed from index 1 because each pull-to-refresh list has its loading
 * header at row 0.
 */
package com.obdefen.ui.Tutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.prirovio.partner.R;
import com.obdefen.api.utils.AccountManager;
import com.obdefen.api.utils.ImagePathManager;
import com.obdefen.data.Order;
import com.obdefen.db.DBUtilsTest;
import com.obdefen.ui.Tutor.BecomeTutor.BecomeTutorFailActivity;
import com.obdefen.ui.Tutor.BecomeTutor.WaitResultActivity;
import com.obdefen.ui.chat.ChatActivity;
import com.obdefen.ui.main.up.ClassActivity;
import com.obdefen.ui.main.up.TutorInfoActivity;
import com.obdefen.view.pulltorefresh.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Server;
import device.Phone;

/**
 * Become a tutor, search tutors, a tutor's details, my tutors and students, edit tutor data, the
 * older tutor screens and classes, run on the phone against the backend replacement.
 * Tina (1) is a tutor, Sam (2) a student, Tom (3) a tutor of English; all use the password secret1.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorJobsTest {

    /**
     * Stored password value given to every user in the server data; logIn types secret1.
     */
    private static final String PASSWORD = "e5e86212b9af265ceaa0d65f329d0f32";

    /**
     * Replaced whenever a test calls startServer again; tearDown stops whichever server is
     * current.
     */
    private Server server;
    private Phone phone;
    /**
     * Temporary folder holding the gallery picture and the server's data file.
     */
    private File dir;
    /** Tomorrow at 10:00, Tina's free hour. */
    private Calendar free;

    @Before
    public void setUp() throws Exception {
        phone = new Phone();
        // Only the date matters here: the server data gives the free slot its hour of 10.
        free = Calendar.getInstance();
        free.add(Calendar.DAY_OF_MONTH, 1);
        dir = Files.createTempDirectory("tutors").toFile();
        // A small PNG named card.png, which the gallery pickers in the tests select by name.
        Bitmap picture = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(new File(dir, "card.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Points the phone's gallery at the folder holding card.png.
        System.setProperty("device.gallery", dir.getPath());
        startServer("", "");
        // Clearing the stored login and picture paths keeps one test's account and wizard inputs
        // out of the next test.
        AccountManager.getInstance(RuntimeEnvironment.getApplication()).clearLoginInfo();
        ImagePathManager.getInstance(RuntimeEnvironment.getApplication()).clear();
        // Screens show names from the dictionary; for example, the living code 1-102-112 shows as
        // China Shanghai Shanghai.
        DBUtilsTest.installDictionary(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Stops whichever server is current, including one the test started itself.
        server.stop();
    }

    /**
     * Writes the data file and starts a server on it. Tina and Tom are tutors, and Sam is a
     * student learning 17557. moreUsers is spliced into the users array after Tom, so it must
     * start with a comma. orders follows the array's closing bracket, so it must start with a
     * comma and the orders key.
     */
    private void startServer(String moreUsers, String orders) throws Exception {
        String tutor = ",\"activationstatus\":2,\"tutorstatus\":3,\"tutornote\":\"I teach with patience\"";
        File data = new File(dir, "data.json");
        // Calendar.MONTH is zero-based, so for a free day in May the data holds month 4, while the
        // lesson test asks the calendar for month 5.
        Files.writeString(data.toPath(), "{\"nextId\":4,\"users\":["
                + "{\"id\":1,\"snname\":\"tina@example.com\",\"password\":\"" + PASSWORD + "\",\"nickname\":\"Tina\","
                + "\"sex\":\"29612\",\"from\":\"1-0-0\",\"living\":\"1-102-112\",\"tag\":\"Beginners,HSK\"" + tutor + ","
                + "\"teach\":[{\"ismothertongue\":1,\"lan\":\"17557\",\"level\":5}],"
                + "\"tutorRelation\":[{\"course\":\"Chinese for beginners\",\"classNote\":\"Pinyin and tones\",\"courseId\":\"c1\",\"pay\":\"80\"}],"
                + "\"freetime\":[{\"year\":\"" + free.get(Calendar.YEAR) + "\",\"month\":\"" + free.get(Calendar.MONTH)
                + "\",\"day\":\"" + free.get(Calendar.DAY_OF_MONTH) + "\",\"hour\":10}]},"
                + "{\"id\":2,\"snname\":\"sam@example.com\",\"password\":\"" + PASSWORD + "\",\"nickname\":\"Sam\","
                + "\"sex\":\"29668\",\"from\":\"8-0-0\",\"living\":\"1-101-111\",\"activationstatus\":2,\"mothertongue\":\"17558\","
                + "\"learning\":[{\"ismothertongue\":0,\"lan\":\"17557\",\"level\":1}]},"
                + "{\"id\":3,\"snname\":\"tom@example.com\",\"password\":\"" + PASSWORD + "\",\"nickname\":\"Tom\","
                + "\"sex\":\"29668\",\"from\":\"1-0-0\",\"living\":\"1-102-112\"" + tutor + ","
                + "\"teach\":[{\"ismothertongue\":1,\"lan\":\"17558\",\"level\":5}],"
                + "\"tutorRelation\":[{\"course\":\"English\",\"classNote\":\"\",\"courseId\":\"c2\",\"pay\":\"150\"}]}"
                + moreUsers + "]" + orders + "}");
        server = new Server(0, data.getPath());
        // Updated after every start, since each server gives its own url.
        System.setProperty("api.url", server.url());
    }

    private void logIn(String user) {
        Bundle login = new Bundle();
        // The 2000 ms wait lets the login request finish before the caller goes on.
        login.putInt("action", 11);
        phone.startActivity("com.obdefen.ui.account.AccountsActivity", login)
                .type("et_login_email", user).type("et_login_password", "secret1").tap("btn_login_do").waitMs(2000);
    }

    private Phone open(String activity, String key, String value) {
        Bundle extras = new Bundle();
        // A null key starts the activity with empty extras.
        if (key != null) {
            extras.putString(key, value);
        }
        return phone.startActivity(activity, extras).waitMs(1500);
    }

    private void assertShows(String text) {
        String screen = phone.show();
        // The whole screen dump is the failure message, so a miss shows what was on screen.
        assertTrue(screen, screen.contains(text));
    }

    private String text(int id) {
        return ((TextView) phone.activity().findViewById(id)).getText().toString();
    }

    /** The backend's answer to a request, as the app would make it. */
    private JSONObject ask(String path, String... params) throws Exception {
        // Goes straight to the backend, bypassing the phone, to check or set server state.
        return new JSONObject(server.post(path, params));
    }

    private JSONObject tutor(String id) throws Exception {
        // The tutor object from the backend's detail answer for a user id.
        return ask("app/tutor/detail.json", "id", id).getJSONObject("tutor");
    }

    private void submitNames(String missing) {
        // Taps the wizard's submit button and expects a toast quoting missing.
        phone.tap("become_tutor_synmit_btn");
        assertShows("toast: \"" + missing + "\"");
    }

    @Test
    public void becomeTutorThroughTheWizardRejectedThenApproved() throws Exception {
        // Sam starts as a student, so UpdateInfoActivity offers the way to become a tutor;
        // become_note_next passes the notes page.
        logIn("sam@example.com");
        phone.startActivity("com.obdefen.ui.main.other.UpdateInfoActivity", null).waitMs(1500)
                .tap("no_tutor_become").tap("become_note_next");
        // Each submit names the first part still missing, in the wizard's order.
        submitNames("Please add at least one lesson");
        // One lesson is added; its name and pay reach the backend's tutorRelation.
        phone.tap("lay_become_tutor_lesson").tap("tutor_add_lesson").type("add_course_name_et", "Business Chinese")
                .type("add_course_pay_et", "120").type("become_tutor_lear_text", "Meetings and mail").tap("add_course_next")
                .tap("become_tutor_two_next");
        submitNames("Please choose the language you teach");
        // The first language in the picker is 17558, which the backend then stores as the taught
        // language.
        phone.tap("lay_become_tutor_lan").tap("lv_select_lang[0]");
        submitNames("Please add your identity card");
        // For the identity card, card.png is picked from the gallery folder prepared in setUp.
        phone.tap("lay_become_tutor_id").tap("bt_add_idcard_ig").tap("card.png").tap("become_tutor_three_next")
                .tap("become_tutor_four_next");
        submitNames("Please add an education or teaching certificate");
        // The certificate is added on the next page of the same identity section.
        phone.tap("lay_become_tutor_id").tap("become_tutor_three_next").tap("bt_add_edu_ig1").tap("card.png")
                .tap("become_tutor_four_next");
        submitNames("Please write an introduction");
        phone.tap("lay_become_tutor_introduction").type("become_tutor_introduction_edit", "Ten years in business")
                .tap("tutor_introduction_next");
        submitNames("Please add a video");
        // The waits give the video screen time to open and to submit.
        phone.tap("lay_become_tutor_video").waitMs(500).tap("play_video_submit").waitMs(300);
        submitNames("Please add tags");
        phone.tap("lay_become_tutor_tag").tap("Business").tap("HSK").tap("tutor_tag_next");
        // A long tap on the week view marks one free hour, stored as one freetime entry.
        phone.tap("lay_become_tutor_time").longTap("tutor_weekView").tap("free_time_submit_toolbar");
        phone.tap("become_tutor_synmit_btn").waitMs(3000);
        assertShows("toast: \"Your application has been sent\"");
        assertEquals(WaitResultActivity.class, phone.activity().getClass());
        JSONObject sam = tutor("2");
        assertEquals("Business,HSK", sam.getString("tag"));
        assertEquals("Ten years in business", sam.getString("tutornote"));
        assertEquals("Business Chinese", sam.getJSONArray("tutorRelation").getJSONObject(0).getString("course"));
        assertEquals("17558", sam.getJSONArray("teach").getJSONObject(0).getString("lan"));
        assertEquals(1, sam.getJSONArray("freetime").length());
        // The uploaded video is served by the backend, so its url starts with the server's.
        assertTrue(sam.getString("videointrourl").startsWith(server.url()));
        // Sam's address appears in the server's pending list after the submit.
        assertTrue(server.command("pending").contains("sam@example.com"));

        server.command("reject 2");
        // Restarting WaitResultActivity after a rejection must forward to the failure screen.
        phone.startActivity(WaitResultActivity.class.getName(), null).waitMs(1500);
        assertEquals(BecomeTutorFailActivity.class, phone.activity().getClass());
        // Trying again sends the stored application once more.
        phone.tap("beacome_tutor_fail_btn").tap("become_note_next").tap("become_tutor_synmit_btn").waitMs(3000);
        assertEquals(WaitResultActivity.class, phone.activity().getClass());
        server.command("approve 2");
        phone.startActivity(WaitResultActivity.class.getName(), null).waitMs(1500);
        assertEquals("Congratulations, you are now a tutor!", text(R.id.become_tutor_wait_title));
        // Approval raises the stored account's tutorStatus to 3, the value Tina and Tom have in
        // the data.
        assertEquals(3, AccountManager.getInstance(phone.activity()).getAccount().tutorStatus);
    }

    @Test
    public void becomeTutorIntroductionOpensWithWhatWasWritten() {
        logIn("sam@example.com");
        // The introduction written and left is put back into the edit field on reopening, and is
        // also kept in ImagePathManager.
        phone.startActivity("com.obdefen.ui.Tutor.BecomeTutor.BecomeTutorActivit", null).waitMs(500)
                .tap("lay_become_tutor_introduction").type("become_tutor_introduction_edit", "Ten years in business")
                .tap("tutor_introduction_next").tap("lay_become_tutor_introduction");
        assertEquals("Ten years in business", text(R.id.become_tutor_introduction_edit));
        phone.tap("tutor_introduction_next");
        assertEquals("Ten years in business", ImagePathManager.getInstance(phone.activity()).getIntroduction());
    }

    @Test
    public void searchTutorsWithFiltersAndHistory() {
        logIn("sam@example.com");
        // A name that matches nobody shows the empty-result row.
        open(TutorSearchActivity.class.getName(), null, null).type("searchBar", "Nobody").tap("tv_search_tutor_relation")
                .waitMs(1500);
        assertShows("#tv_item_result_nobody");
        open(TutorSearchActivity.class.getName(), null, null);
        // The previous search text is offered first in the search bar's suggestions.
        assertEquals("Nobody", ((AutoCompleteTextView) phone.activity().findViewById(R.id.searchBar)).getAdapter().getItem(0));
        // Picks a row from each filter list: pay 1, sex 1, origin 0, then living country 0,
        // province 1 and city 0, which reads as China Shanghai Shanghai.
        phone.tap("search_pay_layout").tap("select_pay_list[1]").tap("tutor_search_sex_layout").tap("lv_select_main[1]")
                .tap("search_tutor_from_layout").tap("lv_select_main[0]")
                .tap("search_tuto_living_layout").tap("lv_select_main[0]").tap("lv_select_main[1]").tap("lv_select_main[0]");
        assertEquals("China Shanghai Shanghai", text(R.id.search_tutor_address_text));
        phone.tap("tv_search_tutor_relation").waitMs(1500);
        String list = phone.show();
        assertTrue(list, list.contains("\"Tina\"") && !list.contains("\"Tom\""));
        // Teaching English alone finds Tom.
        open(TutorSearchActivity.class.getName(), null, null).tap("search_teach_layout").tap("lv_select_lang[0]")
                .tap("tv_search_tutor_relation").waitMs(1500);
        list = phone.show();
        assertTrue(list, list.contains("\"Tom\"") && !list.contains("\"Tina\""));
        // list[1] is the first tutor, since row 0 is the list's header.
        phone.tap("list[1]").waitMs(1500);
        assertEquals("Tom", text(R.id.tv_tutor_info_name));
    }

    @Test
    public void pullingAnEmptyTutorSearchEndsTheRefresh() {
        logIn("sam@example.com");
        open(TutorSearchActivity.class.getName(), null, null).type("searchBar", "Nobody").tap("tv_search_tutor_relation")
                .waitMs(1500);
        // Pulling with nothing to load must still hide the refreshing header and keep the empty
        // row.
        phone.pull("ppc_search_result_list").waitMs(1500);
        String screen = phone.show();
        assertFalse(screen, screen.contains("Refreshing"));
        assertShows("#tv_item_result_nobody");
    }

    @Test
    public void tutorDetailsLessonFreeTimesAndChat() throws Exception {
        logIn("sam@example.com");
        open(TutorInfoActivity.class.getName(), "tutorId", "1");
        assertEquals("Tina", text(R.id.tv_tutor_info_name));
        assertEquals("Chinese", text(R.id.tv_tutor_info_teach));
        assertEquals("China Shanghai Shanghai", text(R.id.tutor_info_living));
        assertShows("\"Beginners\"");
        // Tina's pay of 80 shows as ¥80 on her lesson card and as 80RMB/H on the lesson page.
        assertShows("\"¥80\"");
        phone.tap("tutor_lesson_recyclerview[0]").waitMs(1500);
        LessonInfoActivity lesson = (LessonInfoActivity) phone.activity();
        assertEquals("80RMB/H", text(R.id.tv_lesson_info_pay));
        // onMonthChange receives the one-based month while the server data holds Calendar.MONTH.
        // The slot must still land on the free day at hour 10.
        Calendar start = lesson.onMonthChange(free.get(Calendar.YEAR), free.get(Calendar.MONTH) + 1).get(0).getStartTime();
        assertEquals(free.get(Calendar.DAY_OF_MONTH), start.get(Calendar.DAY_OF_MONTH));
        assertEquals(10, start.get(Calendar.HOUR_OF_DAY));
        // Contacting the tutor from the lesson page opens a chat with Tina.
        phone.tap("lay_lesson_info_relation").waitMs(1000);
        assertEquals(ChatActivity.class, phone.activity().getClass());
        assertShows("\"Tina\"");
    }

    @Test
    public void lessonWhoseTutorFailsToLoadSaysSoAndOpensNoChat() throws Exception {
        logIn("sam@example.com");
        // No user has id 99, so loading fails with the toast below.
        open(LessonInfoActivity.class.getName(), "id", "99");
        assertShows("toast: \"No such user\"");
        phone.tap("lay_lesson_info_relation").waitMs(1000);
        // With no tutor loaded, the contact row opens nothing and the lesson page stays.
        assertEquals(LessonInfoActivity.class, phone.activity().getClass());
    }

    @Test
    public void myTutorsAndMyStudents() throws Exception {
        logIn("sam@example.com");
        // Sam adds Tina as his tutor through the chat menu, opened from her profile.
        open(TutorInfoActivity.class.getName(), "tutorId", "1").tap("lay_tutor_info_relation").waitMs(1000)
                .tap("chatmenuig").tap("Add as tutor").waitMs(1000);
        open("com.obdefen.ui.main.other.MyTutorActivity", null, null);
        assertShows("\"Tina\"");
        phone.tap("list[1]").waitMs(1500);
        assertEquals("Tina", text(R.id.tv_tutor_info_name));
        // Two backs return to the chat, whose menu now removes her.
        phone.back().back().tap("chatmenuig").tap("Remove tutor").waitMs(1500);
        assertShows("toast: \"Tutor removed\"");
        assertFalse(phone.show().contains("\"Tina\""));

        // Sam is made Tina's student again directly on the backend, with loginId 2 asking for 1.
        // Sam then logs out so that Tina can log in.
        ask("app/tutor/add.json", "loginId", "2", "reqid", "1");
        phone.startActivity("com.obdefen.ui.main.other.SttingsActivity", null).tap("settings_outlogin_btn").waitMs(1000);
        logIn("tina@example.com");
        open("com.obdefen.ui.main.other.MystudentActivity", null, null);
        assertShows("\"Sam\"");
    }

    @Test
    public void editTutorData() throws Exception {
        logIn("tina@example.com");
        phone.startActivity("com.obdefen.ui.main.other.UpdateInfoActivity", null).waitMs(1500)
                .tap("edit_tutor_info_layout").waitMs(1000)
                .longTap("lesoon_list[0]").tap("Delete").tap("become_tutor_two_next");
        assertShows("toast: \"Please add at least one lesson\"");
        phone.tap("tutor_add_lesson").type("add_course_name_et", "HSK 4").type("add_course_pay_et", "100")
                .tap("add_course_next").tap("become_tutor_two_next").waitMs(1000);
        // Business is added after her existing tags, Beginners and HSK.
        phone.tap("edit_tutor_tag_layout").waitMs(1000).tap("Business").tap("tutor_tag_next").waitMs(1000);
        phone.tap("edit_tutor_freetime_layout").longTap("tutor_weekView").tap("free_time_submit_toolbar").waitMs(1000);
        JSONObject tina = tutor("1");
        assertEquals("HSK 4", tina.getJSONArray("tutorRelation").getJSONObject(0).getString("course"));
        // The lesson list now holds only the new HSK 4 lesson.
        assertEquals(1, tina.getJSONArray("tutorRelation").length());
        assertEquals("Beginners,HSK,Business", tina.getString("tag"));
        assertEquals(1, tina.getJSONArray("freetime").length());

        // Backing out of the video screen once and then submitting gives Tina a video url on the
        // backend.
        phone.tap("edit_tutor_video_layout").waitMs(500).tap("play_video_back").waitMs(500).tap("play_video_submit")
                .waitMs(1500);
        String first = tutor("1").getString("videointrourl");
        assertTrue(first.startsWith(server.url()));
        // Recording again through EditDataActivity must store a different url.
        open("com.obdefen.ui.user.EditDataActivity", null, null).tap("edit_video_layout").waitMs(1000)
                .tap("start_transcribe_video").tap("transcribe_record_btn").tap("become_tutor_five_next").waitMs(1500);
        String second = tutor("1").getString("videointrourl");
        assertTrue(second, second.startsWith(server.url()) && !second.equals(first));
    }

    @Test
    public void olderTutorScreens() throws Exception {
        logIn("sam@example.com");
        open("com.obdefen.ui.main.other.ShowTutorActivity", null, null).tap("ppc_show_become_tutor_btn")
                .tap("ppc_time_update_btn");
        // Before any change, the time button shows this label.
        assertEquals("星期一5:20~11:5", text(R.id.ppc_time_update_btn));
        phone.back().tap("title_rigth").waitMs(500).tap("become_tutor_btn_ziliao");
        // Saving with no price entered is refused.
        assertShows("toast: \"Please enter your price\"");
        // Chooses the second language, the first currency and a price of 70.
        phone.tap("become_tutor_language1").tap("lv_select_lang[1]").tap("become_tutor_money_kinds_edit")
                .tap("lv_select_main[0]").type("become_tutor_money_edit", "70");
        // Adds a time whose day is choice 1, then a second time with the default day.
        phone.tap("become_tutor_add_time").tap("ppc_time_choose_data").tap("lv_single_choice[1]")
                .tap("btn_single_choice_ok").tap("ppc_time_update_btn");
        phone.tap("become_tutor_add_time").tap("ppc_time_update_btn");
        assertShows("\"Monday\"");
        // The default-day time, shown as Monday, is removed with its minus button.
        phone.tap("ibtn_item_ft_t_minus");
        assertFalse(phone.show().contains("\"Monday\""));
        phone.tap("become_tutor_btn_ziliao").waitMs(1500);
        JSONObject sam = ask("app/usercenter/userinfo.json", "loginId", "2").getJSONObject("user");
        assertEquals("70", sam.getString("pay"));
        // Only the first time remains, stored under weekday key 2 as 05:00-11:00.
        assertEquals("{\"2\":[\"05:00-11:00\"]}", sam.getJSONObject("freetime").toString());

        // The free hour set on the week view comes back as a time range of its weekday.
        open("com.obdefen.ui.main.other.BComeTutorActivity", null, null).tap("become_tutor_add_time")
                .longTap("tutor_weekView").tap("free_time_submit_toolbar").waitMs(1500);
        JSONObject week = ask("app/usercenter/userinfo.json", "loginId", "2").getJSONObject("user").getJSONObject("freetime");
        String hour = null;
        // Every weekday key from 1 to 7 is present; the loop keeps the range of the last day that
        // has one.
        for (int day = 1; day <= 7; day++) {
            if (week.getJSONArray(String.valueOf(day)).length() > 0) {
                hour = week.getJSONArray(String.valueOf(day)).getString(0);
            }
        }
        // The range has whole-hour ends, e.g. 10:00-11:00, and ShowTutorActivity must list the
        // same string.
        assertTrue(hour, hour.matches("(\\d\\d):00-\\d\\d:00"));
        open("com.obdefen.ui.main.other.ShowTutorActivity", null, null);
        assertShows("\"" + hour + "\"");
    }

    @Test
    public void aFreeTimeTakesTheHourTheStartPickerShows() {
        logIn("sam@example.com");
        open("com.obdefen.ui.main.other.ShowTutorActivity", null, null).tap("title_rigth").waitMs(500)
                .tap("become_tutor_add_time");
        TimePicker start = (TimePicker) phone.activity().findViewById(R.id.mTimPicker);
        // The minute is set before the hour. The expected range keeps hour 6 but shows :30 rather
        // than the picked minute 1.
        start.setMinute(1);
        start.setHour(6);
        phone.tap("ppc_time_update_btn");
        assertShows("\"06:30-11:00\"");
    }

    @Test
    public void classesAndTheirEvaluation() throws Exception {
        server.stop();
        // Two orders are written. Tones is with Tina and has opt 2; Grammar is with Tom, has opt
        // 1, and is wrapped under an order key. Both shapes must appear in the list.
        startServer("", ",\"orders\":[{\"orderno\":\"20240501\",\"stuid\":\"2\",\"tutorid\":\"1\",\"opt\":\"2\",\"title\":\"Tones\","
                + "\"begintime\":\"2024-05-01 10:00\"},{\"order\":{\"orderno\":\"20240508\",\"stuid\":\"2\",\"tutorid\":\"3\","
                + "\"opt\":\"1\",\"title\":\"Grammar\",\"begintime\":\"2024-05-08 10:00\"}}]");
        logIn("sam@example.com");
        open(ClassActivity.class.getName(), null, null);
        assertShows("\"Tones\"");
        assertShows("\"Grammar\"");
        // The evaluate button belongs to the Tones class, so the page names Tina.
        phone.tap("ppcp_go_to_pingjia").waitMs(500);
        assertEquals("Tina", text(R.id.ppcp_evaluate_tutor_name));
        phone.longTap("ppcp_class_evaluate_bar").type("ppcp_class_evaluate_note", "Clear and patient")
                .tap("ppcp_class_evaluate_btn").waitMs(1500);
        assertShows("toast: \"Thank you for your feedback\"");
        // The note is stored as the first of Tina's classevalues, tied to order 20240501.
        JSONObject value = tutor("1").getJSONArray("classevalues").getJSONObject(0);
        assertEquals("Clear and patient", value.getString("content"));
        assertEquals("20240501", value.getString("orderno"));
        // list[2] is the second class, Grammar with Tom, counting past the header row.
        phone.tap("list[2]").waitMs(1500);
        assertEquals("Tom", text(R.id.tv_tutor_info_name));
    }

    /**
     * Rows shown minus the header at position 0.
     */
    private int rows(int list) {
        return ((PullToRefreshListView) phone.activity().findViewById(list)).getRefreshableView().getCount() - 1;
    }

    @Test
    public void listsPageWithoutRepeats() throws Exception {
        StringBuilder more = new StringBuilder();
        StringBuilder orders = new StringBuilder(",\"orders\":[");
        // Adds tutors 4 to 24 teaching 17557, 21 in all, and 21 classes numbered 4 to 24 for Sam
        // with Tina. Only the first order gets no leading comma.
        for (int i = 4; i < 25; i++) {
            more.append(",{\"id\":").append(i).append(",\"nickname\":\"T").append(i).append("\",\"sex\":\"29668\",")
                    .append("\"activationstatus\":2,\"tutorstatus\":3,\"teach\":[{\"lan\":\"17557\",\"level\":5}]}");
            orders.append(i > 4 ? "," : "").append("{\"orderno\":\"").append(i).append("\",\"stuid\":\"2\",\"tutorid\":\"1\",")
                    .append("\"opt\":\"1\",\"title\":\"Class ").append(i).append("\"}");
        }
        server.stop();
        startServer(more.toString(), orders.append("]").toString());
        logIn("sam@example.com");
        open(TutorSearchActivity.class.getName(), null, null).tap("tv_search_tutor_relation").waitMs(1500);
        // With 23 tutors in all, the first page shows 20, and the last 3 load when the end is
        // reached.
        assertEquals(20, rows(R.id.ppc_search_result_list));
        ((TutorListActivity) phone.activity()).onLastItemVisible();
        phone.waitMs(1500);
        assertEquals(23, rows(R.id.ppc_search_result_list));
        // Pulling down starts again from the first page.
        ((TutorListActivity) phone.activity()).onRefresh(
                (PullToRefreshListView) phone.activity().findViewById(R.id.ppc_search_result_list));
        phone.waitMs(1500);
        // A refresh replaces the list with the first page instead of adding to it.
        assertEquals(20, rows(R.id.ppc_search_result_list));
        open(ClassActivity.class.getName(), null, null);
        // Classes come 10 per page, so two pages give 20 of the 21.
        assertEquals(10, rows(R.id.ppcp_my_class_listview));
        ((ClassActivity) phone.activity()).onLastItemVisible();
        phone.waitMs(1500);
        assertEquals(20, rows(R.id.ppcp_my_class_listview));
        ListView classes = ((PullToRefreshListView) phone.activity().findViewById(R.id.ppcp_my_class_listview)).getRefreshableView();
        // Position 20 is the 20th class past the header; counting from order 4, that is order 23.
        assertEquals("23", ((Order) classes.getItemAtPosition(20)).orderno);
    }
}
