/*
 * Hosts the tutor list fragment in a bare FragmentActivity against a local backend seeded with one
 * student and twelve tutorings, then drives refresh, paging and the long-press delete prompt by
 * calling the fragment's callbacks directly. Every step that may send a request is followed by
 * settle(), which gives replies time to arrive and drains the main looper so assertions see the
 * finished list. One test checks that a load-more fired during a refresh adds no duplicate rows;
 * the other confirms a delete after a refresh and another after the host is destroyed.
 */
package com.obdefen.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.prirovio.partner.R;
import com.obdefen.api.data.Account;
import com.obdefen.api.utils.AccountManager;
import com.obdefen.view.pulltorefresh.PullToRefreshListView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Server;

/**
 * The list of Sam's twelve tutors, ten a page, in a screen of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorInfoFragmentTest {

    private Server server;
    private ActivityController<FragmentActivity> host;
    private TutorInfoFragment fragment;
    private PullToRefreshListView pull;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        // Id 1 is the logged-in student with token t1; the loop appends ids 2 to 13 as tutors and
        // gives each a tutoring row for student 1, so there are twelve rows against pages of ten.
        StringBuilder users = new StringBuilder("{\"id\":1,\"nickname\":\"Sam\",\"token\":\"t1\",\"activationstatus\":2}");
        StringBuilder tutorings = new StringBuilder();
        for (int id = 2; id <= 13; id++) {
            users.append(",{\"id\":").append(id).append(",\"nickname\":\"Tutor ").append(id).append("\",\"activationstatus\":2,\"tutorstatus\":3}");
            // The leading comma is left off only for the first tutoring, id 2, so the array stays
            // valid JSON.
            tutorings.append(id > 2 ? "," : "").append("{\"student\":1,\"tutor\":").append(id).append('}');
        }
        File data = new File(Files.createTempDirectory("tutorinfo").toFile(), "data.json");
        // nextId is set to 14, one past the highest seeded id, 13.
        Files.write(data.toPath(), ("{\"nextId\":14,\"users\":[" + users + "],\"tutorings\":[" + tutorings + "]}").getBytes("UTF-8"));
        server = new Server(0, data.getPath());
        // The server's url is published before the fragment is created and attached further down.
        System.setProperty("api.url", server.url());
        Account sam = new Account();
        sam.id = "1";
        sam.token = "t1";
        sam.hxUsername = "hxsam";
        sam.hxPassword = "s1";
        // The saved account carries the same id and token as the seeded student.
        AccountManager.getInstance(RuntimeEnvironment.getApplication()).saveAccountInfo(sam);
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        fragment = TutorInfoFragment.newInstance();
        // commitNow attaches the fragment synchronously, so getView() on the next line is not
        // null.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        pull = (PullToRefreshListView) fragment.getView().findViewById(R.id.lv_tutor_main);
        list = pull.getRefreshableView();
        settle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Lets the requests come back and the main looper run their replies. */
    private void settle() throws InterruptedException {
        // Twenty-five rounds of 20 ms give replies about half a second; each round idles the main
        // looper so callbacks posted by a reply run before the next sleep.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private int rows() {
        // Header views are counted by the ListView as items, so they are subtracted to count tutor
        // rows only.
        return list.getCount() - list.getHeaderViewsCount();
    }

    /** Long-presses the first tutor and answers Delete in the prompt that opens, after a refresh if asked. */
    private void deleteFirstTutor(boolean refreshFirst) throws InterruptedException {
        // The position is the first one after the headers, so it hits the first tutor; the view is
        // null and the id 0.
        list.getOnItemLongClickListener().onItemLongClick(list, null, list.getHeaderViewsCount(), 0);
        settle();
        // The prompt is taken before any refresh, so the same dialog is answered even after the
        // list reloads.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        if (refreshFirst) {
            fragment.onRefresh(pull);
            settle();
        }
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    @Test
    public void listEndSeenWhileARefreshLoadsShowsEachTutorOnce() throws Exception {
        assertEquals(10, rows());
        fragment.onRefresh(pull);
        // The list end is reached while the refresh is still loading; after settling the count
        // stays at ten, so no page was appended on top of the refresh.
        fragment.onLastItemVisible();
        settle();
        assertEquals(10, rows());
        // Only a load-more after the refresh has finished brings in the last two, giving 12 with
        // none repeated.
        fragment.onLastItemVisible();
        settle();
        assertEquals(12, rows());
    }

    @Test
    public void deleteConfirmedAfterARefreshOrAfterLeavingTheScreen() throws Exception {
        // a refresh while the prompt shows drops the selection; Delete still removes that tutor
        deleteFirstTutor(true);
        settle();
        fragment.onRefresh(pull);
        settle();
        fragment.onLastItemVisible();
        settle();
        // Twelve tutors less the deleted one leave 11 once the refresh and a load-more have
        // fetched both pages.
        assertEquals(11, rows());

        // the screen is left before the server answers the delete
        deleteFirstTutor(false);
        // The host is torn down before settle lets the delete reply arrive; the test has no
        // assertion and passes as long as handling that reply does not throw.
        host.pause().stop().destroy();
        settle();
    }
}
