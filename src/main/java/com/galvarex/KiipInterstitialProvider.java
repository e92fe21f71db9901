/*
 * Bridges a native game layer to the Kiip rewards SDK. Initialise posts Kiip.init to the main
 * looper and hooks this object into the activity's start and stop listeners, so Kiip sessions
 * follow the activity lifecycle. Moments saved through saveMoment may return PopTart rewards,
 * which queue in a shared list. ShowReward takes one PopTart, shows it on the UI thread through
 * the static KiipFragment, and on the render thread pauses the activity and tells native code;
 * onDismiss resumes it. Failed SDK calls retry by recursion with an attempt counter, making at
 * most four calls in all.
 */
package com.galvarex;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import me.kiip.sdk.ContentListener;
import me.kiip.sdk.DisplayListener;
import me.kiip.sdk.Kiip;
import me.kiip.sdk.KiipFragment;
import me.kiip.sdk.PopTart;
import me.kiip.sdk.SwarmListener;

import java.util.LinkedList;

/**
 * Acts as the Kiip content, swarm and display listener for one native handle; every native
 * callback passes nativeHandle back so native code can find its owner.
 */
public class KiipInterstitialProvider implements ContentListener, SwarmListener, DisplayListener {

    MabActivity activity;
    long nativeHandle;
    String swarmId;
    /**
     * Static, so it outlives any single provider; onCreate must set it before ShowReward can
     * return true or Destroy can run.
     */
    static KiipFragment s_fragment;
    /**
     * Filled by saveMoment and startSession callbacks, emptied only from the tail by ShowReward,
     * so the newest reward is shown first.
     */
    LinkedList<PopTart> m_PendingMoments;
    /**
     * Bound to the main looper, so work posted here runs on the main thread whatever thread
     * Initialise is called from.
     */
    private Handler m_Handler;

    /**
     * Private, so no Java code outside this class builds one; the activity is captured once and
     * used for thread hops and listener lists.
     */
    private KiipInterstitialProvider(long aNativeHandle) {
        nativeHandle = aNativeHandle;
        m_Handler = new Handler(Looper.getMainLooper());
        m_PendingMoments = new LinkedList<PopTart>();
        activity = MabActivity.getInstance();
    }

    final native void nativeKiipContentAwarded(long native_handle, String content, int quantity);
    final native void nativeKiipDismissed(final long native_handle);
    final native void nativeKiipPresented(final long native_handle);
    final native void nativeKiipSwarmStarted(long native_handle, String swarmId);

    /**
     * Sets the handle to 0 first, so render-thread runnables still queued pass 0 to native code.
     * Removes the same listener pairs Initialise added and drops the shared fragment, so
     * ShowReward returns false until onCreate runs again.
     */
    public void Destroy() {
        nativeHandle = 0;
        s_fragment.setDisplayListener((DisplayListener) null);
        s_fragment = null;
        activity.onStartListeners.remove(this, "onStart");
        activity.onStopListeners.remove(this, "onStop");
        m_PendingMoments.clear();
    }

    /**
     * Runs with the activity so the headless KiipFragment exists before any reward is shown. On
     * recreation, a non-null bundle means the FragmentManager may have restored the fragment under
     * its tag, so it is reused rather than added twice.
     */
    static public void onCreate(final MabActivity aActivity, Bundle savedInstanceState)
    {
        MabLog.msg("KiipInterstitialProvider.OnCreate(" + savedInstanceState + ") activity=" + aActivity);

        if(savedInstanceState != null)
        {
            // The tag must match the one passed to add below, or a restored fragment is never
            // found and a second one gets added.
            s_fragment = (KiipFragment) aActivity.getSupportFragmentManager().findFragmentByTag("kiip_fragment_tag");
            MabLog.msg("KiipInterstitialProvider Loaded KiipFragment from bundle: " + s_fragment);
        }

        if (s_fragment == null)
        {
            try
            {
                s_fragment = new KiipFragment();
                aActivity.getSupportFragmentManager().beginTransaction().add(s_fragment, "kiip_fragment_tag").commit();
                MabLog.msg("KiipInterstitialProvider New KiipFragment created: " + s_fragment);
            }
            catch (Exception e)
            {
                MabLog.msg("" + e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Kiip.init is posted, but the listeners are registered at once, so onStart can run before
     * init. startSession then does nothing while Kiip.getInstance() returns null.
     */
    public void Initialise(final String apiKey, final String apiSecret)
    {
        MabLog.msg("KiipInterstitialProvider.Initialise(" + apiKey + ", <hidden>)");
        m_Handler.post( new Runnable(){
            @Override
            public void run() {
                Kiip.init(apiKey, apiSecret, "MabActivity").setContentListener((ContentListener) KiipInterstitialProvider.this);
            }
        });

        // Listeners are registered by method name, so these strings must match the public onStart
        // and onStop methods below.
        activity.onStartListeners.add(this, "onStart");
        activity.onStopListeners.add(this, "onStop");
    }

    public void AddMoment(String momentId, int id)
    {
        MabLog.msg("KiipInterstitialProvider.AddMoment( "+momentId+", "+id+" )");
        addMomentInternal(momentId, id, 0);
    }

    /**
     * Drops the request silently while Kiip has no instance. On failure it recurses with
     * attempts+1. Example: failures at 0, 1 and 2 lead to a call at 3, which logs the limit
     * message, still saves once, and stops retrying if that fails too. A null PopTart (no reward)
     * is never queued.
     */
    final void addMomentInternal(final String momentId, final int id , final int attempts)
    {
        if(attempts >= 3)
            MabLog.msg("KiipInterstitialProvider.AddMoment failed - max attempts reached");

        if(Kiip.getInstance() != null) {
            // The save and any retry it starts are issued from the UI thread.
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    MabLog.msg("KiipInterstitialProvider awarding moment... "+id+"...("+momentId+")");
                    Kiip.getInstance().saveMoment(momentId, id, new Kiip.Callback() {
                        @Override
                        public void onFinished(Kiip kiip, PopTart poptart) {
                            if(poptart != null)
                                m_PendingMoments.add(poptart);
                        }

                        @Override
                        public void onFailed(Kiip kiip, Exception exception) {
                            // retry with the next attempt count
                            if(attempts < 3)
                                addMomentInternal(momentId, id, attempts + 1);
                        }
                    });
                }
            });
        }
    }

    /**
     * Does nothing until onSwarm has stored a swarm id.
     */
    public void AddSwarmMoment(int id)
    {
        MabLog.msg("KiipInterstitialProvider.AddSwarmMoment( "+id+" )");
        if(swarmId != null)
            addSwarmMomentInternal(id, 0);
    }

    /**
     * Same retry scheme as addMomentInternal, but the stored swarmId is the moment name. An empty
     * id retries without calling Kiip and gives up after attempt 3.
     */
    final void addSwarmMomentInternal(final int id, final int attempts) {
        if(attempts >= 3)
            MabLog.msg("KiipInterstitialProvider.AddSwarmMoment failed - max attempts reached");

        if(Kiip.getInstance() != null) {
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    MabLog.msg("KiipInterstitialProvider awarding swarm moment... "+swarmId+"..."+id+"..");
                    if(swarmId.isEmpty()) {
                        MabLog.msg("Provided kiip swarmId is empty!");
                        if(attempts < 3)
                            addSwarmMomentInternal(id, attempts + 1);
                    }
                    else
                        Kiip.getInstance().saveMoment(swarmId, id, new Kiip.Callback() {
                            @Override
                            public void onFinished(Kiip kiip, PopTart poptart) {
                                if(poptart != null)
                                    m_PendingMoments.add(poptart);
                            }

                            @Override
                            public void onFailed(Kiip kiip, Exception exception) {
                                if(attempts < 3)
                                    addSwarmMomentInternal(id, attempts + 1);
                            }
                        });
                }
            });
        }
    }

    /**
     * Reached through the activity's start listeners registered in Initialise.
     */
    public void onStart()
    {
        MabLog.msg("KiipInterstitialProvider.OnStart");
        startSession(0);
    }

    /**
     * Unlike the moment methods, runs on the calling thread. A PopTart returned when the session
     * starts is queued like a moment reward.
     */
    final void startSession(final int attempts) {
        if(attempts >= 3)
            MabLog.msg("KiipInterstitialProvider.startSession failed - max attempts reached");

        if(Kiip.getInstance() != null) {
            Kiip.getInstance().startSession(new Kiip.Callback() {
                @Override
                public void onFinished(Kiip kiip, PopTart poptart) {
                    MabLog.msg("KiipInterstitialProvider started session...");
                    if(poptart != null)
                        m_PendingMoments.add(poptart);
                }

                @Override
                public void onFailed(Kiip kiip, Exception exception) {
                    if(attempts < 3)
                        startSession(attempts + 1);
                }
            });
        }
    }

    /**
     * Reached through the activity's stop listeners; ends the Kiip session that onStart began.
     */
    public void onStop()
    {
        MabLog.msg("KiipInterstitialProvider.OnStop");
        endSession(0);
    }

    /**
     * Retries like startSession, but any PopTart passed to onFinished is ignored.
     */
    final void endSession(final int attempts) {
        if(attempts >= 3)
            MabLog.msg("KiipInterstitialProvider.endSession failed - max attempts reached");

        if(Kiip.getInstance() != null)
            Kiip.getInstance().endSession(new Kiip.Callback() {
                @Override
                public void onFinished(Kiip kiip, PopTart poptart) {
                    MabLog.msg("KiipInterstitialProvider ending session...");
                }

                @Override
                public void onFailed(Kiip kiip, Exception exception) {
                    if(attempts < 3)
                        endSession(attempts + 1);
                }
            });
    }

    /**
     * Attaches this object as the display listener on every call so onShow and onDismiss reach it.
     * True means the display was queued on the UI thread, not that it has appeared yet. The pause
     * and the native notice run on the render thread, in no set order relative to the UI-thread
     * work.
     */
    public boolean ShowReward()
    {
        if (s_fragment != null)
        {
            s_fragment.setDisplayListener(this);

            if(HasReward())
            {
                // take the most recently added poptart from the pending ones
                final PopTart poptart = m_PendingMoments.removeLast();
                MabLog.msg("KiipInterstitialProvider.ShowReward poptart="+poptart);

                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Kiip.getInstance().showPoptart(poptart, KiipInterstitialProvider.this);
                    }
                });

                // Pause the activity & inform the native side
                activity.runOnRenderThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.PauseActivity();
                        nativeKiipPresented(nativeHandle);
                    }
                });
                return true;
            }
            return false;
        }
        else
            return false;
    }

    /**
     * Follows the same steps as ShowReward but is gated on HasSwarm instead of the pending queue.
     */
    public boolean ShowSwarm()
    {
        if (s_fragment != null)
        {
            s_fragment.setDisplayListener(this);

            if(HasSwarm())
            {
                final PopTart poptart = null;

                MabLog.msg("KiipInterstitialProvider.ShowSwarm poptart="+poptart);

                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Kiip.getInstance().showPoptart(poptart, KiipInterstitialProvider.this);
                    }
                });

                // Pause the activity & inform the native side
                activity.runOnRenderThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.PauseActivity();
                        nativeKiipPresented(nativeHandle);
                    }
                });
                return true;
            }
            return false;
        }
        else
            return false;
    }

    /**
     * Only checks the queue; ShowReward is what removes an entry.
     */
    public boolean HasReward()
    {
        boolean result = m_PendingMoments.size() > 0;
        MabLog.msg("KiipInterstitialProvider.HasReward = " + result);
        return result;
    }

    public boolean HasSwarm()
    {
        boolean result = false;
        MabLog.msg("KiipInterstitialProvider.HasSwarm = " + result);
        return result;
    }

// ContentListener callback
// ------------------
    @Override
    public void onContent(Kiip kiip, String contentId, int quantity, String transactionId, String signature)
    {
        // Kiip reports awarded content here. Only contentId and quantity reach native code; the
        // transaction id and signature are only logged.
        MabLog.msg("KiipInterstitialProvider.onContent content="+contentId+" quantity="+quantity+" transactionId="+transactionId+" signature="+signature);

        // tell the game logic we awarded something
        activity.runOnRenderThread(new Runnable() {
            // These fields shadow the parameters. setContentId fills them and returns the
            // runnable, so the values are set before it is posted.
            String contentId;
            int quantity;
            //
            public Runnable setContentId(String contentId, int quantity) {
                this.contentId=contentId;
                this.quantity=quantity;
                return this;
            }
            //
            @Override
            public void run() {
                nativeKiipContentAwarded(nativeHandle, contentId, quantity);
            }
        }.setContentId(contentId, quantity));

        String key = "KiipContent:"+contentId;
    }

    /**
     * Method called on dismissal of the PopTart from the screen
     */
// DisplayListener callback
// ------------------
    @Override
    public void onDismiss(PopTart poptart)
    {
        // Undoes the pause from ShowReward and tells native code the reward is closed, both on the
        // render thread.
        MabLog.msg("KiipInterstitialProvider.onDismiss");
        activity.runOnRenderThread(new Runnable() {
            @Override
            public void run() {
                activity.ResumeActivity();
                nativeKiipDismissed(nativeHandle);
            }});
    }

    /**
     * Method called on presentation of the PopTart on the screen
     */
// DisplayListener callback
// ------------------
    public void onShow(PopTart poptart)
    {
        // Sends a second presented notice once the PopTart is actually on screen.
        MabLog.msg("KiipInterstitialProvider.onShow");
        activity.runOnRenderThread(new Runnable() {
            @Override
            public void run() {
                nativeKiipPresented(nativeHandle);
            }});
    }

// SwarmListener callback
// ------------------
    @Override
    public void onSwarm(Kiip kiip, String swarmId)
    {
        // Storing the id is what lets AddSwarmMoment start saving; the copy held by the runnable
        // keeps the value native code receives fixed even if the field changes later.
        MabLog.msg("KiipInterstitialProvider.onSwarm");
        this.swarmId = swarmId;

        activity.runOnRenderThread(new Runnable() {
            String swarmId;
            //
            public Runnable setSwarmId(String swarmId) {
                this.swarmId = swarmId;
                return this;
            }
            //
            @Override
            public void run() {
                nativeKiipSwarmStarted(nativeHandle, swarmId);
            }}.setSwarmId(swarmId));
    }

}
