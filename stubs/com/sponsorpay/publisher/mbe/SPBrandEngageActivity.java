// Stand-in for the SponsorPay SDK: the video offer, a plain placeholder with a Close button. Close
// ends the video watched (ENGAGEMENT_STATUS CLOSE_FINISHED); back leaves it (CLOSE_ABORTED).
package com.sponsorpay.publisher.mbe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SPBrandEngageActivity extends Activity {
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setText("Video offer");
        layout.addView(text);
        Button close = new Button(this);
        close.setId(android.R.id.closeButton);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SPBrandEngageClient.INSTANCE.videoFinished(SPBrandEngageActivity.this);
                close("CLOSE_FINISHED");
            }
        });
        layout.addView(close);
        setContentView(layout);
    }

    @Override
    public void onBackPressed() {
        close("CLOSE_ABORTED");
    }

    private void close(String status) {
        setResult(RESULT_OK, new Intent().putExtra("ENGAGEMENT_STATUS", status));
        finish();
    }
}
