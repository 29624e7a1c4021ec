/*
 * Runs the main schedule screen end to end under Robolectric against a stub feed that also serves
 * as the HTTP proxy, so the activity's own requests read the test CSV. Setup writes a feed, starts
 * the server and calls AppStart.countBackgroundTasks before any activity exists. Every start or
 * refresh is followed by AppStart.settle before the screen is read. The tests cover the rendered
 * list, the fallback point without a fix, swipe and menu refresh, the offline and unreachable
 * dialogs, the permission flow, and reloading on a new fix only when it is far away.
 */
package com.melmetia.mta.subwaytimeforandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.melmetia.mta.stubs.AppStart;
import com.melmetia.mta.stubs.FeedServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrainScheduleActivityTest {
    /**
     * Granted up front in tests that skip the permission flow.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Its shadow plants last known fixes, counts update listeners and simulates new fixes.
     */
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    private File csv;
    private FeedServer feed;

    @Before
    public void serveFeed() throws Exception {
        // The server is built over this file, so later trains calls change what the next load
        // returns without restarting it.
        csv = folder.newFile();
        // Half-minute values keep the shown whole minutes stable: 3.5 minutes ahead, read a few
        // seconds later, still truncates to 3. The C train on feed 26 gives 72 St its only
        // arrival.
        trains("1,036000_1..N01R,1,124N,3.5,0", "1,036300_1..S01R,1,124S,5.5,0", "1,036000_1..N01R,1,124N,8.5,0",
                "1,043800_GS.N01R,GS,902N,4.5,0", "26,039900_C..N01R,C,A22N,6.5,0");
        feed = new FeedServer(csv);
        // Routing the app's HTTP through the stub lets the activity keep its own feed URLs while
        // reading this CSV.
        feed.useAsHttpProxy();
        AppStart.countBackgroundTasks();
    }

    @After
    public void stopFeed() {
        feed.stop();
    }

    private void trains(String... rows) throws Exception {
        // Rewrites the whole file with the header, so earlier rows are gone, as the refresh test
        // relies on.
        Files.write(csv.toPath(), ("feed_id,trip_id,route_id,stop_id,minutes,delay\n" + String.join("\n", rows)).getBytes());
    }

    private ActivityController<TrainScheduleActivity> start(Location lastKnown) throws Exception {
        // A null fix plants nothing, leaving the activity without a last known location so that it
        // uses its fallback point.
        if (lastKnown != null) shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, lastKnown);
        ActivityController<TrainScheduleActivity> controller = Robolectric.buildActivity(TrainScheduleActivity.class).setup();
        AppStart.settle();
        return controller;
    }

    @Test
    public void startsAndListsNearbyStationsWithTheirTrains() throws Exception {
        // Granting before start means no permission request or dialog appears.
        shadowOf(app).grantPermissions(LOCATION);
        TrainScheduleActivity activity = start(AppStart.fix("40.77344,-73.982209")).get();

        // One picture per route in the bundled data and one per Direction value.
        assertEquals(24, StfaApplication.getRoutePictures().size());
        assertEquals(4, StfaApplication.getDirectionPictures().size());
        Toolbar toolbar = activity.findViewById(R.id.appbar);
        assertNotNull(activity.getSupportActionBar());
        // On the main screen the switch item offers the old screen.
        assertEquals(activity.getString(R.string.menu_switch_old), toolbar.getMenu().findItem(R.id.menu_switch).getTitle());

        List<String> screen = AppStart.screen(activity);
        // Each station line is followed by its route lines. 66 St's second south slot and 72 St's
        // south block print empty, and the shuttle shows west and east instead of north and south.
        assertEquals(Arrays.asList(
                "66 St - Lincoln Center (0 feet away)",
                "  l1: north 3 min 8 min | south 5 min ",
                "72 St (1783 feet away)",
                "  lc: north 6 min  | south  ",
                "Times Sq - 42 St (6459 feet away)",
                "  ls: west 4 min  | east  "), screen);
    }

    @Test
    public void withoutAFixTheDefaultPointIsUsedAndSaid() throws Exception {
        shadowOf(app).grantPermissions(LOCATION);
        TrainScheduleActivity activity = start(null).get();

        // Without a fix a toast says so and the list is measured from a default point, which puts
        // 72 St first.
        assertEquals(activity.getString(R.string.cant_get_location), ShadowToast.getTextOfLatestToast());
        assertEquals("72 St (1729 feet away)", AppStart.screen(activity).get(0));
    }

    @Test
    public void swipeAndMenuRefreshLoadAgain() throws Exception {
        shadowOf(app).grantPermissions(LOCATION);
        TrainScheduleActivity activity = start(AppStart.fix("40.77344,-73.982209")).get();
        // The feed now holds a single train, so a refresh must replace the whole list rather than
        // add to it.
        trains("1,036000_1..N01R,1,124N,2.5,0");

        SwipeRefreshLayout swipe = activity.findViewById(R.id.swiperefresh);
        // The activity's refresh listener is read from the layout's private mListener field, to
        // fire it as a real swipe would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        AppStart.settle();
        assertEquals(Arrays.asList("66 St - Lincoln Center (0 feet away)", "  l1: north 2 min  | south  "), AppStart.screen(activity));
        // The spinner must be turned off once the swipe-started load finishes.
        assertTrue(!swipe.isRefreshing());

        trains("1,036300_1..S01R,1,124S,7.5,0");
        ((Toolbar) activity.findViewById(R.id.appbar)).getMenu().performIdentifierAction(R.id.menu_refresh, 0);
        AppStart.settle();
        // The new feed has only a southbound train, so the north block is blank.
        assertEquals("  l1: north   | south 7 min ", AppStart.screen(activity).get(1));
    }

    @Test
    public void errorDialogsCloseTheScreen() throws Exception {
        shadowOf(app).grantPermissions(LOCATION);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the screen report no data connection before any load.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        TrainScheduleActivity offline = start(null).get();
        // The screen helper renders the dialog as one line with its button label.
        assertEquals("dialog: " + app.getString(R.string.no_data_connection_dialog_title) + " - "
                + app.getString(R.string.no_data_connection_dialog_body) + " [Exit]", AppStart.screen(offline).get(0));
        // The dialog's only action closes the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.settle();
        assertTrue(offline.isFinishing());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The network is back but the server is down, so the load fails with the host-unavailable
        // dialog instead.
        feed.stop();
        TrainScheduleActivity unreachable = start(null).get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.host_unavailble_dialog_title), shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.settle();
        assertTrue(unreachable.isFinishing());
    }

    @Test
    public void locationPermissionIsAskedUntilGiven() throws Exception {
        // Without a grant, start triggers the system request and shows no list.
        ActivityController<TrainScheduleActivity> controller = start(AppStart.fix("40.77344,-73.982209"));
        TrainScheduleActivity activity = controller.get();
        // Kept so a later request can be proven to be a new one.
        Object request = shadowOf(activity).getLastRequestedPermission();
        // 99 is LocationRequester.REQUEST_CODE.
        assertEquals(99, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(((ListView) activity.findViewById(R.id.results_list)).getAdapter());

        // A refusal brings up the explanation dialog, whose button must ask again.
        AppStart.answerLocationPermission(activity, false);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.location_permission_title), shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.settle();
        assertNotSame(request, shadowOf(activity).getLastRequestedPermission());
        assertEquals(99, shadowOf(activity).getLastRequestedPermission().requestCode);

        // After a grant the list loads once the activity passes through pause and resume.
        AppStart.answerLocationPermission(activity, true);
        controller.pause().resume();
        AppStart.settle();
        assertEquals("66 St - Lincoln Center (0 feet away)", AppStart.screen(activity).get(0));
    }

    @Test
    public void refusedThenRefreshedOrGivenInSettingsTheListStillLoads() throws Exception {
        ActivityController<TrainScheduleActivity> controller = start(AppStart.fix("40.77344,-73.982209"));
        TrainScheduleActivity activity = controller.get();
        AppStart.answerLocationPermission(activity, false);
        ((Toolbar) activity.findViewById(R.id.appbar)).getMenu().performIdentifierAction(R.id.menu_refresh, 0);
        AppStart.settle();
        assertEquals("72 St (1729 feet away)", AppStart.screen(activity).get(0));
        assertEquals(activity.getString(R.string.cant_get_location), ShadowToast.getTextOfLatestToast());

        // A grant given outside the app is picked up on the next resume, and the list then loads
        // from the fix.
        shadowOf(app).grantPermissions(LOCATION);
        controller.pause().resume();
        AppStart.settle();
        assertEquals("66 St - Lincoln Center (0 feet away)", AppStart.screen(activity).get(0));
    }

    @Test
    public void aFixFarAwayReloadsTheListANearOneDoesNot() throws Exception {
        shadowOf(app).grantPermissions(LOCATION);
        Location coarse = AppStart.fix("40.77344,-73.982209,500");
        // The coarse fix makes the finder ask for one update; leaving the screen withdraws it.
        ActivityController<TrainScheduleActivity> left = start(coarse);
        // The coarse fix leaves exactly one update listener registered.
        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners().size());
        left.get().finish();
        left.pause();
        // Finishing and pausing must unregister it; a leftover listener would keep receiving fixes
        // for a closed screen.
        assertEquals(0, shadowOf(locationManager).getLocationUpdateListeners().size());

        TrainScheduleActivity activity = start(coarse).get();
        // The coarse fix still loads the list right away from its own point.
        assertEquals("66 St - Lincoln Center (0 feet away)", AppStart.screen(activity).get(0));

        // The update asked for reaches the activity.
        shadowOf(locationManager).simulateLocation(AppStart.fix("40.755983,-73.986229"));
        AppStart.settle();
        // The simulated fix at Times Sq is far from 66 St, so the list reloads around it.
        assertEquals("Times Sq - 42 St (0 feet away)", AppStart.screen(activity).get(0));

        // This fix is about 24 m (about 80 feet) from the last one; the unchanged "0 feet away"
        // shows no reload happened.
        activity.oneShotLastLocationUpdateListener.onLocationChanged(AppStart.fix("40.7562,-73.9862"));
        AppStart.settle();
        assertEquals("Times Sq - 42 St (0 feet away)", AppStart.screen(activity).get(0));

    }
}
