/*
 * Robolectric tests of FreeTimes, which holds per-weekday lists of free time ranges. They cover
 * parsing a JSON object keyed by day, writing it back, parcelling it, and adding times one day at
 * a time.
 */
package com.obdefen.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FreeTimesTest {

    @Test
    public void parseSortsByDayAndTimeAndToJSONStringWritesItBack() throws Exception {
        // Day 8 and the empty day 2 are dropped, so only days 1 and 3 remain, in ascending day
        // order, with each day's ranges sorted.
        FreeTimes times = new FreeTimes().parse(new JSONObject(
                "{\"3\":[\"20:00-21:00\"],\"1\":[\"08:00-09:00\",\"05:00-06:00\"],\"8\":[\"09:00-10:00\"],\"2\":[]}"));
        assertEquals(2, times.list.size());
        assertEquals("1", times.list.get(0).getDay());
        assertEquals(Arrays.asList("05:00-06:00", "08:00-09:00"), times.list.get(0).getTimes());
        String json = times.toJSONString();
        assertEquals("{\"1\":[\"05:00-06:00\",\"08:00-09:00\"],\"3\":[\"20:00-21:00\"]}", json);
        // Parsing the written JSON and writing it again must give the same string.
        assertEquals(json, new FreeTimes().parse(new JSONObject(json)).toJSONString());

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(times, 0);
        // The parcel has to be rewound to its start before the value just written can be read
        // back.
        parcel.setDataPosition(0);
        FreeTimes copy = parcel.readParcelable(FreeTimes.class.getClassLoader());
        assertEquals(json, copy.toJSONString());
    }

    @Test
    public void addTimeByDayKeepsOneSortedEntryPerWeekDay() {
        FreeTimes times = new FreeTimes();
        times.addTimeByDay("5", "10:00-11:00");
        times.addTimeByDay("2", "09:00-10:00");
        times.addTimeByDay("5", "07:00-08:00");
        // A repeated range is not stored twice, and day 9 and an empty day are ignored.
        times.addTimeByDay("5", "07:00-08:00");
        times.addTimeByDay("9", "07:00-08:00");
        times.addTimeByDay("", "07:00-08:00");
        assertEquals("{\"2\":[\"09:00-10:00\"],\"5\":[\"07:00-08:00\",\"10:00-11:00\"]}", times.toJSONString());
        assertTrue(times.hasTime("5"));
        assertFalse(times.hasTime("3"));
        assertNull(times.getTimeByDay("3"));

        // a day whose times are all deleted has no time left and is written as nothing
        times.getTimeByDay("2").getTimes().clear();
        assertFalse(times.hasTime("2"));
        assertEquals("{\"5\":[\"07:00-08:00\",\"10:00-11:00\"]}", times.toJSONString());
        times.addTimeByDay("2", "12:00-13:00");
        // Refilling day 2 leaves two entries, so the day is not listed twice.
        assertEquals(2, times.list.size());
    }
}
