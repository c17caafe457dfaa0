/*
 * Writes alerts straight into the shared preferences that the storage manager loads, then hosts
 * the inbox fragment in a BaseActivity. Rows are read through the list's adapter. showInbox always
 * loads the storage manager before adding the fragment, so the fragment works from what the prefs
 * held at that moment. The first test checks row order, the hidden empty label, the detail pane
 * after a click, and that the read flag reaches storage. The second runs with nothing stored.
 */
package com.sybemex.forecastsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sybemex.forecastsdk.controllers.ApplicationContextManager;
import com.sybemex.forecastsdk.controllers.BSAlertStorageManager;
import com.sybemex.forecastsdk.core.BaseActivity;
import com.sybemex.forecastsdk.ui.baronalerts.BSAlertsInboxFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The alerts inbox lists the stored alerts, newest first, and opens one.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertsInboxJobTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Each test hands the SDK this test's application before any manager is used.
        ApplicationContextManager.getInstance().setContext(app);
    }

    private View showInbox() {
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        BSAlertStorageManager.getInstance().load();
        BSAlertsInboxFragment inbox = new BSAlertsInboxFragment();
        // commitNow adds the fragment at once, and idling the main looper then runs whatever its
        // start posted, so the returned view is filled.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, inbox).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return inbox.getView();
    }

    private static String rowTitle(ListView list, int i) {
        // A null convertView makes the adapter build a fresh row each time, so the text shows the
        // adapter's current data.
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.bs_tv_alertRowTitle)).getText().toString();
    }

    @Test
    public void listsStoredAlertsAndOpensOne() {
        // Stored as the storage manager writes them (Gson's date format).
        String stored = "[{\"alertId\":\"a1\",\"type\":\"Flood Watch\",\"noticeText\":\"Flooding possible.\",\"issueDate\":\"Jun 1, 2026, 8:00:00 AM\",\"read\":false,\"bti\":0.0,\"locationNames\":[\"Tampa\"]},"
                + "{\"alertId\":\"a2\",\"type\":\"Tornado Warning\",\"noticeText\":\"Take cover now.\",\"issueDate\":\"Jun 2, 2026, 9:30:00 AM\",\"read\":false,\"bti\":0.0,\"locationNames\":[\"Tampa\",\"Orlando\"]}]";
        // The prefs file and the key alerts are the ones load reads in showInbox.
        app.getSharedPreferences("com.sybemex.bsalerts.bsalerts", Context.MODE_PRIVATE).edit().putString("alerts", stored).commit();

        View view = showInbox();
        ListView list = (ListView) view.findViewById(R.id.bs_lv_alerts);
        assertEquals(2, list.getAdapter().getCount());
        // a2 has the later issue date, so it comes first although it was stored second.
        assertEquals("Tornado Warning", rowTitle(list, 0));
        assertEquals("Flood Watch", rowTitle(list, 1));
        assertEquals(View.GONE, view.findViewById(R.id.bs_tv_alertsEmpty).getVisibility());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(View.VISIBLE, view.findViewById(R.id.bs_alertDetail).getVisibility());
        assertEquals("Take cover now.", ((TextView) view.findViewById(R.id.bs_tv_alertDetailText)).getText().toString());
        TextView title = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.bs_tv_alertRowTitle);
        // After opening, the row title must have either no typeface or one of normal style.
        assertTrue(title.getTypeface() == null || title.getTypeface().getStyle() == Typeface.NORMAL);

        // The read flag is stored.
        BSAlertStorageManager.getInstance().load();
        // Loading again reads from prefs, so this shows the read flag was written out, not only
        // held in memory.
        assertTrue(BSAlertStorageManager.getInstance().getAlertById("a2").isRead());
    }

    @Test
    public void emptyInboxSaysSo() {
        View view = showInbox();
        // Robolectric gives each test fresh prefs, and nothing is written here, so the adapter is
        // empty.
        assertEquals(0, ((ListView) view.findViewById(R.id.bs_lv_alerts)).getAdapter().getCount());
        assertEquals(View.VISIBLE, view.findViewById(R.id.bs_tv_alertsEmpty).getVisibility());
    }
}
