/*
 * Robolectric checks of the header that CampaignDetailActivity builds from CampaignScreen's intent
 * extras: title, sender subtitle, recipients line, route colour and typeface, and closing via the
 * back layout. Route "1" gets the promotional colour, while "2" and "0" both get the transactional
 * one.
 */
package com.lanvemex.android.ui;

import static com.lanvemex.android.ui.CampaignScreen.intent;
import static com.lanvemex.android.ui.CampaignScreen.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;

import com.lanvemex.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Opening a campaign, and back. */
@RunWith(RobolectricTestRunner.class)
public class CampaignDetailActivityTest {

    @Test
    public void promotionalRouteShowsTheCampaignOnItsColour() {
        // Groups precede numbers in the recipients line, as in the preview screen.
        CampaignDetailActivity activity = open(intent("Diwali", "1", "919800000001", "Friends"));
        assertEquals("Diwali", activity.actionBarTitle.getText().toString());
        assertEquals("LNVMEX", activity.actionBarSubtitle.getText().toString());
        assertEquals("To: Friends, 919800000001", activity.recipients.getText().toString());
        assertRouteColour(activity, R.color.sms_promo_color);
        // Same Typeface instance the activity holds as calibri, so title and message field share
        // one loaded font.
        assertSame(activity.calibri, activity.actionBarTitle.getTypeface());
        assertSame(activity.calibri, activity.messageET.getTypeface());
    }

    @Test
    public void otherRouteShowsNumbersOnlyOrGroupsOnlyOnTheTransactionalColour() {
        CampaignDetailActivity numbersOnly = open(intent("Offers", "2", "919800000001", null));
        assertEquals("To: 919800000001", numbersOnly.recipients.getText().toString());
        assertRouteColour(numbersOnly, R.color.sms_trans_color);

        CampaignDetailActivity groupsOnly = open(intent("Offers", "0", null, "Friends"));
        assertEquals("To: Friends", groupsOnly.recipients.getText().toString());
        assertRouteColour(groupsOnly, R.color.sms_trans_color);
    }

    @Test
    public void backLayoutClosesTheScreen() {
        CampaignDetailActivity activity = open("Diwali");
        activity.findViewById(R.id.back_layout).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * One route colour must reach the toolbar background, the empty view's text and the theme's
     * colorPrimary alike.
     */
    private static void assertRouteColour(CampaignDetailActivity activity, int colour) {
        int expected = activity.getResources().getColor(colour);
        assertEquals(expected, ((ColorDrawable) activity.toolbar.getBackground()).getColor());
        assertEquals(expected, activity.empty.getCurrentTextColor());
        TypedValue themeColour = new TypedValue();
        // With resolveRefs true, data holds the colour value itself rather than a resource
        // reference.
        activity.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.colorPrimary, themeColour, true);
        assertEquals(expected, themeColour.data);
    }
}
