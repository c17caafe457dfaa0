/*
 * Keeps one list, shown, that both the adapter and the click handler read, so the row at a
 * position is always shown.get(position). onResume fills it at once from BSAlertStorageManager's
 * current alerts, then asks the manager to retrieve alerts and refills it on success only if the
 * fragment is still attached; a failure leaves the stored list on screen. openAlert fills the
 * detail panel that sits over the list and, for an unread alert, sets its read flag and saves
 * storage so the bold state persists.
 */
package com.sybemex.forecastsdk.ui.baronalerts;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BSAlertStorageManager;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.models.BSWeatherAlert;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The alerts inbox: the stored alerts, newest first, unread ones in bold. The list is shown from
 * storage at once and again after the notices are fetched from the alerts server. Tapping an alert
 * opens it and marks it read.
 */
public class BSAlertsInboxFragment extends Fragment {
    /**
     * Formats issue times as abbreviated month, day, 12-hour time and AM/PM; Locale.US keeps the
     * month names in English whatever the device locale.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, h:mm a", Locale.US);
    /**
     * Backing list handed to the adapter: it is cleared and refilled in place, never replaced,
     * because the adapter keeps this same reference.
     */
    private final List<BSWeatherAlert> shown = new ArrayList<>();
    private ArrayAdapter<BSWeatherAlert> adapter;
    private TextView emptyView;
    private View detailView;
    private TextView detailTitle;
    private TextView detailDate;
    private TextView detailText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bs_fragment_alerts_inbox, container, false);
        ListView list = (ListView) view.findViewById(R.id.bs_lv_alerts);
        emptyView = (TextView) view.findViewById(R.id.bs_tv_alertsEmpty);
        detailView = view.findViewById(R.id.bs_alertDetail);
        detailTitle = (TextView) view.findViewById(R.id.bs_tv_alertDetailTitle);
        detailDate = (TextView) view.findViewById(R.id.bs_tv_alertDetailDate);
        detailText = (TextView) view.findViewById(R.id.bs_tv_alertDetailText);
        view.findViewById(R.id.bs_btn_alertDetailClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailView.setVisibility(View.GONE);
            }
        });
        // The framework row handles recycling and the title view; the title and typeface are then
        // set on every bind, since a recycled row would otherwise keep the previous alert's bold
        // or normal style.
        adapter = new ArrayAdapter<BSWeatherAlert>(getContext(), R.layout.bs_row_alert, R.id.bs_tv_alertRowTitle, shown) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                BSWeatherAlert alert = getItem(position);
                TextView title = (TextView) row.findViewById(R.id.bs_tv_alertRowTitle);
                title.setText(alert.getTitle());
                title.setTypeface(null, alert.isRead() ? Typeface.NORMAL : Typeface.BOLD);
                ((TextView) row.findViewById(R.id.bs_tv_alertRowDetail)).setText(detailLine(alert));
                return row;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                openAlert(shown.get(position));
            }
        });
        view.setBackgroundColor(android.graphics.Color.WHITE);
        // The header color is a string the host configured on BaronForecast; Color.parseColor
        // throws IllegalArgumentException on a string it cannot read.
        view.findViewById(R.id.bs_alertsHeader).setBackgroundColor(android.graphics.Color.parseColor(BaronForecast.getInstance().getAlertInboxHeaderColorScheme()));
        return view;
    }

    /**
     * Prefixes the formatted issue date and two spaces when a date exists, then the location names
     * joined by ", "; with names [A, B] and a date this gives "<date>  A, B", and with neither it
     * gives an empty string.
     */
    private String detailLine(BSWeatherAlert alert) {
        String names = alert.getLocationNames() == null ? "" : android.text.TextUtils.join(", ", alert.getLocationNames());
        return (alert.getIssueDate() == null ? "" : dateFormat.format(alert.getIssueDate()) + "  ") + names;
    }

    @Override
    public void onResume() {
        super.onResume();
        showAlerts();
        // Second pass after the server fetch; isAdded() keeps the callback from touching views
        // once the fragment has been detached while the request was pending.
        BSAlertStorageManager.getInstance().retrieveAlerts(new CompletionHandler() {
            @Override
            public void onSuccess() {
                if (isAdded()) showAlerts();
            }

            @Override
            public void onFailure(Throwable error) {
            }
        });
    }

    private void showAlerts() {
        shown.clear();
        List<BSWeatherAlert> alerts = BSAlertStorageManager.getInstance().getAlerts();
        if (alerts != null) shown.addAll(alerts);
        // Newest issue date first; alerts without a date sink to the end (a null a returns 1
        // unless b is also null, a null b returns -1), and two undated alerts compare equal, so
        // the stable sort keeps their stored order.
        Collections.sort(shown, new Comparator<BSWeatherAlert>() {
            @Override
            public int compare(BSWeatherAlert a, BSWeatherAlert b) {
                if (a.getIssueDate() == null || b.getIssueDate() == null) return a.getIssueDate() == null ? (b.getIssueDate() == null ? 0 : 1) : -1;
                return b.getIssueDate().compareTo(a.getIssueDate());
            }
        });
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the alert's title, issue time and text and marks it read.
     */
    public void openAlert(BSWeatherAlert alert) {
        detailTitle.setText(alert.getTitle());
        detailDate.setText(detailLine(alert));
        detailText.setText(alert.getNoticeText() != null ? alert.getNoticeText() : alert.getMessage());
        detailView.setVisibility(View.VISIBLE);
        // Saving happens only on the first open, so reopening an already-read alert writes
        // nothing; notifyDataSetChanged redraws its row without bold.
        if (!alert.isRead()) {
            alert.setRead(true);
            BSAlertStorageManager.getInstance().save();
            adapter.notifyDataSetChanged();
        }
    }
}
