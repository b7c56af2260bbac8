/*
 * Robolectric checks of the compose area: the credit label and Send button state as text changes,
 * and the unicode switch with the extra it passes on. It also covers drafts kept per campaign
 * across openings, and the intent Send starts, which is fed into PreviewMessageActivity to check
 * its rendering.
 */
package com.lanvemex.android.ui;

import static com.lanvemex.android.ui.CampaignScreen.intent;
import static com.lanvemex.android.ui.CampaignScreen.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.lanvemex.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The credit count, the unicode switch, drafts, and Send to the preview. */
@RunWith(RobolectricTestRunner.class)
public class ComposeTest {

    /**
     * Builds a string of that many 'a's by replacing the NUL chars of a fresh char array, so 3
     * gives "aaa", then reads the label the text change produced.
     */
    private static String count(CampaignDetailActivity activity, int length) {
        activity.messageET.setText(new String(new char[length]).replace('\0', 'a'));
        return activity.messageCount.getText().toString();
    }

    @Test
    public void creditCountFollowsTheTextInBothModes() {
        CampaignDetailActivity activity = open("Diwali");
        // English mode allows 160 chars per credit: 160 shows "160/160", while 161 costs 2 credits
        // and the label shows only the length and a trailing space.
        assertEquals("Credit 1| 160/160", count(activity, 160));
        assertEquals("Credit 2| 161 ", count(activity, 161));
        assertTrue(activity.sendNowButton.isEnabled());
        // Empty text costs 0 credits, disables Send and dims its icon to alpha 50.
        assertEquals("Credit 0| 0/160", count(activity, 0));
        assertFalse(activity.sendNowButton.isEnabled());
        assertEquals(50, activity.sendNowButton.getImageAlpha());

        // Unicode lowers the limit to 70: 70 chars is 1 credit, 71 is 2, and non-empty text
        // restores alpha 255.
        activity.findViewById(R.id.unicode).performClick();
        assertEquals("Credit 1| 70/70", count(activity, 70));
        assertEquals("Credit 2| 71 ", count(activity, 71));
        assertEquals(255, activity.sendNowButton.getImageAlpha());
        assertEquals("Credit 0| 0/70", count(activity, 0));
        assertFalse(activity.sendNowButton.isEnabled());
    }

    @Test
    public void unicodeSwitchSetsItsLabelAndTheFlagThatSendHandsOn() {
        CampaignDetailActivity activity = open("Diwali");
        TextView unicode = (TextView) activity.findViewById(R.id.unicode);
        activity.messageET.setText("Namaste");

        // Each click toggles the label, and the next Send carries "unicode" as "1" or "0" to
        // match.
        unicode.performClick();
        assertEquals("Unicode", unicode.getText().toString());
        activity.sendNowButton.performClick();
        assertEquals("1", shadowOf(activity).getNextStartedActivity().getStringExtra("unicode"));

        unicode.performClick();
        assertEquals("English", unicode.getText().toString());
        activity.sendNowButton.performClick();
        assertEquals("0", shadowOf(activity).getNextStartedActivity().getStringExtra("unicode"));
    }

    @Test
    public void draftComesBackForItsCampaignOnlyAndGoesWhenCleared() {
        // Finishing keeps the draft; reopening the same campaign restores it and recounts "Sale at
        // 5" as 9 chars, 1 credit, with Send enabled.
        CampaignDetailActivity typed = open("Diwali");
        typed.messageET.setText("Sale at 5");
        typed.finish();

        CampaignDetailActivity again = open("Diwali");
        assertEquals("Sale at 5", again.messageET.getText().toString());
        assertEquals("Credit 1| 9/160", again.messageCount.getText().toString());
        assertTrue(again.sendNowButton.isEnabled());

        // Drafts are keyed by campaign name, so another campaign opens empty with Send disabled.
        CampaignDetailActivity other = open("Holi");
        assertEquals("", other.messageET.getText().toString());
        assertFalse(other.sendNowButton.isEnabled());

        // Clearing the text on the still-open screen is enough for the next opening to find no
        // draft.
        again.messageET.setText("");
        assertEquals("", open("Diwali").messageET.getText().toString());
    }

    @Test
    public void sendOpensThePreviewWithEveryExtraAndItShowsTheMessage() {
        // Every extra reaches the preview intent unchanged; groupIdList "7" is what CampaignScreen
        // sets when groups are given.
        CampaignDetailActivity activity = open(intent("Diwali", "1", "919800000001", "Friends"));
        activity.messageET.setText("Sale at 5");
        activity.sendNowButton.performClick();

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewMessageActivity.class.getName(), sent.getComponent().getClassName());
        assertEquals("Diwali", sent.getStringExtra("campaignName"));
        assertEquals("LNVMEX", sent.getStringExtra("senderID"));
        assertEquals("1", sent.getStringExtra("route"));
        assertEquals("Sale at 5", sent.getStringExtra("message"));
        assertEquals("919800000001", sent.getStringExtra("numberList"));
        assertEquals("7", sent.getStringExtra("groupIdList"));
        assertEquals("Friends", sent.getStringExtra("groupNameList"));
        assertEquals("0", sent.getStringExtra("unicode"));

        // The preview built from that same intent shows the text and the groups-then-numbers line.
        PreviewMessageActivity preview = Robolectric.buildActivity(PreviewMessageActivity.class, sent).setup().get();
        assertEquals("Sale at 5", ((TextView) preview.findViewById(R.id.preview_message)).getText().toString());
        assertEquals("To: Friends, 919800000001",
                ((TextView) preview.findViewById(R.id.preview_recipients)).getText().toString());
    }
}
