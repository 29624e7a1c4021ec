/*
 * Stand-in (stubs/) for the Android host: runs the app in Robolectric as Android would
 * (StfaApplication from the manifest, TrainScheduleActivity launched), with the feed stand-in as
 * the JVM's HTTP proxy, and prints what the screen shows. Settings (system properties):
 *   start.feed         CSV the feed stand-in serves (default stubs/feed.csv)
 *   start.location     the device's last known location, "lat,lon[,accuracy]" (default none: no
 *                      fix); a fix coarser than 100 meters makes the app ask for a new one
 *   start.refuseFirst  true: the location permission is refused once, then given
 *   start.move         "lat,lon": a new fix that arrives after the list shows
 */
package com.melmetia.mta.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melmetia.mta.subwaytimeforandroid.R;
import com.melmetia.mta.subwaytimeforandroid.TrainScheduleActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION};
    private static final AtomicInteger unfinished = new AtomicInteger();

    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        FeedServer feed = new FeedServer(new File(System.getProperty("start.feed", "stubs/feed.csv")));
        feed.useAsHttpProxy();
        countBackgroundTasks();
        Application app = RuntimeEnvironment.getApplication();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        String location = System.getProperty("start.location", "none");
        if (!location.equals("none")) {
            shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(location));
        }
        boolean refuseFirst = Boolean.getBoolean("start.refuseFirst");
        if (!refuseFirst) {
            shadowOf(app).grantPermissions(LOCATION);
        }

        ActivityController<TrainScheduleActivity> controller = Robolectric.buildActivity(TrainScheduleActivity.class).setup();
        TrainScheduleActivity activity = controller.get();
        if (refuseFirst) {
            System.out.println("permission asked, request code " + shadowOf(activity).getLastRequestedPermission().requestCode);
            answerLocationPermission(activity, false);
            System.out.println("refused; " + String.join("\n", screen(activity)));
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
            System.out.println("asked again, request code " + shadowOf(activity).getLastRequestedPermission().requestCode + "; given");
            answerLocationPermission(activity, true);
            controller.pause().resume();
        }
        settle();
        System.out.println(String.join("\n", screen(activity)));

        String move = System.getProperty("start.move", "");
        if (!move.isEmpty()) {
            System.out.println("-- new fix at " + move);
            shadowOf(locationManager).simulateLocation(fix(move));
            settle();
            System.out.println(String.join("\n", screen(activity)));
        }
        controller.pause().stop().destroy();
        feed.stop();
    }

    /** Answers the activity's pending location permission request as Android's permission screen does. */
    public static void answerLocationPermission(Activity activity, boolean given) {
        if (given) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        }
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, LOCATION)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                        new int[]{given ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:",
                shadowOf(activity).getLastRequestedPermission().requestCode, Activity.RESULT_OK, answer);
    }

    /** A fresh GPS fix at "lat,lon[,accuracy in meters]" (default accuracy 10 meters). */
    public static Location fix(String point) {
        String[] parts = point.split(",");
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(Double.parseDouble(parts[0]));
        location.setLongitude(Double.parseDouble(parts[1]));
        location.setAccuracy(parts.length > 2 ? Float.parseFloat(parts[2]) : 10);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * AsyncTasks run one after another on a background thread, as by default, and are counted
     * until done, so that settle() knows when they are.
     */
    public static void countBackgroundTasks() {
        ExecutorService background = Executors.newSingleThreadExecutor();
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            unfinished.incrementAndGet();
            background.execute(() -> {
                try {
                    task.run();
                } finally {
                    unfinished.decrementAndGet();
                }
            });
        });
    }

    /** Runs the main looper until it and the AsyncTasks have nothing left to do. */
    public static void settle() throws InterruptedException {
        // Gives up without error after 1200 rounds of 50 ms, about a minute, even if background
        // tasks are still running, whereas Android keeps running its main looper.
        for (int i = 0; i < 1200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (unfinished.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            Thread.sleep(50);
        }
    }

    /** The texts the screen shows: each station row, its route rows, and any dialog or toast. */
    public static List<String> screen(TrainScheduleActivity activity) {
        List<String> lines = new ArrayList<>();
        ListView list = activity.findViewById(R.id.results_list);
        if (list.getVisibility() == View.VISIBLE && list.getAdapter() != null) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                lines.add(text(row, R.id.station_name) + " (" + text(row, R.id.station_distance) + ")");
                ViewGroup routes = row.findViewById(R.id.station_routes);
                for (int r = 0; r < routes.getChildCount(); r++) {
                    View route = routes.getChildAt(r);
                    lines.add("  " + picture(route.findViewById(R.id.line_number)) + ": "
                            + direction(route.findViewById(R.id.left_direction)) + " | "
                            + direction(route.findViewById(R.id.right_direction)));
                }
            }
        }
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            lines.add("dialog: " + shadowOf(dialog).getTitle() + " - " + shadowOf(dialog).getMessage()
                    + " [" + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "]");
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            lines.add("toast: " + ShadowToast.getTextOfLatestToast());
        }
        return lines;
    }

    private static String direction(View container) {
        return picture(container.findViewById(R.id.routeDirectionImage)) + " "
                + text(container, R.id.firstArrival) + " " + text(container, R.id.secondArrival);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The name of the drawable an ImageView shows. */
    public static String picture(ImageView view) {
        if (view.getDrawable() == null) return "none";
        return RuntimeEnvironment.getApplication().getResources()
                .getResourceEntryName(shadowOf(view.getDrawable()).getCreatedFromResId());
    }
}
