// Stand-in for the Kiip SDK (a rewards service that can't be had here): an instance keeps its session
// and content listener; a moment saved in a session earns a reward poptart (the moment's name, its value
// as the quantity), and redeeming it tells the content listener with a new transaction id signed with
// the app secret. Callbacks are told as the SDK would. Nothing is sent anywhere.
package me.kiip.sdk;

import android.app.Application;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class Kiip {
    public interface Callback {
        void onFinished(Kiip kiip, Poptart poptart);

        void onFailed(Kiip kiip, Exception exception);
    }

    public interface OnContentListener {
        void onContent(Kiip kiip, String content, int quantity, String transactionId, String signature);
    }

    private static Kiip instance;

    private final String appSecret;
    private OnContentListener contentListener;
    private boolean session = false;

    protected Kiip(Application application, String appKey, String appSecret) {
        this.appSecret = appSecret;
    }

    public static Kiip init(Application application, String appKey, String appSecret) {
        return new Kiip(application, appKey, appSecret);
    }

    public static void setInstance(Kiip kiip) {
        instance = kiip;
    }

    public static Kiip getInstance() {
        return instance;
    }

    public void setOnContentListener(OnContentListener listener) {
        contentListener = listener;
    }

    public void startSession(Callback callback) {
        session = true;
        callback.onFinished(this, null);
    }

    public void endSession(Callback callback) {
        session = false;
        callback.onFinished(this, null);
    }

    public void saveMoment(String momentId, double value, Callback callback) {
        if (!session) {
            callback.onFailed(this, new IllegalStateException("No session"));
        } else {
            callback.onFinished(this, new Poptart(this, momentId, (int) value));
        }
    }

    void redeem(Poptart poptart) {
        if (contentListener == null) {
            return;
        }
        String id = UUID.randomUUID().toString();
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest((appSecret + ":" + id).getBytes());
            contentListener.onContent(this, poptart.content, poptart.quantity, id, String.format("%040x", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
