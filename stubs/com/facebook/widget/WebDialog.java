// Stand-in for the Facebook SDK 3 (a sign-in service that can't be had here): the feed and requests
// web dialogs, here plain dialogs with Post or Send and Cancel. Posting gives a post_id (the post is
// recorded with Request's), sending gives the recipient ids of the "to" parameter as "to[0]", "to[1]"..., and
// Cancel (or back) completes with a cancel error.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Session;

public class WebDialog extends Dialog {
    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    public static class Builder {
        final Context context;
        final Session session;
        final Bundle parameters;
        final boolean feed;
        OnCompleteListener listener;

        /**
         * No session check is made here. The Facebook SDK's web dialog builders throw a
         * FacebookException for a session that is not open. This stub accepts a null or closed
         * session and, for a feed dialog, passes it on to Request.record.
         */
        Builder(Context context, Session session, Bundle parameters, boolean feed) {
            this.context = context;
            this.session = session;
            this.parameters = parameters == null ? new Bundle() : parameters;
            this.feed = feed;
        }

        public Builder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(this);
        }
    }

    public static class FeedDialogBuilder extends Builder {
        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
            super(context, session, parameters, true);
        }
    }

    public static class RequestsDialogBuilder extends Builder {
        public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
            super(context, session, parameters, false);
        }
    }

    private final Builder builder;
    private boolean completed = false;

    private WebDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        LinearLayout layout = new LinearLayout(builder.context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(builder.context);
        String message = builder.parameters.getString(builder.feed ? "name" : "message");
        text.setText(message == null ? "" : message);
        layout.addView(text);
        Button positive = new Button(builder.context);
        positive.setId(android.R.id.button1);
        positive.setText(builder.feed ? "Post" : "Send");
        positive.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                complete(values(), null);
            }
        });
        layout.addView(positive);
        Button negative = new Button(builder.context);
        negative.setId(android.R.id.button2);
        negative.setText("Cancel");
        negative.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cancel();
            }
        });
        layout.addView(negative);
        setContentView(layout);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                // Cancel and back give a plain FacebookException here. The Facebook SDK reports a
                // cancel with FacebookOperationCanceledException, so a listener that tests for
                // that subclass never sees a cancel from this stub.
                complete(null, new FacebookException("User canceled the dialog"));
            }
        });
    }

    private Bundle values() {
        Bundle values = new Bundle();
        if (builder.feed) {
            values.putString("post_id", Request.record(builder.session, "me/feed", builder.parameters));
        } else {
            String to = builder.parameters.getString("to");
            values.putString("request", String.valueOf(System.currentTimeMillis()));
            String[] ids = to == null || to.isEmpty() ? new String[0] : to.split(",");
            for (int i = 0; i < ids.length; i++) {
                values.putString("to[" + i + "]", ids[i]);
            }
        }
        return values;
    }

    private void complete(Bundle values, FacebookException error) {
        if (completed) {
            return;
        }
        completed = true;
        dismiss();
        if (builder.listener != null) {
            builder.listener.onComplete(values, error);
        }
    }
}
