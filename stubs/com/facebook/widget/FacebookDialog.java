// Stand-in for the Facebook SDK 3 (a sign-in service that can't be had here): the share and Open
// Graph dialogs of the Facebook app. They can be presented only when that app is installed; present()
// starts it for result, and the result's extras say whether the dialog completed and how.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.facebook.model.OpenGraphAction;

import java.util.List;

public class FacebookDialog {
    public static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    public static final String ACTION_SHARE = "com.facebook.stand_in.SHARE";
    public static final String ACTION_OG_ACTION = "com.facebook.stand_in.OG_ACTION";
    public static final String EXTRA_DID_COMPLETE = "didComplete";
    public static final String EXTRA_COMPLETION_GESTURE = "completionGesture";
    public static final int REQUEST_CODE = 0xface;

    public enum ShareDialogFeature { SHARE_DIALOG }

    public enum OpenGraphActionDialogFeature { OG_ACTION_DIALOG }

    public interface Callback {
        void onComplete(PendingCall pendingCall, Bundle data);

        void onError(PendingCall pendingCall, Exception error, Bundle data);
    }

    public static class PendingCall {
        private final Intent requestIntent;

        PendingCall(Intent requestIntent) {
            this.requestIntent = requestIntent;
        }

        public int getRequestCode() {
            return REQUEST_CODE;
        }

        public Intent getRequestIntent() {
            return requestIntent;
        }
    }

    public static class ShareDialogBuilder {
        private final Activity activity;
        private final Bundle params = new Bundle();

        public ShareDialogBuilder(Activity activity) {
            this.activity = activity;
        }

        private ShareDialogBuilder put(String key, String value) {
            params.putString(key, value);
            return this;
        }

        public ShareDialogBuilder setName(String name) { return put("name", name); }

        public ShareDialogBuilder setCaption(String caption) { return put("caption", caption); }

        public ShareDialogBuilder setDescription(String description) { return put("description", description); }

        public ShareDialogBuilder setLink(String link) { return put("link", link); }

        public ShareDialogBuilder setPicture(String picture) { return put("picture", picture); }

        public FacebookDialog build() {
            return new FacebookDialog(activity, new Intent(ACTION_SHARE).putExtras(params));
        }
    }

    public static class OpenGraphActionDialogBuilder {
        private final Activity activity;
        private final Intent intent = new Intent(ACTION_OG_ACTION);
        private final OpenGraphAction action;

        public OpenGraphActionDialogBuilder(Activity activity, OpenGraphAction action, String actionType, String previewPropertyName) {
            this.activity = activity;
            this.action = action;
            intent.putExtra("action_type", actionType).putExtra("preview_property_name", previewPropertyName);
        }

        /**
         * Only the number of images and the user-generated flag go into the intent. The bitmaps
         * themselves are not attached to the action, unlike in the Facebook SDK, which attaches
         * them.
         */
        public OpenGraphActionDialogBuilder setImageAttachmentsForAction(List<Bitmap> images, boolean isUserGenerated) {
            intent.putExtra("image_count", images.size()).putExtra("user_generated", isUserGenerated);
            return this;
        }

        public FacebookDialog build() {
            intent.putExtra("action", action.asMap().toString());
            return new FacebookDialog(activity, intent);
        }
    }

    private final Activity activity;
    private final Intent intent;

    private FacebookDialog(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent.setPackage(FACEBOOK_PACKAGE);
    }

    /** Starts the Facebook app's dialog for result; the call is answered through onActivityResult. */
    public PendingCall present() {
        activity.startActivityForResult(intent, REQUEST_CODE);
        return new PendingCall(intent);
    }

    private static boolean facebookAppInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The features are ignored here, and this method and canPresentOpenGraphActionDialog check
     * only that the app is installed. The Facebook SDK also checks that the installed app's
     * version supports each requested feature, so these can return true where the SDK returns
     * false.
     */
    public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
        return facebookAppInstalled(context);
    }

    public static boolean canPresentOpenGraphActionDialog(Context context, OpenGraphActionDialogFeature... features) {
        return facebookAppInstalled(context);
    }

    public static boolean getNativeDialogDidComplete(Bundle result) {
        return result.getBoolean(EXTRA_DID_COMPLETE, false);
    }

    public static String getNativeDialogCompletionGesture(Bundle result) {
        return result.getString(EXTRA_COMPLETION_GESTURE);
    }
}
