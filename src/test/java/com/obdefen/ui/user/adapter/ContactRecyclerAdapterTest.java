package com.obdefen.ui.user.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prirovio.partner.R;
import com.obdefen.data.Partner;
import com.obdefen.db.DBUtilsTest;

import java.util.Collections;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactRecyclerAdapterTest {

    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void rowShowsOnlineTheMotherTongueAndTheCountryLookedUpInTheDictionary() throws Exception {
        Locale.setDefault(Locale.US);
        DBUtilsTest.installDictionary(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Partner mia = new Partner().parse(new JSONObject("{\"id\":\"1\",\"nickname\":\"Mia\",\"online\":1,\"mothertongue\":\"null\","
                + "\"sex\":\"29612\",\"from\":\"1-0-0\",\"speak\":[{\"lan\":\"17557\",\"level\":5}],\"learning\":[{\"lan\":\"17558\",\"level\":3}]}"));
        ContactRecyclerAdapter adapter = new ContactRecyclerAdapter(activity, Collections.singletonList(mia));
        ContactRecyclerAdapter.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.iv_item_online).getVisibility());
        assertEquals("Chinese", ((TextView) holder.itemView.findViewById(R.id.fhgv_item_home_parner_monther)).getText().toString());
        TextView country = holder.itemView.findViewById(R.id.tv_item_home_parner_info_country);
        for (int i = 0; i < 100 && country.getText().length() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("China", country.getText().toString());
    }
}
