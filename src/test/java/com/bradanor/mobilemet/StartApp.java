/*
 * Runs the app in Robolectric from its launcher activity against a local server serving a test
 * data folder, then reports what the screens show. The Launch helpers are called in a fixed order:
 * start the server, place the device, build the launcher activity and follow the activities it
 * starts, let data load, and optionally accept the terms dialog and pick a side menu page. Between
 * steps, run() drives the main looper so that queued work and background results arrive.
 * describe() turns the view tree into lines of "#id text", and savePng() draws the window to a
 * file.
 */
package com.bradanor.mobilemet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bradanor.mobilemet.modules.home.activities.MobileMetActivity;
import com.bradanor.mobilemet.modules.intro.activities.LandingPageActivity;
import com.bradanor.mobilemet.views.NoInternetActivity;

import localserver.LocalServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The program's start (the host's part, not a test): starts the local server on the test data folder,
 * lets Robolectric create the Application from the manifest, launches the launcher activity, follows
 * the activities it starts to the home screen and prints what the screen shows (visible texts with view
 * ids; PNGs in target/). With -Dpage=TITLE it then opens that page from the side menu (titles of
 * src/main/assets/ui2.json: Home, Forecast, Map, Alerts, News, Sports, Traffic, School Closings, Weather
 * Tweets, Weather Radio, Share a Photo) and prints the screen again.
 *
 *   mvn -B -q test -Dtest=StartApp [-Dpage=News]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * JUnit only serves as the entry point here; nothing is asserted, so the run reports rather
     * than checks.
     */
    @Test
    public void start() throws Exception {
        // The server is closed in the finally block, so a failure in any later step still frees
        // the port for the next run.
        AutoCloseable server = Launch.startServer(new File("src/test/resources/server"));
        try {
            // The device stands in Tampa, with location access granted.
            Launch.placeDevice(27.95, -82.46);
            // Passing true prints each activity as it is started on the way to the home or offline
            // screen.
            Activity home = Launch.toHome(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), true);
            // the tiles' data (weather for the device location, feeds) comes in
            Launch.run(3000);
            System.out.println(Launch.describe(home));
            // describe() is printed a second time only when a terms dialog was accepted, showing
            // the screen after the dialog is gone.
            if (Launch.acceptTerms()) {
                System.out.println("terms accepted");
                System.out.println(Launch.describe(home));
            }
            Launch.savePng(home, new File("target/start-home.png"));
            String page = System.getProperty("page");
            // An empty -Dpage is treated as absent, and the pick is skipped when follow() ended on
            // any other screen, such as the offline one.
            if (page != null && page.length() > 0 && home instanceof MobileMetActivity) {
                Launch.openFromSideMenu((MobileMetActivity) home, page);
                System.out.println(Launch.describe(home));
                // openFromSideMenu() empties the queue of started activities before the pick, so
                // any intent found here came from the pick itself; a page shown inside the home
                // activity gets a PNG instead.
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next != null) System.out.println("page opened as activity: " + next);
                else Launch.savePng(home, new File("target/start-page.png"));
            }
        } finally {
            server.close();
        }
    }

    /** The steps of the start, shared with the job tests. */
    public static class Launch {

        /**
         * Returns only a closer, so callers can stop the server but cannot otherwise reach it.
         */
        public static AutoCloseable startServer(File dataFolder) throws Exception {
            // The app's host names name this port; another run holding it is waited for.
            LocalServer started = null;
            // The loop ends on the first successful bind. A BindException on attempt 601 is
            // rethrown, after 601 waits of 500 ms, which is roughly five minutes in all.
            for (int attempt = 0; started == null; attempt++) {
                try {
                    started = LocalServer.start(dataFolder, 18765);
                } catch (java.net.BindException e) {
                    if (attempt > 600) throw e;
                    Thread.sleep(500);
                }
            }
            // The effectively final copy is needed for the anonymous class to capture it.
            final LocalServer server = started;
            return new AutoCloseable() {
                @Override
                public void close() {
                    server.stop();
                }
            };
        }

        /** Draws the activity's window into a PNG (where native graphics works). */
        public static void savePng(Activity activity, File file) {
            try {
                View root = activity.getWindow().getDecorView();
                // A window that has not been laid out has zero width or height, so createBitmap
                // throws and the catch below reports it instead of failing the run.
                android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                        android.graphics.Bitmap.Config.ARGB_8888);
                root.draw(new android.graphics.Canvas(bitmap));
                // Creates target/ when missing; the parent must be non-null, so a bare file name
                // lands in the catch.
                file.getParentFile().mkdirs();
                java.io.FileOutputStream out = new java.io.FileOutputStream(file);
                bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
                out.close();
                System.out.println("saved " + file);
            } catch (Throwable t) {
                // Every failure, including a graphics mode without native drawing, becomes a
                // printed line, so a missing PNG never stops the run.
                System.out.println("no PNG: " + t);
            }
        }

        /** Grants location access and puts the device at the given place. */
        public static void placeDevice(double latitude, double longitude) {
            Application app = RuntimeEnvironment.getApplication();
            // Both permissions are granted so that code asking for either fine or coarse location
            // succeeds.
            shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION);
            android.location.LocationManager lm = (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
            android.location.Location location = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            // The current time marks the fix as fresh for code that discards old locations.
            location.setTime(System.currentTimeMillis());
            shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
            // Sent after the provider is enabled so the fix is delivered as an update from an
            // active provider.
            shadowOf(lm).simulateLocation(location);
        }

        /** Runs the main looper and lets background threads work, for about the given real time. */
        public static void run(long millis) throws InterruptedException {
            long end = System.currentTimeMillis() + millis;
            while (System.currentTimeMillis() < end) {
                // Each pass advances the looper clock by 100 ms but sleeps only 20 ms of real
                // time, so looper time can run ahead. For example, run(3000) makes up to about 150
                // passes and can move the clock by up to 15 s.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
        }

        /**
         * Launches the launcher activity with the intent and follows each activity started to the
         * home screen (see follow).
         */
        public static Activity toHome(Intent launch, boolean print) throws Exception {
            // The image library's provider, which the platform creates at start on a device; Robolectric
            // creates no provider by itself.
            Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
            // setup() takes the activity through create, start and resume, so work it schedules in
            // those steps is already queued.
            Activity current = Robolectric.buildActivity(LandingPageActivity.class, launch).setup().get();
            if (print) System.out.println("started " + current.getClass().getSimpleName());
            return follow(current, print);
        }

        /**
         * Follows each activity started from the given one to the home screen or the offline screen
         * (or the last activity started when neither comes).
         */
        public static Activity follow(Activity current, boolean print) throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            // Sixty seconds of real time bound the walk, so a chain that never reaches either
            // screen still returns.
            long end = System.currentTimeMillis() + 60000;
            while (!(current instanceof MobileMetActivity || current instanceof NoInternetActivity) && System.currentTimeMillis() < end) {
                run(200);
                // Only started intents with an explicit component are followed; others are taken
                // from the queue and dropped.
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    @SuppressWarnings("unchecked")
                    Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                    current = Robolectric.buildActivity(cls, next).setup().get();
                    if (print) System.out.println("started " + cls.getSimpleName());
                }
            }
            // The final screen gets three more seconds to load before it is returned, whichever
            // way the loop ended.
            run(3000);
            return current;
        }

        /** Presses OK on the terms dialog when it is shown; true when it was. */
        public static boolean acceptTerms() throws Exception {
            // Only the most recent dialog is checked, so the terms dialog must be the last one
            // shown.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog == null || !dialog.isShowing()) return false;
            // A dialog without this button is taken to be some other dialog and left alone.
            View ok = dialog.findViewById(com.baynews9.baynews9plus.R.id.okButton);
            if (ok == null) return false;
            ok.performClick();
            run(300);
            return true;
        }

        /** Picks the side menu row with the given title, as a tap on it does. */
        public static void openFromSideMenu(MobileMetActivity activity, String title) throws Exception {
            // Empties the queue with an empty body, so the caller's later getNextStartedActivity
            // sees only what the pick starts.
            while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
                // activities started before the pick are not the page's
            }
            ListView list = (ListView) activity.findViewById(android.R.id.list);
            List<String> titles = new ArrayList<String>();
            for (int i = 0; i < list.getCount(); i++) {
                // Each item must be a NavTab, otherwise the cast throws. Titles are gathered as
                // the loop goes, so the error below lists all of them only when nothing matched.
                titles.add(((com.bradanor.mobilemet.modules.home.interfaces.NavTab) list.getItemAtPosition(i)).getMenuTitle());
                if (title.equals(titles.get(i))) {
                    // A fresh row view is built for the click, and the position is passed as the
                    // row id too.
                    list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                    run(1000);
                    return;
                }
            }
            throw new IllegalArgumentException("no side menu page " + title + "; the pages are " + titles);
        }

        /** Visible texts (with view ids) of the activity and of a shown dialog. */
        public static String describe(Activity activity) {
            StringBuilder sb = new StringBuilder();
            sb.append("== screen: ").append(activity.getClass().getSimpleName());
            // The title is appended only when it is non-null.
            if (activity.getTitle() != null) sb.append(" (title ").append(activity.getTitle()).append(")");
            sb.append('\n');
            for (String line : visibleTexts(activity.getWindow().getDecorView())) sb.append("  ").append(line).append('\n');
            // Uses the same latest-dialog rule as acceptTerms(), so a dismissed dialog adds
            // nothing.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                sb.append("== dialog\n");
                for (String line : visibleTexts(dialog.getWindow().getDecorView())) sb.append("  ").append(line).append('\n');
            }
            return sb.toString();
        }

        /**
         * Lists lines in depth-first order, with parents before their children.
         */
        public static List<String> visibleTexts(View root) {
            List<String> out = new ArrayList<String>();
            collect(root, out);
            return out;
        }

        private static void collect(View v, List<String> out) {
            // A view that is INVISIBLE or GONE hides its whole subtree, including children marked
            // visible.
            if (v.getVisibility() != View.VISIBLE) return;
            String id = idName(v);
            if (v instanceof TextView) {
                CharSequence text = ((TextView) v).getText();
                // A TextView with empty text adds nothing, even when it has an id; a text without
                // an id is listed bare.
                if (text != null && text.length() > 0) out.add((id == null ? "" : "#" + id + " ") + text);
            } else if (id != null && !(v instanceof ViewGroup && ((ViewGroup) v).getChildCount() > 0)) {
                out.add("#" + id + " <" + v.getClass().getSimpleName() + ">");
            }
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
            }
        }

        private static String idName(View v) {
            if (v.getId() == View.NO_ID) return null;
            try {
                return v.getResources().getResourceEntryName(v.getId());
            } catch (Resources.NotFoundException e) {
                return null;
            }
        }
    }
}
