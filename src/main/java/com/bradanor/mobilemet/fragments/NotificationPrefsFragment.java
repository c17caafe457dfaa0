/*
 * Shows a checkbox list of alert types and stores each choice as an alert flag in the shared
 * AlertConfiguration. onCreateView parses the alert_types XML resource into AlertType rows and
 * hands them to AlertAdapter. Each row holds a caption, a description and the index of its
 * abbreviation in AlertConfiguration.alertTypeStrings. onResume reloads every row's enabled flag
 * from the configuration and refreshes the list, so it relies on onCreateView having filled
 * alertTypes and adapter first. Toggling a row writes the flag back through setAlertFlag and logs
 * the change.
 */
package com.bradanor.mobilemet.fragments;

import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.utils.config.AlertConfiguration;
import com.baynews9.baynews9plus.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NotificationPrefsFragment extends Fragment {

    private SybeMexApplication application;

    private AlertConfiguration alertConfiguration;

    private AlertAdapter adapter;

    /**
     * Kept after the first inflation so that later onCreateView calls return the same tree;
     * onDestroyView passes it to Util.yankFromParent before the fragment's view is torn down.
     */
    private View rootView = null;

    private ListView listView;

    private AlertType[] alertTypes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = SybeMexApplication.getInstance();
        alertConfiguration = application.getAlertConfiguration();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the cached view also keeps the first call's alertTypes and adapter, so the XML
        // is parsed once per fragment instance.
        if (rootView != null) {
            return rootView;
        }

        final View view = inflater.inflate(R.layout.notification_prefs, container, false);

        rootView = view;

        // Filled before the adapter is built because the adapter keeps this same array reference,
        // and onResume later mutates these same AlertType objects.
        alertTypes = this.loadAlertTypes();

        //
        // setup the settings texts
        final TextView infoTV = rootView.findViewById(R.id.alertingInfo);
        infoTV.setText(getActivity().getResources().getString(R.string.alertPrefsTypes));
        final TextView headerTV = rootView.findViewById(R.id.alertingHeader);
        headerTV.setText(getActivity().getResources().getString(R.string.alertPrefsTypesHeader));

        listView = rootView.findViewById(R.id.listView);

        adapter = new AlertAdapter(alertTypes);

        listView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Util.yankFromParent(rootView);
    }

    @Override
    public void onResume() {
        super.onResume();

        //
        // make sure the list views have the correct flags
        for (final AlertType type : alertTypes) {
            type.enabled = alertConfiguration.getAlertFlag(type.typeIndex);
        }

        // Needed because getView reads enabled only when a row is bound; without it, rows already
        // on screen would keep their old check state.
        adapter.notifyDataSetChanged();

        Util.logPageView(getActivity().getApplicationContext(), this);
    }

    /**
     * Method for parsing the alert_types.xml file into AlertType objects
     *
     * @return The AlertType[] for the list.
     */
    private AlertType[] loadAlertTypes() {
        final List<AlertType> alertTypes = new ArrayList<>();
        @SuppressWarnings("ResourceType")
        final XmlResourceParser parser = this.getResources().getXml(R.xml.alert_types);

        try {
            // The first next() moves off START_DOCUMENT, and the loop then looks only at start
            // tags, skipping every other event until an entry element begins.
            parser.next();
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }

                // Inside an entry, text is kept only while the last opened child is caption, desc
                // or abbr, and closing any child clears currentTag so whitespace between children
                // is ignored. For example, an entry with caption "Rain" and abbr "R" but no desc
                // yields caption "Rain", description "" and type "R".
                if (parser.getName().equals("entry")) {
                    String caption = "";
                    String description = "";
                    String type = "";
                    String currentTag = "";
                    boolean entryDone = false;
                    while (!entryDone) {
                        event = parser.next();
                        switch (event) {
                            // An entry still open at the end of the input stops the inner loop,
                            // and its partly read fields are still added as a row.
                            case XmlPullParser.END_DOCUMENT:
                                entryDone = true;
                                break;
                            case XmlPullParser.START_TAG:
                                currentTag = parser.getName();
                                break;
                            case XmlPullParser.END_TAG:
                                if (parser.getName().equals("entry")) {
                                    entryDone = true;
                                } else {
                                    currentTag = "";
                                }
                                break;
                            case XmlPullParser.TEXT:
                                if (currentTag.equals("caption")) {
                                    caption = parser.getText();
                                } else if (currentTag.equals("desc")) {
                                    description = parser.getText();
                                } else if (currentTag.equals("abbr")) {
                                    type = parser.getText();
                                }
                                break;
                        }
                    }
                    alertTypes.add(new AlertType(caption, description, type));
                }
            }
            // On XmlPullParserException or IOException the method returns null instead of an
            // array; the finally block closes the parser on every path.
            return alertTypes.toArray(new AlertType[0]);
        } catch (final XmlPullParserException e) {
            return null;
        } catch (final IOException e) {
            return null;
        } finally {
            parser.close();
        }
    }

    /**
     * Binds each AlertType to a row of notification_prefs_row and connects the row's checkbox to
     * the configuration flag for that type.
     */
    private final class AlertAdapter extends BaseAdapter {

        private final AlertType[] alertTypes;

        public AlertAdapter(final AlertType[] alertTypes) {
            this.alertTypes = alertTypes;
        }

        @Override
        public final int getCount() {
            return this.alertTypes.length;
        }

        @Override
        public final Object getItem(final int position) {
            return this.alertTypes[position];
        }

        @Override
        public final long getItemId(final int position) {
            // The position doubles as the id; hasStableIds reports true on the basis that this
            // array is never reordered after construction.
            return position;
        }

        @Override
        @SuppressWarnings("MismatchedQueryAndUpdateOfStringBuilder")
        public final View getView(final int position, final View convertView, final ViewGroup parent) {
            ViewHolder holder;
            final AlertType alertType = this.alertTypes[position];
            View view = convertView;

            // A newly inflated row stores its three child views in a ViewHolder tag, so a recycled
            // convertView gets them back without looking them up again.
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.notification_prefs_row, parent, false);
                holder = new ViewHolder();
                view.setTag(holder);
                holder.nameView = view.findViewById(android.R.id.text1);
                holder.descriptionView = view.findViewById(android.R.id.text2);
                holder.checkBox = view.findViewById(android.R.id.checkbox);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.nameView.setText(alertType.caption);
            holder.descriptionView.setText(alertType.description);

            // The listener is cleared first because a recycled row still carries the previous
            // row's listener. Calling setChecked with it attached would fire it and write this
            // row's state into the other alert type's flag.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(alertType.enabled);

            // The log text uses the name at this row's position in alertTypeStrings; with a name
            // "X" there, checking the box logs "User changed X from 0 to 1".
            final String alertTypeString = AlertConfiguration.alertTypeStrings[position];
            @SuppressWarnings("ConstantConditions") final StringBuilder disableMessageBuilder = new StringBuilder()
                    .append(
                            "User changed %1$s from 1 to 0");
            final String disableMessage = String.format(disableMessageBuilder.toString(), alertTypeString);
            @SuppressWarnings("ConstantConditions") final StringBuilder enableMessageBuilder = new StringBuilder()
                    .append(
                            "User changed %1$s from 0 to 1");
            final String enableMessage = String.format(enableMessageBuilder.toString(), alertTypeString);

            // The listener captures this row's AlertType, so each toggle updates the in-memory
            // row, logs the matching message and persists the flag under the row's typeIndex.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    alertType.enabled = isChecked;
                    Util.logEvent(null, isChecked ? enableMessage : disableMessage);
                    alertConfiguration.setAlertFlag(alertType.typeIndex, isChecked);
                }
            });

            return view;
        }

        @Override
        public final boolean hasStableIds() {
            return true;
        }

        private final class ViewHolder {
            TextView nameView;
            TextView descriptionView;
            CheckBox checkBox;
        }
    }

    //
    // Alert type class
    private static final class AlertType {
        public final String caption;
        public final String description;
        /**
         * The only mutable field: onResume sets it from AlertConfiguration and the checkbox
         * listener sets it on each toggle.
         */
        public boolean enabled;
        /**
         * Index into AlertConfiguration.alertTypeStrings of the entry's abbr text, or -1 when no
         * name matches.
         */
        public final int typeIndex;

        public AlertType(final String caption, final String description, final String type) {
            this.caption = caption;
            this.description = description;

            // get the type index
            int typeIndex = -1;
            @SuppressWarnings("ConstantConditions") final String[] alertTypes = AlertConfiguration.alertTypeStrings;
            for (int i = 0; i < alertTypes.length; i++) {
                // The comparison ignores case and the first match wins. For example, abbr "rain"
                // matching "RAIN" at index 2 gives typeIndex 2.
                if (type.equalsIgnoreCase(alertTypes[i])) {
                    typeIndex = i;
                    break;
                }
            }

            this.typeIndex = typeIndex;

            this.enabled = false;
        }
    }
}
