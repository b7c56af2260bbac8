/*
 * Fills the preview_message layout from the intent's extras: the sender ID, a recipients line and
 * the message text.
 */
package com.lanvemex.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.lanvemex.android.R;

/** Shows the message that CampaignDetailActivity's Send hands on, with its sender ID and recipients. */
public class PreviewMessageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_message);
        String numberList = getIntent().getStringExtra("numberList");
        String groupNameList = getIntent().getStringExtra("groupNameList");
        // Groups come before numbers, joined by ", ", and either one stands alone when the other
        // extra is absent; "Friends" with "919800000001" gives "To: Friends, 919800000001".
        String recipients = numberList == null ? groupNameList
                : groupNameList == null ? numberList : groupNameList + ", " + numberList;
        ((TextView) findViewById(R.id.preview_sender)).setText(getIntent().getStringExtra("senderID"));
        ((TextView) findViewById(R.id.preview_recipients)).setText("To: " + recipients);
        ((TextView) findViewById(R.id.preview_message)).setText(getIntent().getStringExtra("message"));
    }
}
