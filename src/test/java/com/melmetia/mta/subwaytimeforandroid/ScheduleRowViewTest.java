/*
 * Builds a ScheduleRowView purely from XML attributes, with no adapter or data involved. It then
 * checks that each attribute lands on its matching child: the line picture, each side's direction
 * picture and each side's two arrival texts. AppStart.picture yields a drawable name, so the
 * asserts compare "la", "west" and "east" rather than resource ids.
 */
package com.melmetia.mta.subwaytimeforandroid;

import static org.junit.Assert.assertEquals;

import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmetia.mta.stubs.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScheduleRowViewTest {
    /**
     * Joins both arrival slots with "/" so one assert covers first and second arrival of a side.
     */
    private static String texts(View direction) {
        return ((TextView) direction.findViewById(R.id.firstArrival)).getText() + "/" + ((TextView) direction.findViewById(R.id.secondArrival)).getText();
    }

    @Test
    public void showsTheSignDirectionsAndArrivalsItIsGiven() {
        // Every custom attribute is set, so a missing or misrouted one shows up as a wrong picture
        // or text.
        AttributeSet attributes = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.lineSignDrawble, "@drawable/la")
                .addAttribute(R.attr.leftDirectionDrawable, "@drawable/west")
                .addAttribute(R.attr.leftDirectionFirstArrival, "2 min")
                .addAttribute(R.attr.leftDirectionSecondArrival, "9 min")
                .addAttribute(R.attr.rightDirectionDrawable, "@drawable/east")
                .addAttribute(R.attr.rightDirectionFirstArrival, "4 min")
                .addAttribute(R.attr.rightDirectionSecondArrival, "11 min")
                .build();
        ScheduleRowView row = new ScheduleRowView(RuntimeEnvironment.getApplication(), attributes);

        assertEquals("la", AppStart.picture((ImageView) row.findViewById(R.id.line_number)));
        // Both sides reuse the same child ids, so the direction lookups are scoped to each side's
        // container.
        View left = row.findViewById(R.id.left_direction);
        View right = row.findViewById(R.id.right_direction);
        assertEquals("west", AppStart.picture((ImageView) left.findViewById(R.id.routeDirectionImage)));
        assertEquals("east", AppStart.picture((ImageView) right.findViewById(R.id.routeDirectionImage)));
        assertEquals("2 min/9 min", texts(left));
        assertEquals("4 min/11 min", texts(right));
    }
}
