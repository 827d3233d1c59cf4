/*
 * Drives partner requests, the partner lists and the black list on one Phone, switching accounts
 * by clearing the stored login and logging in again through the accounts screen. Each test calls
 * start() with its own request rows, so backend and phone are built per test rather than in a
 * @Before, and tearDown stops the server. Besides reading the Phone's screen dump, tests call the
 * backend directly through post(), either to act as another user or to check what the server
 * stored after a UI action.
 */
package com.obdefen.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.obdefen.api.utils.AccountManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import backend.Server;
import device.Phone;

/**
 * Partner requests, my partners and the black list on the phone, mostly as Ben (2);
 * Anna (1, a tutor) and Carl (3) answer on the same phone or straight on the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class PartnerRequestJobsTest {

    /**
     * Held as a class name string and opened with phone.startActivity.
     */
    private static final String PARTNERS = "com.obdefen.ui.main.other.MyPartnerActivity";

    private Server server;
    private Phone phone;

    @After
    public void tearDown() {
        server.stop();
    }

    /** Logged out, a request asks for the log-in, then goes with its message; Anna sees and accepts it, deletes it; after the partnership ends Ben asks again. */
    @Test
    public void requestSentAcceptedDeletedAndAskedAgain() throws Exception {
        start("");
        Bundle anna = new Bundle();
        anna.putString("id", "1");
        anna.putInt("type", 1);
        phone.startActivity("com.obdefen.ui.user.UserInfoActivity", anna).waitMs(1000).tap("Add as partner");
        // Logged out, the add button leads to AccountsActivity instead of the request dialog.
        assertEquals("AccountsActivity", phone.activity().getClass().getSimpleName());
        phone.type("et_login_email", "ben@example.com").type("et_login_password", "secret").tap("btn_login_do").waitMs(2000);
        // Send with an empty message is refused with a toast.
        String screen = phone.tap("Add as partner").tap("Send").show();
        assertTrue(screen, screen.contains("toast: \"Please write a message\""));
        screen = phone.tap("Add as partner").type("Say hello", "Hello Anna").tap("Send").waitMs(1000).show();
        // After a sent request the button's frame is disabled and reads Request sent.
        assertTrue(screen, screen.contains("FrameLayout (disabled)") && screen.contains("\"Request sent\""));

        screen = phone.startActivity(PARTNERS, null).tap("my_send_msg").waitMs(1000).show();
        assertTrue(screen, screen.contains("\"Hello Anna\"") && screen.contains("\"Waiting\" (disabled)")
                && screen.contains("#iv_item_request_become_tutor"));

        logIn("anna");
        screen = phone.startActivity(PARTNERS, null).tap("my_get_msg").waitMs(1000).tap("Accept").waitMs(500).show();
        assertTrue(screen, screen.contains("\"Hello Anna\"") && screen.contains("\"Accepted\" (disabled)"));
        // The delete is checked twice: Ben is gone from Anna's screen, while the backend list for
        // user 1 below still contains him.
        screen = phone.longTap("Ben").tap("Delete").waitMs(500).show();
        assertTrue(screen, screen.contains("toast: \"Deleted\"") && !screen.contains("\"Ben\""));
        assertTrue(post("app/upartner/list.json", "loginId", "1").contains("\"Ben\""));

        // Ending the partnership on the backend as Anna is what gives Ben's sent request an Ask
        // again action.
        post("app/upartner/delete.json", "loginId", "1", "id", "2");
        logIn("ben");
        phone.startActivity(PARTNERS, null).tap("my_send_msg").waitMs(1000).tap("Ask again");
        screen = phone.type("Say hello", "Still practising?").tap("Send").waitMs(1000).show();
        assertTrue(screen, screen.contains("\"Waiting\" (disabled)"));
        // Anna's request list, type 0, now holds the new message.
        assertTrue(post("app/upartner/reqlist.json", "loginId", "1", "type", "0").contains("Still practising?"));
    }

    /** My partners are listed; one removed (after a cancelled try) leaves both lists; tutors carry the mark. */
    @Test
    public void partnersListedAndOneRemoved() throws Exception {
        // Two rows with status 2 link Ben to Anna and Ben to Carl.
        start("{\"from\":1,\"to\":2,\"status\":2},{\"from\":2,\"to\":3,\"status\":2}");
        logIn("ben");
        String screen = phone.startActivity("com.obdefen.ui.user.MyPartnerActivity", null).waitMs(1500).show();
        assertTrue(screen, screen.contains("\"Anna\"") && screen.contains("\"Carl\""));

        screen = phone.startActivity(PARTNERS, null).waitMs(1000).show();
        // split with limit -1 keeps trailing pieces, so a length of 2 means the tutor mark appears
        // exactly once; Anna is the only user seeded with tutorstatus 3.
        assertTrue(screen, screen.contains("\"Carl\"") && screen.split("#iv_item_talk_become_tutor", -1).length == 2);
        // Cancel in the long-press prompt leaves Carl listed.
        screen = phone.longTap("Carl").tap("Cancel").show();
        assertTrue(screen, screen.contains("\"Carl\""));
        screen = phone.longTap("Carl").tap("Delete").waitMs(500).show();
        assertTrue(screen, screen.contains("toast: \"Deleted\"") && !screen.contains("\"Carl\"") && screen.contains("\"Anna\""));

        screen = phone.startActivity("com.obdefen.ui.user.MyPartnerActivity", null).waitMs(1500).show();
        assertTrue(screen, screen.contains("\"Anna\"") && !screen.contains("\"Carl\""));
        // Carl's own list on the backend no longer has Ben, so the removal holds on both sides.
        assertFalse(post("app/upartner/list.json", "loginId", "3").contains("\"Ben\""));
    }

    /** A peer black-listed from the chat menu is in the black list; opened from there and removed, the list is empty again. */
    @Test
    public void blackListedFromChatThenRemoved() throws Exception {
        start("");
        logIn("ben");
        // Anna is opened from the home list and black-listed through the chat menu.
        phone.tap("Anna").waitMs(1000).tap("Chat").waitMs(1000).tap("chatmenuig").tap("Add to black list").waitMs(1000);

        phone.startActivity("com.obdefen.ui.main.other.SttingsActivity", null).tap("Black list").waitMs(1000);
        String screen = phone.tap("Anna").waitMs(1000).show();
        assertTrue(screen, screen.contains("PartnerInfoActivity") && screen.contains("\"Remove from black list\""));
        screen = phone.tap("Remove from black list").waitMs(1000).show();
        assertTrue(screen, screen.contains("toast: \"Removed from the black list\"") && screen.contains("activity: com.obdefen.ui.user.BlackTable.BlackListActivity"));
        // A pull refreshes the black list, which must now be empty of Anna.
        screen = phone.pull("my_blcak_list").waitMs(1000).show();
        assertFalse(screen, screen.contains("\"Anna\""));
        // Ben's partner search on the backend returns Anna again after the removal.
        assertTrue(post("app/partner/find.json", "loginId", "2").contains("\"Anna\""));
    }

    /** A request its sender has withdrawn can't be accepted: the row keeps its Accept and no partnership is made. */
    @Test
    public void withdrawnRequestIsNotAccepted() throws Exception {
        // Carl's request to Ben is seeded with no status.
        start("{\"from\":3,\"to\":2,\"msg\":\"Hi Ben\"}");
        logIn("ben");
        phone.startActivity(PARTNERS, null).tap("my_get_msg").waitMs(1000);
        // Carl withdraws the request on the backend after Ben's list has loaded, so the screen
        // still shows the row.
        post("app/upartner/delReq.json", "loginId", "3", "targetId", "2", "opid", "1");
        String screen = phone.tap("Accept").waitMs(500).show();
        // Accept fails: the row keeps its Accept button and never shows Accepted.
        assertTrue(screen, screen.contains("\"Hi Ben\"") && screen.contains("\"Accept\"") && !screen.contains("\"Accepted\""));
        assertFalse(post("app/upartner/list.json", "loginId", "2").contains("\"Carl\""));
    }

    /** The backend with Anna, Ben and Carl (full profiles, password "secret", each with a session for the direct calls) and these requests; the phone past its welcome, logged out. */
    private void start(String requests) throws Exception {
        StringBuilder users = new StringBuilder();
        String[] names = {"Anna", "Ben", "Carl"};
        for (int i = 0; i < names.length; i++) {
            // Ids 1 to 3 follow the names order and logins are the lower-case name at example.com;
            // only Anna, at i 0, gets tutorstatus 3. All three share token t and the same password
            // hash.
            users.append(i == 0 ? "" : ",").append("{\"id\":").append(i + 1).append(",\"snname\":\"")
                    .append(names[i].toLowerCase()).append("@example.com\",\"password\":\"5eb65d433a752f20d1da4eb86c784c8a\",")
                    .append("\"token\":\"t\",\"hxusername\":\"hx").append(i + 1).append("\",\"hxpassword\":\"pw\",\"nickname\":\"").append(names[i])
                    .append("\",\"activationstatus\":2,\"tutorstatus\":").append(i == 0 ? 3 : 0)
                    .append(",\"sex\":\"29612\",\"age\":\"25\",\"from\":\"1-0-0\",\"living\":\"1-103-113\",\"mothertongue\":\"17557\",")
                    .append("\"speak\":[{\"ismothertongue\":0,\"lan\":\"17558\",\"level\":4}],")
                    .append("\"learning\":[{\"ismothertongue\":0,\"lan\":\"17567\",\"level\":2}]}");
        }
        File data = File.createTempFile("partners", ".json");
        // nextId 4 is one past the highest seeded id.
        Files.writeString(data.toPath(), "{\"nextId\":4,\"users\":[" + users + "],\"requests\":[" + requests + "]}");
        server = new Server(0, data.getPath());
        System.setProperty("api.url", server.url());
        AccountManager.getInstance(RuntimeEnvironment.getApplication()).clearLoginInfo();
        phone = new Phone().start().waitMs(1500);
        if (phone.show().contains("btn_welcome_enter")) {
            phone.tap("btn_welcome_enter");
        }
        phone.waitMs(2000);
    }

    private void logIn(String name) {
        // The stored login is cleared first so the accounts screen starts logged out.
        AccountManager.getInstance(RuntimeEnvironment.getApplication()).clearLoginInfo();
        Bundle login = new Bundle();
        login.putInt("action", 11);
        phone.startActivity("com.obdefen.ui.account.AccountsActivity", login)
                .type("et_login_email", name + "@example.com").type("et_login_password", "secret")
                .tap("btn_login_do").waitMs(2000);
    }

    private String post(String path, String... kv) throws Exception {
        // Passes the path and the alternating key and value strings straight to the server and
        // returns its reply text.
        return server.post(path, kv);
    }
}
