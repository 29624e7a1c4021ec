/*
 * Drives the switch between the main schedule screen and the web view screen, plus the web view's
 * history, its refresh and the report menu on both screens. The first test opens the web view from
 * the main menu and follows a link. It blanks the page and checks that refresh reloads the page
 * last followed, not the blank one, then walks back until back closes the screen. The second
 * checks that report starts a mailto send intent in a new task from either screen, and that
 * nothing starts when no app can take it.
 */
package com.melmetia.mta.subwaytimeforandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class SimpleMtaWebviewActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The main screen's menu is read through its toolbar, found by the appbar id.
     */
    private Menu mainMenu(TrainScheduleActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.appbar)).getMenu();
    }

    @Test
    public void oldViewGoesBackThroughItsPagesAndRefreshesTheOneShown() {
        TrainScheduleActivity main = Robolectric.buildActivity(TrainScheduleActivity.class).setup().get();
        mainMenu(main).performIdentifierAction(R.id.menu_switch, 0);
        // The switch item must open the web view activity, whose intent is then reused to build
        // it.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(SimpleMtaWebviewActivity.class.getName(), opened.getComponent().getClassName());

        SimpleMtaWebviewActivity old = Robolectric.buildActivity(SimpleMtaWebviewActivity.class, opened).setup().get();
        WebView webView = old.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(webView);
        String home = shadow.getLastLoadedUrl();
        // The start page is fixed by its path and session query.
        assertTrue(home.endsWith("/subwayTime/Lineselection.aspx?session=777966737669"));

        // Returning true means the client handled the link itself, and the following assert shows
        // it loaded the link in the same view.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "http://example.test/line1"));
        assertEquals("http://example.test/line1", shadow.getLastLoadedUrl());
        // Loading directly on the view skips the client, so a refresh that brings back line1 shows
        // the activity reloads the page it tracked, not whatever is currently displayed.
        webView.loadUrl("about:blank");
        shadowOf(old).clickMenuItem(R.id.menu_refresh);
        assertEquals("http://example.test/line1", shadow.getLastLoadedUrl());

        // With a followed page behind it, back returns to the start page instead of closing.
        old.onBackPressed();
        assertEquals(home, shadow.getLastLoadedUrl());
        assertFalse(old.isFinishing());
        webView.loadUrl("about:blank");
        shadowOf(old).clickMenuItem(R.id.menu_refresh);
        assertEquals(home, shadow.getLastLoadedUrl());
        // At the start page there is no history left, so back finishes the activity.
        old.onBackPressed();
        assertTrue(old.isFinishing());

        // The switch item still opens the main screen even on a finishing activity.
        shadowOf(old).clickMenuItem(R.id.menu_switch);
        assertEquals(TrainScheduleActivity.class.getName(), shadowOf(old).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void reportFromEitherScreenWritesAnEmail() {
        Menu main = mainMenu(Robolectric.buildActivity(TrainScheduleActivity.class).setup().get());
        // Built without an intent, so it starts from its own default page.
        SimpleMtaWebviewActivity old = Robolectric.buildActivity(SimpleMtaWebviewActivity.class).setup().get();
        for (int screen = 0; screen < 2; screen++) {
            // Clearing first means each pass inspects only the intent its own report click
            // started.
            shadowOf(app).clearNextStartedActivities();
            if (screen == 0) main.performIdentifierAction(R.id.menu_report, 0);
            else shadowOf(old).clickMenuItem(R.id.menu_report);
            Intent email = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_SENDTO, email.getAction());
            assertEquals("mailto:feedback@app.example?subject=I%20found%20a%20bug!&body=This%20is%20what%20I%20found%3A%0A", email.getDataString());
            // The new-task flag is required on each screen.
            assertTrue((email.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }

        // No email app: nothing starts and nothing throws.
        shadowOf(app).checkActivities(true);
        shadowOf(app).clearNextStartedActivities();
        // With activity checking on, starting an intent that nothing resolves throws
        // ActivityNotFoundException, so this passing means the report action absorbs that case.
        main.performIdentifierAction(R.id.menu_report, 0);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
