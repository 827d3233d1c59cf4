/*
 * Runs the partners-near-me list, the partner search and the profile screens end to end on a Phone
 * driver against a local backend seeded from a JSON file. Setup writes Mia, Tom, eight copies of
 * Mia each with one text swap, and twelve Pats, points api.url at the server, clears any login and
 * passes the welcome screen if it shows. Tests tap views by id or text, read the Phone's text dump
 * of the screen, and check adapter counts, row text and which activity is on top. The sex-icon
 * test replaces the backend mid-test, and tearDown stops whichever server the field holds.
 */
package com.obdefen.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prirovio.partner.R;
import com.obdefen.Bean.SerchPartnerHistory;
import com.obdefen.api.utils.AccountManager;
import com.obdefen.ui.account.AccountsActivity;
import com.obdefen.ui.main.other.SearchActivity;
import com.obdefen.ui.user.ShowBigImageActivity;
import com.obdefen.ui.user.UserInfoActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Server;
import device.Phone;

/**
 * Partners near me, the partner search and the profiles, logged out, on the phone in
 * Shanghai. Mia (1) and Tom (2) are partners; each of Mia's look-alikes (3 to 10) misses one search
 * filter that Mia meets; twelve Pats in London fill a second page.
 */
@RunWith(RobolectricTestRunner.class)
public class PartnerFindJobsTest {

    /**
     * Used as the face file of Mia and of every copy, and compared later with the url extra of the
     * full-size image screen.
     */
    private static final String FACE = "http://127.0.0.1:1/files/mia.png";

    private Server server;
    private Phone phone;

    @Before
    public void setUp() throws Exception {
        // Mia sits at locX 121.48 and every copy at 121.50; all share locY 31.22.
        StringBuilder users = new StringBuilder(mia(1, "Mia", "121.48"));
        users.append(",{\"id\":2,\"activationstatus\":2,\"nickname\":\"Tom\",\"sex\":\"29668\",\"age\":\"31\",\"mothertongue\":\"17558\","
                + "\"from\":\"2-201-212\",\"living\":\"1-101-111\",\"locX\":\"116.40\",\"locY\":\"39.90\","
                + "\"speak\":[{\"ismothertongue\":1,\"lan\":\"17558\",\"level\":5}],\"learning\":[{\"ismothertongue\":0,\"lan\":\"17557\",\"level\":3}]}");
        // Each row holds a name, a text to find in Mia's JSON and the text to put in its place.
        // Lin's pair is empty, so Lin differs from Mia only by id, name and locX. Miro's pair is a
        // bare value with no key, which in mia() occurs only in the sex field.
        String[][] alike = {{"Lin", "", ""}, {"Mika", "\"mothertongue\":\"17557\"", "\"mothertongue\":\"17567\""},
                {"Mimi", "\"lan\":\"17567\"", "\"lan\":\"17561\""}, {"Mina", "\"lan\":\"17558\"", "\"lan\":\"17561\""},
                {"Miro", "29612", "29668"}, {"Mila", "\"age\":\"26\"", "\"age\":\"36\""},
                {"Miki", "\"from\":\"1-102-112\"", "\"from\":\"4\""}, {"Mio", "\"living\":\"1-102-112\"", "\"living\":\"1-101-111\""}};
        for (int i = 0; i < alike.length; i++) {
            // String.replace changes every match, so each target string here appears exactly once
            // in mia().
            users.append(',').append(mia(3 + i, alike[i][0], "121.50").replace(alike[i][1], alike[i][2]));
        }
        // Ids 11 to 22 are the twelve Pats, all at the same London coordinates.
        for (int id = 11; id <= 22; id++) {
            users.append(",{\"id\":").append(id).append(",\"activationstatus\":2,\"nickname\":\"Pat\",\"mothertongue\":\"17558\",\"from\":\"3\","
                    + "\"living\":\"3\",\"locX\":\"-0.12\",\"locY\":\"51.5\",\"speak\":[{\"ismothertongue\":1,\"lan\":\"17558\",\"level\":5}]}");
        }
        File data = new File(Files.createTempDirectory("partners").toFile(), "data.json");
        // One request links user 1 to user 2 with status 2; the profile test reads it as Mia's
        // partner count of 1 and as Tom in her partner strip.
        Files.write(data.toPath(), ("{\"nextId\":23,\"users\":[" + users + "],"
                + "\"requests\":[{\"from\":1,\"to\":2,\"time\":1,\"msg\":\"hi\",\"status\":2}],"
                + "\"banners\":[{\"imgurl\":\"http://127.0.0.1:1/b.png\",\"englishurl\":\"http://news.example/en\","
                + "\"chineseurl\":\"http://news.example/zh\"}]}").getBytes("UTF-8"));
        server = new Server(0, data.getPath());
        System.setProperty("api.url", server.url());
        // An English locale makes the labels tapped below, such as Female and 26-30, match the
        // screen.
        System.setProperty("device.locale", "en-US");
        AccountManager.getInstance(RuntimeEnvironment.getApplication()).clearLoginInfo();
        phone = new Phone().start().waitMs(1500);
        // The welcome screen does not always appear, so its button is tapped only when the dump
        // shows it.
        if (phone.show().contains("btn_welcome_enter")) {
            phone.tap("btn_welcome_enter");
        }
        phone.waitMs(2000);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Mia in Shanghai: a Chinese woman of 26 who speaks Japanese (level 2) and learns English. */
    private static String mia(int id, String name, String x) {
        return "{\"id\":" + id + ",\"activationstatus\":2,\"nickname\":\"" + name + "\",\"facefile\":\"" + FACE + "\","
                + "\"sex\":\"29612\",\"age\":\"26\",\"mothertongue\":\"17557\",\"from\":\"1-102-112\",\"living\":\"1-102-112\","
                + "\"locX\":\"" + x + "\",\"locY\":\"31.22\",\"speak\":[{\"ismothertongue\":1,\"lan\":\"17557\",\"level\":5},"
                + "{\"ismothertongue\":0,\"lan\":\"17567\",\"level\":2}],\"learning\":[{\"ismothertongue\":0,\"lan\":\"17558\",\"level\":2}]}";
    }

    private String text(int id) {
        return ((TextView) phone.activity().findViewById(id)).getText().toString();
    }

    private void assertShows(String text) {
        String screen = phone.show();
        assertTrue(screen, screen.contains(text));
    }

    /** The names in the result list, in order. */
    private String names() {
        // Each match is one nickname view in the result list; \w+ takes a single word, which fits
        // every seeded name.
        Matcher m = Pattern.compile("#tv_item_home_parner_nickname AppCompatTextView \"(\\w+)\"").matcher(phone.show());
        StringBuilder names = new StringBuilder();
        while (m.find()) {
            names.append(names.length() == 0 ? "" : " ").append(m.group(1));
        }
        return names.toString();
    }

    /** The nearest first from the phone's place, the next page at the end, kept after a profile; a pull back to the first; the banner opens its page. */
    @Test
    public void partnersNearMePageRefreshAndBanner() {
        RecyclerView list = (RecyclerView) phone.activity().findViewById(R.id.pl_home_main);
        // The first page gives 21 adapter items; the second page raises this to 23.
        assertEquals(21, list.getAdapter().getItemCount());
        // Mia's row shows her age and a distance of 1.3km from the phone's place.
        assertShows("#tv_item_partner_nickname AppCompatTextView \"Mia\"\n      #tv_item_partner_age AppCompatTextView \"26\"\n"
                + "      #tv_item_partner_distance AppCompatTextView \"1.3km\"");
        // Swipes up, at most ten times, until the second page has loaded and the count reaches 23.
        for (int i = 0; i < 10 && list.getAdapter().getItemCount() < 23; i++) {
            phone.swipe("pl_home_main", false);
        }
        assertEquals(23, list.getAdapter().getItemCount());
        phone.tap("Pat").waitMs(1000).back().waitMs(1000);
        // Opening Pat's profile and coming back keeps both pages loaded.
        assertEquals(23, list.getAdapter().getItemCount());
        // A swipe with true pulls down to refresh, which returns the list to the first page's 21
        // items.
        for (int i = 0; i < 10 && list.getAdapter().getItemCount() > 21; i++) {
            phone.swipe("pl_home_main", true);
        }
        assertEquals(21, list.getAdapter().getItemCount());
        // Item 0 of the list is the banner; with the English locale it opens its englishurl page.
        phone.tap("pl_home_main[0]");
        assertShows("WebView http://news.example/en");
    }

    /** Every filter of the partner search, its history; by filters and by name or id in SearchActivity. */
    @Test
    public void searchWithEveryFilterHistoryAndByNameOrId() {
        // Each filter is set to a value Mia has, so every copy fails exactly one and names() must
        // be Mia alone. The place picker needs three taps: country, province and city.
        phone.tap("home_partner_search").type("searchBar", "mi")
                .tap("search_mother_layout").tap("Chinese").tap("search_speak_layout").tap("Japanese")
                .tap("search_learn_layout").tap("English").tap("search_sex_layout").tap("Female")
                .tap("search_age_layout").tap("26-30").tap("search_from_layout").tap("China")
                .tap("search_country_layout").tap("China").tap("Shanghai").tap("Shanghai");
        assertEquals("China Shanghai Shanghai", text(R.id.search_country_address_text));
        phone.tap("tv_search_info_relation").waitMs(1500);
        assertEquals("Mia", names());
        phone.back().tap("home_partner_search");
        // The word typed before the search is now the first history suggestion.
        assertEquals("mi", ((AutoCompleteTextView) phone.activity().findViewById(R.id.searchBar)).getAdapter().getItem(0));

        // A fresh SearchActivity with only the mother-tongue filter set; the expected result is
        // the one copy whose mother tongue was swapped.
        phone.startActivity(SearchActivity.class.getName(), null).tap("search_mother_layout").tap("Japanese")
                .tap("tv_search_info_relation").waitMs(1500);
        assertEquals("Mika", names());
        // With the id field empty, the search button only shows a prompt toast.
        phone.back().tap("search_id_tv").tap("search_user_btn");
        assertShows("toast: \"Please enter a name or ID\"");
        // Searching by id 2 returns Tom.
        phone.type("search_user_id", "2").tap("search_user_btn").waitMs(1500);
        assertEquals("Tom", names());
    }

    /** A partner's profile with languages, levels and places, the photo full size; a user's with the partner strip. */
    @Test
    public void profileWithLanguagesPlacesPhotoAndPartnerStrip() {
        phone.tap("Mia").waitMs(1000);
        assertEquals("China", text(R.id.parner_info_country));
        assertEquals("China Shanghai Shanghai", text(R.id.tv_partner_info_living));
        assertEquals("Chinese", text(R.id.ppcp_partner_info_first));
        assertEquals("1", text(R.id.tv_partner_info_userPartner));
        // Child 1 of the spoken-language group is the second row, the one built from Mia's level-2
        // entry, hence the iv_2 drawable.
        ViewGroup japanese = (ViewGroup) ((ViewGroup) phone.activity().findViewById(R.id.ppcp_partner_info_grage_speak)).getChildAt(1);
        assertEquals("Japanese", ((TextView) japanese.findViewById(R.id.item_tutor_grade_lau)).getText().toString());
        ImageView level = (ImageView) japanese.findViewById(R.id.item_tutor_grade_img);
        assertEquals(R.drawable.iv_2, shadowOf(level.getDrawable()).getCreatedFromResId());
        assertShows("#item_tutor_grade_lau AppCompatTextView \"English\"");
        // Tapping the photo opens ShowBigImageActivity with Mia's face url as its url extra.
        phone.tap("iv_partner_info_my_icon");
        assertEquals(ShowBigImageActivity.class, phone.activity().getClass());
        assertEquals(FACE, phone.activity().getIntent().getStringExtra("url"));
        // Logged out, chat asks to log in first.
        phone.tap("pv").tap("lay_partners_info_relation");
        assertEquals(AccountsActivity.class, phone.activity().getClass());

        Bundle extras = new Bundle();
        extras.putString("id", "1");
        extras.putInt("type", UserInfoActivity.USER_TYPE_PARTNER);
        // Opens Mia's user profile directly with id 1 and the partner type.
        phone.startActivity(UserInfoActivity.class.getName(), extras).waitMs(1000);
        assertEquals("Speaks: Chinese Japanese", text(R.id.tv_user_info_speak));
        // The first cell of the partner strip is Tom, from the seeded request.
        phone.tap("gv_user_info_partner_show[0]").waitMs(1000);
        assertEquals("Tom", text(R.id.tv_user_info_name));
    }

    /** A profile left before its details come back closes quietly. */
    @Test
    public void profileLeftBeforeItLoads() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class)
                .putExtra("id", "1").putExtra("type", UserInfoActivity.USER_TYPE_PARTNER);
        // The activity is created and destroyed at once, before its request can answer; waitMs
        // then lets the late reply arrive, and the test passes as long as nothing throws.
        Robolectric.buildActivity(UserInfoActivity.class, intent).setup().pause().stop().destroy();
        phone.waitMs(1000);
    }

    /** The newest five search words are offered; one of them is not saved again; "any language" sends no spoken language. */
    @Test
    public void historyOffersTheNewestFiveAndAnyLanguageDropsTheFilter() {
        // Six words are saved oldest first, so Mia is newest and Tom, the oldest, falls outside
        // the five offered.
        for (String word : new String[]{"Tom", "Pat", "Lin", "Mika", "Mio", "Mia"}) {
            SerchPartnerHistory history = new SerchPartnerHistory();
            history.setName(word);
            history.save();
        }
        phone.tap("home_partner_search");
        AutoCompleteTextView bar = (AutoCompleteTextView) phone.activity().findViewById(R.id.searchBar);
        assertEquals(5, bar.getAdapter().getCount());
        assertEquals("Mia", bar.getAdapter().getItem(0));
        assertEquals("Pat", bar.getAdapter().getItem(4));
        phone.tap("search_speak_layout").tap("All languages");
        assertEquals(phone.activity().getString(R.string.ppc_every_language), text(R.id.search_speak_language_text));
        // Mia is searched with the spoken-language filter set to any language and is still found.
        phone.type("searchBar", "Mia").tap("tv_search_info_relation").waitMs(1500);
        assertEquals("Mia", names());
        // Searching a word already in the history leaves six records, so it was not stored a
        // second time.
        assertEquals(6, DataSupport.findAll(SerchPartnerHistory.class).size());
    }

    /** A result row scrolled into the place of Mia's shows no sex icon for a Kim, whose sex is unknown. */
    @Test
    public void resultRowOfAPartnerWithoutSexShowsNoSexIcon() throws Exception {
        // Mia plus nineteen Kims, ids 2 to 20, enough rows to scroll.
        StringBuilder users = new StringBuilder(mia(1, "Mia", "121.48"));
        for (int id = 2; id <= 20; id++) {
            // The sex key is removed together with its trailing comma, so the JSON stays valid.
            users.append(',').append(mia(id, "Kim", "121.50").replace("\"sex\":\"29612\",", ""));
        }
        File data = new File(Files.createTempDirectory("kims").toFile(), "data.json");
        Files.write(data.toPath(), ("{\"nextId\":21,\"users\":[" + users + "]}").getBytes("UTF-8"));
        // The old server is stopped and the new one's url published before SearchActivity sends
        // its query.
        server.stop();
        server = new Server(0, data.getPath());
        System.setProperty("api.url", server.url());
        phone.startActivity(SearchActivity.class.getName(), null).tap("search_mother_layout").tap("Chinese")
                .tap("tv_search_info_relation").waitMs(1500);
        ListView list = (ListView) phone.activity().findViewById(android.R.id.list);
        // Each selection brings row p into view and the last visible child is checked, so any row
        // view that once showed Mia must hold a Kim with no sex drawable.
        for (int p = 1; p < list.getCount(); p++) {
            list.setSelection(p);
            phone.waitMs(100);
            ViewGroup row = (ViewGroup) list.getChildAt(list.getChildCount() - 1);
            assertEquals("Kim", ((TextView) row.findViewById(R.id.tv_item_home_parner_nickname)).getText().toString());
            assertNull(((ImageView) row.findViewById(R.id.tv_item_home_parner_info_sex)).getDrawable());
        }
    }
}
