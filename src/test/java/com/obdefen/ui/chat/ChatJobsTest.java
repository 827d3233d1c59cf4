/*
 * Drives the chat and call screens on a simulated phone while the other side talks to the same
 * backend Server through raw relay requests. setUp starts a server and registers team, Anna and
 * Ben through its HTTP API, each by requesting a code, registering with it, logging in and
 * completing the profile. It then makes Anna a relay Peer, clears the stored login and starts the
 * app past the welcome screen. Most tests log Ben in, have a peer send messages or call signals to
 * Ben's chat username, and check the phone's screen. They also check what the peer's poll returns:
 * Ben's messages, read receipts and call signals. first and count pick polled entries by their
 * kind field.
 */
package com.obdefen.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.widget.ListView;

import com.easemob.chat.EMChat;
import com.prirovio.partner.R;

import com.obdefen.api.utils.AccountManager;
import com.obdefen.util.MD5util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import backend.Server;
import device.Phone;

/**
 * Chat and calls on the phone, logged in as Ben; the peer Anna talks through raw relay
 * requests, and so does the team (user 1) in the service note's chat.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    private Server server;
    private Phone phone;
    /**
     * Relay client for Anna, made in setUp from her login answer.
     */
    private Peer anna;
    /**
     * Login answer of the team user, kept as JSON so tests can make a Peer for it when needed.
     */
    private JSONObject team;
    /**
     * Ben's chat username, the address every peer message and call signal is sent to.
     */
    private String ben;

    @Before
    public void setUp() throws Exception {
        // Users are then registered through this server's own API by user(), not loaded from a
        // file.
        server = Server.start(0);
        System.setProperty("api.url", server.url());
        team = user("team@example.com", "Team");
        JSONObject a = user("anna@example.com", "Anna");
        // Registration order sets the ids: team first, Anna second, Ben third, which is why the
        // avatar test expects partnerId 2.
        ben = user("ben@example.com", "Ben").getString("hxusername");
        anna = new Peer(a);
        // A fresh install: the account singleton outlives the app of the test before.
        AccountManager.getInstance(RuntimeEnvironment.getApplication()).clearLoginInfo();
        // The welcome screen's enter button is tapped only if it shows; the waits let startup
        // finish.
        phone = new Phone().start().waitMs(1500);
        if (phone.show().contains("btn_welcome_enter")) {
            phone.tap("btn_welcome_enter");
        }
        phone.waitMs(3000);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A peer's messages make a conversation with its unread count and the badge, also after a restart; read, then delete. */
    @Test
    public void conversationsCountUnreadMarkReadAndDelete() throws Exception {
        login();
        anna.msg(ben, "Hello Ben");
        anna.msg(ben, "Are you there?");
        phone.waitMs(2000);
        // Re-initialising the chat SDK and starting the phone again acts as a restart; the counts
        // checked next must survive it.
        EMChat.getInstance().init(RuntimeEnvironment.getApplication());
        String list = phone.start().waitMs(3000).tap("tv_main_tab_conversations").show();
        assertTrue(list, list.contains("#tv_item_conversation_name AppCompatTextView \"Anna\""));
        assertTrue(list, list.contains("#tv_item_conversation_count AppCompatTextView \"2\""));
        assertTrue(list, list.contains("#tv_item_conversation_msg AppCompatTextView \"Are you there?\""));
        assertTrue(list, list.contains("#tv_main_msg_count AppCompatTextView \"2\""));

        // Marking read must clear the row count and the tab badge.
        list = phone.longTap("Anna").tap("Mark as read").show();
        assertFalse(list, list.contains("tv_item_conversation_count") || list.contains("tv_main_msg_count"));
        // One read receipt per message reaches Anna: 2 for her two texts.
        assertEquals(2, count(anna.poll(), "read"));

        anna.msg(ben, "Still there?");
        list = phone.waitMs(2000).show();
        assertTrue(list, list.contains("#tv_main_msg_count AppCompatTextView \"1\""));
        // Deleting removes the conversation with its one unread message, so the empty text shows
        // and the badge goes.
        list = phone.longTap("Anna").tap("Delete").show();
        assertTrue(list, list.contains("No conversations yet") && !list.contains("Anna") && !list.contains("tv_main_msg_count"));
    }

    /** Every kind of message goes out from the chat opened in the conversations; text comes in; an empty one is not sent. */
    @Test
    public void chatSendsEveryKindAndReceivesText() throws Exception {
        // A real 8x8 PNG in the app cache is the only picture the gallery lists.
        File gallery = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery");
        gallery.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(gallery, "beach.png"))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty("device.gallery", gallery.getPath());
        login();
        anna.msg(ben, "Hi, shall we practise?");
        phone.waitMs(2000).tap("tv_main_tab_conversations").tap("Anna");
        assertEquals("ChatActivity", phone.activity().getClass().getSimpleName());

        // The first btn_send tap has an empty box and must send nothing.
        phone.tap("btn_send").type("et_sendmessage", "Sure, in English").tap("btn_send");
        phone.tap("btn_more").tap("Picture").tap("beach.png");
        phone.tap("Camera").tap("Location").tap("btn_location_send").tap("Cafe");
        phone.tap("btn_face").tap("Smile");
        phone.tap("btn_set_mode").longTap("btn_press_to_speak").waitMs(2000);
        anna.msg(ben, "Great");
        String chat = phone.waitMs(2000).show();
        assertTrue(chat, chat.contains("\"[Location] Shanghai\"") && chat.contains("\"[Smile]\"") && chat.contains("\"Great\""));

        JSONArray got = anna.poll();
        StringBuilder kinds = new StringBuilder();
        for (int i = 0; i < got.length(); i++) {
            // optJSONObject skips polled entries without a msg object, such as read receipts.
            JSONObject m = got.getJSONObject(i).optJSONObject("msg");
            if (m != null) {
                kinds.append(m.getString("type")).append(' ');
            }
        }
        // Traced from the taps: the typed text as TXT, the picture and the camera shot as IMAGE,
        // two LOCATION messages from the location taps, the Smile face as TXT, then the voice
        // clip; an extra TXT from the empty send would break the match.
        assertEquals("TXT IMAGE IMAGE LOCATION LOCATION TXT VOICE ", kinds.toString());
    }

    /** A text is copied and a message deleted from the long-press menu; the avatar opens the peer's profile. */
    @Test
    public void bubbleMenuCopiesAndDeletesAvatarOpensProfile() throws Exception {
        login();
        anna.msg(ben, "Meet at noon");
        anna.msg(ben, "Bring the book");
        phone.waitMs(2000).tap("tv_main_tab_conversations").tap("Anna");
        phone.longTap("Meet at noon").tap("Copy");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The first clipboard item must hold exactly the copied text.
        assertEquals("Meet at noon", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        String chat = phone.longTap("Bring the book").tap("Delete").show();
        assertFalse(chat, chat.contains("Bring the book"));

        phone.tap("iv_userhead_left");
        assertEquals("PartnerInfoActivity", phone.activity().getClass().getSimpleName());
        // partnerId is "2" because Anna was the second user registered in setUp.
        assertEquals("2", phone.activity().getIntent().getSerializableExtra("partnerId"));
    }

    /** A voice call out rings, is answered, muted, put on the speaker and hung up; a video call comes in and is answered. */
    @Test
    public void callsOutAndIn() throws Exception {
        login();
        anna.msg(ben, "Call me");
        phone.waitMs(2000).tap("tv_main_tab_conversations").tap("Anna").tap("btn_more").tap("Voice call");
        // The first call entry Anna polls is the invite; its call id ties the ring and answer
        // signals to this call.
        JSONObject invite = first(anna.poll(), "call");
        assertEquals("invite", invite.getString("action"));
        anna.call(ben, invite.getString("call"), "ring");
        assertTrue(phone.waitMs(1500).show().contains("Ringing"));
        anna.call(ben, invite.getString("call"), "answer");
        // About five seconds pass in the call before muting, so the hang-up record reads "Duration
        // 00:0…", a call shorter than ten seconds.
        phone.waitMs(5000).tap("iv_call_voi_mute").tap("iv_call_voi_hands_free");
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        assertTrue(audio.isMicrophoneMute() && audio.isSpeakerphoneOn());
        assertTrue(phone.show().contains("In call"));
        String chat = phone.tap("btn_call_voi_hangup").waitMs(1000).show();
        assertTrue(chat, chat.contains("[Voice call] Duration 00:0"));
        assertEquals("end", first(anna.poll(), "call").getString("action"));

        // The peer raises its own video invite with id v1, which must bring up VideoCallActivity.
        anna.send(ben, new JSONObject().put("kind", "call").put("call", "v1").put("action", "invite").put("video", true));
        phone.waitMs(1500);
        assertEquals("VideoCallActivity", phone.activity().getClass().getSimpleName());
        phone.tap("btn_call_vid_answer");
        JSONArray signals = anna.poll();
        // The last signal Anna polls must be the answer to v1.
        assertEquals("answer", signals.getJSONObject(signals.length() - 1).getString("action"));
        anna.call(ben, "v1", "end");
        chat = phone.waitMs(3000).show();
        assertTrue(chat, chat.contains("[Video call] Duration"));
    }

    /** Messages from two senders while the app is in the background post two notifications; each opens its sender's chat. */
    @Test
    public void backgroundMessageNotifiesAndOpensChat() throws Exception {
        login();
        // Back from the main screen leaves no activity, so the app is in the background when
        // messages arrive.
        phone.back();
        assertEquals(null, phone.activity());
        anna.msg(ben, "Lunch tomorrow?");
        phone.waitMs(2000);
        // The second sender writes after a pause; the next test sends both without one.
        new Peer(team).msg(ben, "Welcome");
        String home = phone.waitMs(2000).show();
        assertTrue(home, home.contains("notification: Anna | Lunch tomorrow?") && home.contains("notification: Team | Welcome"));
        String chat = phone.tap("Anna").show();
        assertTrue(chat, chat.contains("ChatActivity") && chat.contains("\"Lunch tomorrow?\""));
    }

    /** Messages from two senders that arrive together post each sender's own notification. */
    @Test
    public void messagesArrivingTogetherNotifyEachSender() throws Exception {
        login();
        phone.back();
        anna.msg(ben, "Lunch tomorrow?");
        new Peer(team).msg(ben, "Welcome");
        String home = phone.waitMs(2000).show();
        assertTrue(home, home.contains("notification: Anna | Lunch tomorrow?") && home.contains("notification: Team | Welcome"));
    }

    /** The service note asks to log in first, then opens the chat with the team. */
    @Test
    public void serviceNoteOpensTeamChat() throws Exception {
        // Started without logging in, so the contact row first leads to AccountsActivity; after
        // login the same tap opens the team chat.
        phone.startActivity("com.obdefen.ui.user.ServicesNoteActivity", null).tap("lay_services_relation");
        assertEquals("AccountsActivity", phone.activity().getClass().getSimpleName());
        phone.type("et_login_email", "ben@example.com").type("et_login_password", "secret").tap("btn_login_do").waitMs(2000);
        String chat = phone.tap("lay_services_relation").type("et_sendmessage", "I need help").tap("btn_send").waitMs(1000).show();
        // The team chat is titled PriroVio team and has no relation menu icon chatmenuig.
        assertTrue(chat, chat.contains("#chatmenutv AppCompatTextView \"PriroVio team\"") && !chat.contains("chatmenuig"));
        Peer them = new Peer(team);
        // A Peer made for the team reads Ben's text from the relay under msg.body.msg.
        assertEquals("I need help", first(them.poll(), "msg").getJSONObject("msg").getJSONObject("body").getString("msg"));
    }

    /** A message that fails to go out shows the resend mark; resending sends it once. */
    @Test
    public void failedMessageIsResent() throws Exception {
        login();
        anna.msg(ben, "Still there?");
        phone.waitMs(2000).tap("tv_main_tab_conversations").tap("Anna");
        // Port 1 on localhost makes the send fail so the bubble shows msg_resend; api.url is set
        // back before the resend.
        System.setProperty("api.url", "http://127.0.0.1:1");
        String chat = phone.type("et_sendmessage", "Yes").tap("btn_send").waitMs(1000).show();
        assertTrue(chat, chat.contains("#msg_resend"));
        System.setProperty("api.url", server.url());
        chat = phone.tap("msg_resend").waitMs(1000).show();
        assertFalse(chat, chat.contains("#msg_resend"));
        // The first message Anna polls is the resent text.
        assertEquals("Yes", first(anna.poll(), "msg").getJSONObject("msg").getJSONObject("body").getString("msg"));
    }

    /** After a restart the chat shows the last 20 read messages; a pull at the top brings the earlier ones, then no more. */
    @Test
    public void earlierMessagesComeOnPull() throws Exception {
        login();
        for (int i = 1; i <= 25; i++) {
            anna.msg(ben, "Page " + i);
        }
        phone.waitMs(2000).tap("tv_main_tab_conversations").tap("Anna").back();
        // Re-initialising the SDK acts as a restart before the chat is reopened, which then holds
        // 20 of the 25 messages.
        EMChat.getInstance().init(RuntimeEnvironment.getApplication());
        phone.waitMs(1000).tap("Anna");
        ListView list = phone.activity().findViewById(R.id.message_list);
        assertEquals(20, list.getCount());
        // Keeps pulling while the list still holds only 20 or is not scrolled to its top, so it
        // ends with all 25 and the first row visible.
        while (list.getFirstVisiblePosition() > 0 || list.getCount() == 20) {
            phone.pull("message_list");
        }
        assertEquals(25, list.getCount());
        assertTrue(phone.show().contains("\"Page 1\""));
        // One more pull at the top finds nothing earlier and toasts instead.
        assertTrue(phone.pull("message_list").show().contains("toast: \"No more messages\""));
    }

    /** The relation menu of a chat opened from the conversations acts on that peer: partner request, black list. */
    @Test
    public void relationMenuActsOnThePeer() throws Exception {
        login();
        anna.msg(ben, "Hi");
        phone.waitMs(2000).tap("tv_main_tab_conversations").tap("Anna").tap("chatmenuig");
        String menu = phone.tap("Add as partner").tap("chatmenuig").show();
        assertTrue(menu, menu.contains("Remove partner"));
        // The request is checked on the server: the first entry of Anna's request list for type 0
        // must come from Ben.
        JSONObject request = post("app/upartner/reqlist.json", "loginId", anna.id, "type", "0").getJSONArray("list").getJSONObject(0);
        assertEquals("Ben", request.getJSONObject("user").getString("nickname"));

        // Black-listing closes the chat back to MainActivity; a later message from Anna must not
        // show when her row is opened.
        String main = phone.tap("Add to black list").waitMs(1000).show();
        assertTrue(main, main.contains("toast: \"Added to the black list\"") && main.contains("activity: com.obdefen.ui.main.MainActivity"));
        anna.msg(ben, "Why?");
        assertFalse(phone.waitMs(2000).tap("Anna").show().contains("Why?"));
    }

    /** A call that doesn't come about leaves a record with the reason: busy, no answer, missed. */
    @Test
    public void unansweredCallsRecordTheReason() throws Exception {
        login();
        anna.msg(ben, "Hi");
        phone.waitMs(2000).tap("tv_main_tab_conversations").tap("Anna").tap("btn_more").tap("Voice call");
        anna.call(ben, first(anna.poll(), "call").getString("call"), "busy");
        // The busy signal ends the first call; the second call waits 46000 ms unanswered for the
        // No answer record, then invite c3 ended by Anna gives the Missed call.
        phone.waitMs(1500).tap("btn_more").tap("Voice call").waitMs(46000);
        anna.send(ben, new JSONObject().put("kind", "call").put("call", "c3").put("action", "invite"));
        phone.waitMs(1500);
        anna.call(ben, "c3", "end");
        String chat = phone.waitMs(1500).show();
        assertTrue(chat, chat.contains("\"[Voice call] The other side is busy\"") && chat.contains("\"[Voice call] No answer\"")
                && chat.contains("\"[Voice call] Missed call\""));
    }

    /**
     * Logs Ben in through the login form opened with action 11; the 2000 ms wait lets login finish
     * before the next step.
     */
    private void login() {
        Bundle login = new Bundle();
        login.putInt("action", 11);
        phone.startActivity("com.obdefen.ui.account.AccountsActivity", login)
                .type("et_login_email", "ben@example.com").type("et_login_password", "secret")
                .tap("btn_login_do").waitMs(2000);
    }

    /**
     * Returns the first polled entry of the given kind, or fails the test with the whole array
     * when there is none.
     */
    private static JSONObject first(JSONArray messages, String kind) throws Exception {
        for (int i = 0; i < messages.length(); i++) {
            if (kind.equals(messages.getJSONObject(i).getString("kind"))) {
                return messages.getJSONObject(i);
            }
        }
        throw new AssertionError("no " + kind + " in " + messages);
    }

    /**
     * Number of polled entries of the given kind, such as read receipts.
     */
    private static int count(JSONArray messages, String kind) throws Exception {
        int n = 0;
        for (int i = 0; i < messages.length(); i++) {
            n += kind.equals(messages.getJSONObject(i).getString("kind")) ? 1 : 0;
        }
        return n;
    }

    /** A registered user with a completed profile; the login answer. */
    private JSONObject user(String email, String nickname) throws Exception {
        // The same hash of "secret" is used to register and to log in here; login() types the
        // plain "secret" on the phone.
        String pwd = MD5util.getMD5Str("secret");
        post("app/validate/getVCode.json", "snname", email);
        // Registers with the code just issued by getVCode, read straight from the server.
        post("app/register.json", "snname", email, "password", pwd, "repassword", pwd, "vCode", server.lastCode(email));
        JSONObject login = post("app/login.json", "snname", email, "password", pwd);
        post("app/completeInfo.json", "loginId", login.getString("loginId"), "nickname", nickname, "mothertongue", "1");
        // The login answer holds loginId plus the hxusername and hxpassword that Peer uses for the
        // relay.
        return login;
    }

    /**
     * kv holds alternating field names and values for server.post; the reply text is parsed as one
     * JSON object.
     */
    private JSONObject post(String path, String... kv) throws Exception {
        return new JSONObject(server.post(path, kv));
    }

    /** The other user, on the relay directly. */
    private class Peer {
        /**
         * id is the backend loginId used for API calls such as the request list; token
         * authenticates relay send and poll.
         */
        final String id, token;

        Peer(JSONObject login) throws Exception {
            id = login.getString("loginId");
            // Logs in to the relay with the user's chat credentials to get the token.
            token = post("chat/login", "username", login.getString("hxusername"), "password", login.getString("hxpassword")).getString("token");
        }

        void send(String to, JSONObject message) throws Exception {
            post("chat/send", "token", token, "to", to, "message", message.toString());
        }

        void msg(String to, String text) throws Exception {
            // Each text gets an id from System.nanoTime, so repeated texts carry different ids.
            send(to, new JSONObject().put("kind", "msg").put("msg", new JSONObject().put("id", "m" + System.nanoTime())
                    .put("type", "TXT").put("body", new JSONObject().put("msg", text))));
        }

        void call(String to, String id, String action) throws Exception {
            send(to, new JSONObject().put("kind", "call").put("call", id).put("action", action));
        }

        /**
         * Returns the relay's messages array for this peer: Ben's messages, receipts and call
         * signals.
         */
        JSONArray poll() throws Exception {
            return post("chat/poll", "token", token).getJSONArray("messages");
        }
    }
}
