/*
 * Sends game analytics to Amazon Mobile Analytics through the AnalyticsProvider calls. Init builds
 * a Cognito credentials provider, then gets or creates the MobileAnalyticsManager held in
 * mAnalytics, both in region US_EAST_1. Each event method creates an event from the manager's
 * EventClient, attaches metrics (numbers) or attributes (text) and records it. StartSession
 * resumes the session client, and EndSession pauses it and submits the recorded events. Only the
 * session methods check mAnalytics for null, so every event method needs a successful Init first.
 */
package com.galvarex;

import android.os.Bundle;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsConfig;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.EventClient;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.InitializationException;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.monetization.AmazonMonetizationEventBuilder;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.monetization.GooglePlayMonetizationEventBuilder;
import com.amazonaws.regions.Regions;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AmazonAnalyticsProvider implements AnalyticsProvider {
    /**
     * Set in Init and read only there, to get the application context passed to the AWS SDK.
     */
    private MabActivity mActivity;
    private MobileAnalyticsManager mAnalytics;

    /**
     * The five fields below keep the Init arguments, and the code shown reads them only within
     * Init.
     */
    private String mAppId;
    private String mAwsAccountId;
    private String mCognitoIdentityPool;
    private String mUnauthenticatedRole;
    private String mAuthenticatedRole;

    /**
     * Records an Amazon store purchase; when the builder returns null, nothing is recorded and no
     * error is raised.
     */
    public void AmazonStoreMonetizationEvent( String productId, String formattedItemPrice )
    {
        EventClient eventClient = mAnalytics.getEventClient();

        AnalyticsEvent event = AmazonMonetizationEventBuilder.create( eventClient )
                .withProductId( productId )
                .withFormattedItemPrice( formattedItemPrice )
                .build();

        if ( event != null )
        {
            eventClient.recordEvent( event );
        }
    }
	
	@Override
    public void EndSession()
    {
        // Guarded because a failed Init leaves mAnalytics null; the session is paused first, and
        // then the recorded events are submitted.
        if ( mAnalytics != null )
        {
            mAnalytics.getSessionClient().pauseSession();
            mAnalytics.getEventClient().submitEvents();
        }
    }

    @Override
    public void Event( String eventName, String category )
    {
        AnalyticsEvent event = mAnalytics.getEventClient().createEvent( eventName );
        mAnalytics.getEventClient().recordEvent( event );
    }

    /**
     * object must be a Bundle, or the cast throws ClassCastException. Integer, Float and Double
     * values become double metrics and anything else becomes a text attribute, so a Long 3 is sent
     * as the attribute "3" while an Integer 3 becomes the metric 3.0; a null value fails at
     * obj.toString().
     */
    public void EventWithBundle( String eventName, Object object )
    {
        AnalyticsEvent event = mAnalytics.getEventClient().createEvent( eventName );
        Bundle bundle = (Bundle) object;

        for ( String key : bundle.keySet() )
        {
            Object obj = bundle.get( key );
            if ( obj instanceof Integer )
            {
                event.addMetric( key, (double)((int) obj) );
            }
            else if ( obj instanceof Float )
            {
                event.addMetric( key, (double)((float) obj) );
            }
            else if ( obj instanceof Double )
            {
                event.addMetric( key, (double) obj );
            }
            else
            {
                event.addAttribute( key, obj.toString() );
            }
        }
        mAnalytics.getEventClient().recordEvent( event );
    }

    @Override
    public void EventWithFloatArg( String name, String category, float v, String argName )
    {
        AnalyticsEvent event = mAnalytics.getEventClient().createEvent( name )
                .withMetric( category, (double) v );

        mAnalytics.getEventClient().recordEvent( event );
    }

    @Override
    public void EventWithIntArg( String name, String category, int v, String argName )
    {
        AnalyticsEvent event = mAnalytics.getEventClient().createEvent( name )
                .withMetric( category, (double) v );

        mAnalytics.getEventClient().recordEvent( event );
    }

    /**
     * argName is not sent. Each top-level key becomes a metric or an attribute by the same type
     * rules as EventWithBundle, so integral JSON values too large for an int end up as text
     * attributes.
     */
    @Override
    public void EventWithJSONArg( String name, JSONObject jObject, String argName )
    {
        AnalyticsEvent event = mAnalytics.getEventClient().createEvent( name );
        Iterator<String> keys = jObject.keys();
        while ( keys.hasNext() )
        {
            String key = keys.next();

            try {
                // The key comes from keys(), so it exists; a JSON null arrives as JSONObject.NULL
                // and falls through to the attribute branch as text.
                Object obj = jObject.get( key );

                if ( obj instanceof Integer )
                {
                    event.addMetric( key, (double)((int) obj) );
                }
                else if ( obj instanceof Float )
                {
                    event.addMetric( key, (double)((float) obj) );
                }
                else if ( obj instanceof Double )
                {
                    event.addMetric( key, (double) obj );
                }
                else
                {
                    event.addAttribute( key, obj.toString() );
                }
            }
            catch ( JSONException e ) {
                MabLog.err("Unexpected error while converting JSON in AmazonAnalyticsProvider.EventWithJSONArg() - " + e.toString());
            }
        }

        mAnalytics.getEventClient().recordEvent( event );
    }

    @Override
    public void EventWithStringArg( String name, String category, String v, String argName )
    {
        AnalyticsEvent event = mAnalytics.getEventClient().createEvent( name )
                .withAttribute( category, v );

        mAnalytics.getEventClient().recordEvent( event );
    }

    /**
     * Records one Google Play purchase with the quantity fixed at 1; a null result from build()
     * means nothing is recorded.
     */
    public void GooglePlayMonetizationEvent( String productId, String formattedItemPrice, String transactionId )
    {
        EventClient eventClient = mAnalytics.getEventClient();

        AnalyticsEvent event = GooglePlayMonetizationEventBuilder.create( eventClient )
                .withProductId( productId )
                .withFormattedItemPrice( formattedItemPrice )
                .withTransactionId( transactionId )
                .withQuantity( 1d )
                .build();

        if ( event != null )
        {
            eventClient.recordEvent( event );
        }
    }
	
	/**
	 * All five arguments go straight to the Cognito credentials provider and the manager; none are
	 * checked here.
	 */
	public void Init( String awsAccountId, String appId, String cognitoIdentityPool, String unauthenticatedRole, String authenticatedRole )
	{
        // store a reference to the main activity
        mActivity = MabActivity.getInstance();

        mAppId = appId;
        mAwsAccountId = awsAccountId;
        mCognitoIdentityPool = cognitoIdentityPool;
        mUnauthenticatedRole = unauthenticatedRole;
        mAuthenticatedRole = authenticatedRole;

        try
        {
            CognitoCachingCredentialsProvider cognitoProvider =
                    new CognitoCachingCredentialsProvider( mActivity.getApplicationContext(), mAwsAccountId,
                            mCognitoIdentityPool, mUnauthenticatedRole, mAuthenticatedRole,
                            Regions.US_EAST_1 );

            AnalyticsConfig analyticsConfig = new AnalyticsConfig();
            mAnalytics =
                    MobileAnalyticsManager.getOrCreateInstance( mActivity.getApplicationContext(), mAppId,
                                Regions.US_EAST_1, cognitoProvider, analyticsConfig );
        }
        catch ( InitializationException ex )
        {
            // On failure mAnalytics keeps its previous value, which is null on a first call, so
            // later event calls would throw NullPointerException.
            MabLog.err("Failed to initialize Amazon Mobile Analytics - " + ex.toString());
        }
    }
	
    @Override
    public void StartSession()
    {
        // Resumes the session client; does nothing when Init never succeeded.
        if ( mAnalytics != null )
        {
            mAnalytics.getSessionClient().resumeSession();
        }
    }
}
