package com.obdefen.ui.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obdefen.ui.main.MainActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Server;
import device.Phone;

/** The splash, the welcome page on the first run only, the dictionary DB, MainActivity and the update notice. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Server mServer;

    @Before
    public void setUp() throws Exception {
        mServer = Server.start(0);
        System.setProperty("api.url", mServer.url());
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void firstRunShowsTheWelcomeThenMainAndTellsOfANewVersion() {
        mServer.command("latest 1.0");
        Phone phone = new Phone().start().waitMs(1500);
        assertTrue(phone.show().contains("#btn_welcome_enter"));
        // Only the welcome page moves on.
        assertEquals(StartActivity.class, phone.waitMs(5000).activity().getClass());
        phone.tap("btn_welcome_enter").waitMs(500);
        assertEquals(MainActivity.class, phone.activity().getClass());
        String main = phone.show();
        assertTrue(main, main.contains("#tv_main_tab_partners") && !main.contains("dialog:"));
        assertTrue(Arrays.toString(phone.activity().databaseList()).contains("international_"));

        mServer.command("latest 9.0 force");
        phone.back().start().waitMs(1500);
        assertFalse(phone.show().contains("#btn_welcome_enter"));
        assertEquals(MainActivity.class, phone.waitMs(3000).activity().getClass());
        // A forced update: back doesn't close the notice, its OK closes the app.
        assertTrue(phone.back().show().contains("no longer supported"));
        assertNull(phone.tap("OK").activity());
    }
}
