/*
 * Drives the account screens end to end on a simulated phone under Robolectric, against a backend
 * Server loaded from a JSON user file. setUp writes that file and a small PNG into a new temp
 * directory, starts the server, points the app at it through the api.url and device.gallery
 * properties and clears the stored login, so each test begins logged out. Tests act through Phone
 * taps and typing. They check the screen text, the server's "users" command output, and the
 * AccountManager and chat manager state. tearDown clears the sign-in properties and stops
 * whichever server is current.
 */
package com.obdefen.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.easemob.chat.EMChatManager;
import com.obdefen.api.utils.AccountManager;
import com.obdefen.db.DBUtilsTest;

import java.io.File;
import java.nio.file.Files;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Server;
import device.Phone;

/**
 * Register, log in (password, WeChat, QQ), complete the profile, reset and change the password,
 * run on the phone against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Mia is an active tutor whose chat account is not made yet, Tom has not completed his profile;
     * both use the password secret12.
     */
    private static final String USERS = "{\"nextId\":3,\"users\":["
            + "{\"id\":1,\"snname\":\"mia@mail.example\",\"password\":\"8b6f025a36b9c5866e69a88230d5bb05\","
            + "\"activationstatus\":2,\"tutorstatus\":3,\"nickname\":\"Mia\",\"hxusername\":\"hxmia\",\"hxpassword\":\"m1\",\"nochat\":true},"
            + "{\"id\":2,\"snname\":\"tom@mail.example\",\"password\":\"8b6f025a36b9c5866e69a88230d5bb05\"}]}";

    /**
     * Replaced inside completeProfileActivatesTheAccount when the backend is restarted, so
     * tearDown stops the instance that is current at the end.
     */
    private Server server;
    private Phone phone;
    /**
     * Temp directory holding data.json and me.png; kept so a restarted server can load the same
     * data file.
     */
    private File dir;

    @Before
    public void setUp() throws Exception {
        // A new directory per test keeps users registered or changed by one test out of the next.
        dir = Files.createTempDirectory("accounts").toFile();
        File data = new File(dir, "data.json");
        Files.write(data.toPath(), USERS.getBytes("UTF-8"));
        // Only the four PNG signature bytes, enough to give the gallery a file named me.png to
        // pick in the profile test.
        Files.write(new File(dir, "me.png").toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        server = new Server(0, data.getPath());
        // Set before the Phone is created so activities started later talk to this server and list
        // the temp gallery.
        System.setProperty("api.url", server.url());
        System.setProperty("device.gallery", dir.getPath());
        phone = new Phone();
        DBUtilsTest.installDictionary(RuntimeEnvironment.getApplication());
        // AccountManager is a singleton that outlives a test, so its stored login is cleared to
        // start each test logged out.
        AccountManager.getInstance(RuntimeEnvironment.getApplication()).clearLoginInfo();
    }

    @After
    public void tearDown() {
        // signin.qq is set by the QQ test; clearing it keeps that phone identity out of later
        // tests.
        System.clearProperty("signin.weixin");
        System.clearProperty("signin.qq");
        server.stop();
    }

    /**
     * Action 11 in the extras opens AccountsActivity on the login form that every login path here
     * starts from.
     */
    private Phone openLogin() {
        Bundle extras = new Bundle();
        extras.putInt("action", 11);
        return phone.startActivity(AccountsActivity.class.getName(), extras);
    }

    private void logIn(String user, String password) {
        // The 500 ms wait lets the login request finish before callers check the screen.
        openLogin().type("et_login_email", user).type("et_login_password", password).tap("btn_login_do").waitMs(500);
    }

    private void assertShows(String text) {
        // The whole rendered screen is the failure message, so a miss shows what was actually
        // displayed.
        String screen = phone.show();
        assertTrue(screen, screen.contains(text));
    }

    @Test
    public void registerThenTheNewAccountLogsIn() {
        // tv_login_type switches to the registration form; asking for a code with no username must
        // stop at the toast.
        openLogin().tap("tv_login_type").tap("tv_register_vcode");
        assertShows("toast: \"Please enter an email or phone number\"");
        phone.type("et_register_username", "lena@mail.example").tap("tv_register_vcode");
        assertShows("toast: \"The code has been sent\"");
        phone.tap("tv_register_agreement");
        assertShows("Service agreement");
        // The passwords differ and the code is a guess, so the next two submits hit the mismatch
        // check first and then the code check.
        phone.back().type("et_register_vcode", "000000")
                .type("et_register_pwd", "secret34").type("et_register_pwd_again", "secret35").tap("btn_register_submit");
        assertShows("toast: \"The two passwords differ\"");
        phone.type("et_register_pwd_again", "secret34").tap("btn_register_submit");
        assertShows("toast: \"Wrong verification code\"");
        // server.lastCode reads the code the backend issued for this address, so this submit goes
        // through.
        phone.type("et_register_vcode", server.lastCode("lena@mail.example")).tap("btn_register_submit").waitMs(500);
        // Back in the login screen the new account logs in, and a new account completes its profile first.
        assertShows("Complete your profile");
        assertTrue(server.command("users").contains("lena@mail.example"));
    }

    @Test
    public void logInWithPasswordLogsInToChatAndCloses() {
        // A wrong password first brings up the error dialog, which OK dismisses before the right
        // one is typed.
        logIn("mia@mail.example", "secret99");
        assertShows("Wrong account or password");
        phone.tap("OK").type("et_login_password", "secret12").tap("btn_login_do").waitMs(500);
        // A successful login finishes AccountsActivity, leaving no current activity; the chat user
        // is Mia's hxusername.
        assertNull(phone.activity());
        assertEquals("Mia", AccountManager.getInstance(RuntimeEnvironment.getApplication()).getAccount().nickname);
        assertEquals("hxmia", EMChatManager.getInstance().getCurrentUser());
    }

    @Test
    public void logInWithWeChatOrQqUsesThePhonesIdentity() {
        // With no signin.weixin property set, the WeChat tap leaves the login form on screen,
        // found by its btn_login_do id.
        openLogin().tap("login_wx").waitMs(500);
        assertShows("#btn_login_do");
        // The phone's QQ identity; the server then lists it as qq-51 with nickname Xiao Li and
        // activation 1.
        System.setProperty("signin.qq", "qq-51,Xiao Li,");
        phone.tap("login_qq").waitMs(500);
        assertShows("\"Xiao Li\"");
        assertTrue(server.command("users").contains("1:qq-51 nickname=Xiao Li activation=1"));
    }

    @Test
    public void completeProfileActivatesTheAccount() throws Exception {
        logIn("tom@mail.example", "secret12");
        // The video row is opened and left, then a submit with the profile still empty must stop
        // at the nickname check.
        phone.tap("lay_complete_video").back();
        phone.tap("btn_complete_submit");
        assertShows("toast: \"Please enter your nickname\"");
        phone.tap("civ_complete_photo").tap("me.png");
        phone.tap("complete_name_lay").type("complete_edit_info", "Tom").tap("complete_edit_info_btn");
        phone.tap("lay_complete_sex").waitMs(300).tap("Male");
        // choose_age_list[8] picks the ninth row of the birthday list by index.
        phone.tap("lay_complete_birthday").tap("choose_age_list[8]");
        phone.tap("lay_complete_from").waitMs(300).tap("Germany");
        // Country, then city, then the first row of lv_select_main; each wait lets the next list
        // appear.
        phone.tap("lay_complete_living").waitMs(300).tap("China").waitMs(300).tap("Beijing").waitMs(300).tap("lv_select_main[0]");
        phone.tap("lay_complete_speak").waitMs(300).tap("German");
        phone.tap("lay_complete_learn").tap("edit_lan_add1").waitMs(300).tap("Chinese").waitMs(300).tap("Beginner")
                .waitMs(300).tap("edit_lan_add");
        // With the backend down nothing is saved: the screen says so and stays.
        server.stop();
        // With the server stopped, this submit must fail with a network error toast and leave the
        // profile screen open.
        phone.type("et_complete_note", "Learning Chinese").tap("btn_complete_submit").waitMs(1000);
        assertShows("toast: \"Network error:");
        assertShows("Complete your profile");
        // A new server on the same data.json brings the users back; api.url is set again because
        // the new server's url may differ.
        server = new Server(0, new File(dir, "data.json").getPath());
        System.setProperty("api.url", server.url());
        // The entered profile is still on the screen, so one tap now saves it and closes the
        // activity.
        phone.tap("btn_complete_submit").waitMs(1000);
        assertNull(phone.activity());
        // activation=2 shows that completing the profile activated the account, and the chat user
        // matching hxUsername shows it also logged in to chat.
        assertTrue(server.command("users").contains("tom@mail.example nickname=Tom activation=2"));
        assertEquals(EMChatManager.getInstance().getCurrentUser(),
                AccountManager.getInstance(RuntimeEnvironment.getApplication()).getAccount().hxUsername);
    }

    @Test
    public void forgottenPasswordIsResetWithTheCode() {
        // An address that is not registered must be refused when a code is requested.
        openLogin().tap("tv_login_forget_pwd").type("et_register_username", "nobody@mail.example").tap("tv_register_vcode");
        assertShows("toast: \"This account is not registered\"");
        phone.back().type("et_register_username", "mia@mail.example").tap("tv_register_vcode")
                .type("et_register_vcode", server.lastCode("mia@mail.example"))
                .type("et_register_pwd", "reset5678").type("et_register_pwd_again", "reset5678").tap("btn_register_submit");
        // After a reset the flow returns to the login form, recognised by its btn_login_do id.
        assertShows("#btn_login_do");
        logIn("mia@mail.example", "reset5678");
        assertEquals("hxmia", EMChatManager.getInstance().getCurrentUser());
    }

    @Test
    public void forgottenPasswordWithAWrongCodeSaysSo() {
        // 000000 is not the issued code, so the submit must fail at the code check.
        openLogin().tap("tv_login_forget_pwd").type("et_register_username", "mia@mail.example").tap("tv_register_vcode")
                .type("et_register_vcode", "000000")
                .type("et_register_pwd", "reset5678").type("et_register_pwd_again", "reset5678").tap("btn_register_submit");
        assertShows("toast: \"Wrong verification code\"");
    }

    @Test
    public void changedPasswordLogsOutAndTheNewOneWorks() {
        logIn("mia@mail.example", "secret12");
        // UpdatePwdActivity is started directly while logged in; a wrong old password is tried
        // first.
        phone.startActivity("com.obdefen.ui.main.other.UpdatePwdActivity", null)
                .type("update_before_pwd", "secret99").type("update_new_pwd", "newpass34").type("update_new_repwd", "newpass34")
                .tap("update_pwd_btn");
        assertShows("toast: \"The old password is wrong\"");
        phone.type("update_before_pwd", "secret12").tap("update_pwd_btn").waitMs(500);
        // A successful change closes the screen and clears the stored login, so checkLogin is
        // false until the new password is used.
        assertNull(phone.activity());
        assertFalse(AccountManager.getInstance(RuntimeEnvironment.getApplication()).checkLogin());
        logIn("mia@mail.example", "newpass34");
        assertTrue(AccountManager.getInstance(RuntimeEnvironment.getApplication()).checkLogin());
    }

    /** A zone whose short name has no sign (UTC) is sent as +00. */
    @Test
    public void logInInAZoneWithoutOffset() {
        // Changes the JVM-wide default zone before logging in; the login must still finish and
        // close the screen.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        logIn("mia@mail.example", "secret12");
        assertNull(phone.activity());
    }

    @Test
    public void settingsShowOrHideMeClearTheCacheAndLogOut() throws Exception {
        logIn("mia@mail.example", "secret12");
        Context context = RuntimeEnvironment.getApplication();
        // A 2048-byte file in the cache dir makes the cache size non-zero, so clearing it down to
        // 0 B can be seen.
        Files.write(new File(context.getCacheDir(), "img.cache").toPath(), new byte[2048]);
        // Tapping both switches must set isPartnerShow and isTutorShow to 1 in the stored account.
        phone.startActivity("com.obdefen.ui.main.other.SttingsActivity", null).tap("sttings_open_partner").tap("sttings_open_tutor");
        AccountManager accounts = AccountManager.getInstance(context);
        assertEquals(1, accounts.getAccount().isPartnerShow);
        assertEquals(1, accounts.getAccount().isTutorShow);
        phone.tap("sttings_clear_cache_layout").tap("Clear");
        assertShows("#sttings_clear_cache_size_text AppCompatTextView \"0 B\"");
        phone.tap("sttings_black_table_layout");
        assertEquals("BlackListActivity", phone.activity().getClass().getSimpleName());
        phone.back().tap("settings_outlogin_btn").waitMs(500);
        assertShows("toast: \"Logged out\"");
        assertFalse(accounts.checkLogin());
        // After logout the server's user listing must no longer mark anyone logged-in.
        assertFalse(server.command("users").contains("logged-in"));
    }

    @Test
    public void aboutPagesAndFeedback() {
        // Opened directly without logging in; an empty feedback submit must only toast, and a
        // written one is thanked.
        phone.startActivity("com.obdefen.ui.main.other.AboutPopActivity", null).tap("about_pop_info_layout");
        assertShows("PriroVio brings together");
        phone.startActivity("com.obdefen.ui.main.other.OpinionBackActivity", null).tap("ppc_opinion_btn");
        assertShows("toast: \"Please write your feedback\"");
        phone.type("ppc_opinion_edit", "Please add a dark mode").tap("ppc_opinion_btn").waitMs(500);
        assertShows("toast: \"Thank you for your feedback\"");
    }
}
