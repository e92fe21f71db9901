/*
 * Forwards analytics calls from the rest of the app to one provider chosen at run time. A lazily
 * created singleton holds the provider in mImpl. InitialiseApsalar or InitialiseKontagent loads
 * the provider class by name through reflection, calls its Init and only then installs it. Until
 * one of them succeeds, each forwarding method logs an error and sends nothing. The Kontagent-only
 * event is reached through a reflected method kept in kontagentMethod, which the Apsalar path
 * clears.
 */
package com.galvarex;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONObject;

public class AnalyticsInterface
{
	private static AnalyticsInterface mInstance;
    /**
     * After CleanUp, the next GetInstance builds a fresh instance with no provider, so an
     * Initialise call is needed again before any events are sent.
     */
    public static void CleanUp()
    {
        MabLog.msg( "AnalyticsInterface: CleanUp" );
        mInstance = null;
    }
	
	public static AnalyticsInterface GetInstance()
    {
        MabLog.msg( "AnalyticsInterface:GetInstance" );
        if ( mInstance == null )
        {
            mInstance = new AnalyticsInterface();
        }
        return mInstance;
    }
	
	/**
	 * Null until an Initialise call succeeds; each forwarding method checks it.
	 */
	private AnalyticsProvider mImpl;
	/**
	 * The reflected KontagentEventWithJSONArg of the Kontagent provider, invoked on mImpl; it is
	 * null whenever another provider, or none, is active.
	 */
	private Method kontagentMethod;
	
	public void EndSession()
    {
        MabLog.msg( "AnalyticsInterface:EndSession" );
        // Without a provider the call is only logged, and no exception reaches the caller.
        if ( mImpl != null )
        {
            mImpl.EndSession();
        }
        else
        {
            MabLog.err( "No Analytics Implementation" );
        }
    }

    public void Event( String name, String category )
    {
        MabLog.msg( "AnalyticsInterface:Event: " + category + name );
        if ( mImpl != null )
        {
            mImpl.Event( name, category );
        }
        else
        {
            MabLog.err( "No Analytics Implementation" );
        }
    }

    public void EventWithFloatArg( String name, String category, float v, String argName )
    {
        MabLog.msg( "AnalyticsInterface:EventWithFloatArg: " + argName + "/" + name + ", " + category + ", " + v );
        if (mImpl != null)
        {
            mImpl.EventWithFloatArg( name, category, v, argName );
        }
        else
        {
            MabLog.err( "No Analytics Implementation" );
        }
    }

    public void EventWithIntArg( String name, String category, int v, String argName )
    {
        MabLog.msg( "AnalyticsInterface:EventWithIntArg: " + argName + "/" + name + ", " + category + ", " + v );
        if (mImpl != null)
        {
            mImpl.EventWithIntArg( name, category, v, argName );
        }
        else
        {
            MabLog.err("No Analytics Implementation");
        }
    }

    public void EventWithJSONArg( String name, JSONObject json, String argName )
    {
        // json must be non-null, because its length is read for this log line before the provider
        // check.
        MabLog.msg( "AnalyticsInterface:EventWithJSONArg: " + argName + "/" + name + ", " + json.length() );
        if (mImpl != null)
        {
            mImpl.EventWithJSONArg( name, json, argName );
        }
        else
        {
            MabLog.err( "No Analytics Implementation" );
        }
    }

    public void EventWithStringArg( String name, String category, String v, String argName )
    {
        MabLog.msg( "AnalyticsInterface:EventWithStringArg: " + argName + "/" + name + ", " + category + ", " + v );
        if ( mImpl != null )
        {
            mImpl.EventWithStringArg( name, category, v, argName );
        }
        else
        {
            MabLog.err( "No Analytics Implementation" );
        }
    }
	
	/**
	 * Uses the first declared method named Init and passes exactly (apiKey, secret); an argument
	 * mismatch makes invoke throw IllegalArgumentException, which none of the catches below
	 * handles.
	 */
	public void InitialiseApsalar( String apiKey, String secret )
	{
		try
        {
			// The class is loaded by name, so a build without the Apsalar provider only logs an
			// error here.
			Class<?> clazz = Class.forName("com.galvarex.ApsalarAnalyticsProvider");
    	    Method[] ms = clazz.getDeclaredMethods();
    	    for( Method m : ms )
            {
                if( m.getName().equals("Init") == true )
                {
                    // mImpl is assigned once Init has run, so if Init throws, the previous
                    // provider stays in use.
                    AnalyticsProvider provider = (AnalyticsProvider)clazz.newInstance();
					m.invoke( provider, apiKey, secret);
					mImpl = provider;
					// The Kontagent call belongs to the Kontagent provider only.
					kontagentMethod = null;
					break;
                }
    	    }
    	}
        catch (ClassNotFoundException e)
        {
			MabLog.err( "Apsalar class not found" );
    		e.printStackTrace();
    	}
        catch (InvocationTargetException e)
        {
			// Reports the exception thrown inside Init; mImpl and kontagentMethod stay as they
			// were.
			MabLog.err( "invocation failed: " + e.getCause().getMessage() );
        }
        catch (IllegalAccessException e)
        {
			e.printStackTrace();
        }
        catch (InstantiationException e)
        {
			MabLog.err( "Apsalar class could not be instantiated" );
			e.printStackTrace();
        }
	}

    /**
     * Scans every declared method, so with overloads the last one of each name wins; Init is
     * called with (String, boolean, String), and invoke boxes the boolean.
     */
    public void InitialiseKontagent( String apiKey, boolean displayLocalNotifications, String dayTime )
    {
    	try
        {
			Class<?> clazz = Class.forName( "com.galvarex.KontagentAnalyticsProvider" );
    	    Method[] ms = clazz.getDeclaredMethods();
    	    Method initMethod = null;
    	    Method eventMethod = null;
    	    for( Method m : ms )
            {
                if ( m.getName().equals( "Init" ) == true )
                {
                	initMethod = m;
                }
                if ( m.getName().equals( "KontagentEventWithJSONArg" ) == true )
                {
                	eventMethod = m;
                }
    	    }
    	    // A provider is used only when both methods exist and Init succeeds; otherwise mImpl is
    	    // left unchanged.
    	    if( initMethod != null && eventMethod != null )
            {
	    		// newInstance needs an accessible no-argument constructor; otherwise
	    		// InstantiationException or IllegalAccessException is caught below.
	    		AnalyticsProvider provider = (AnalyticsProvider)clazz.newInstance();
				initMethod.invoke( provider, apiKey, displayLocalNotifications, dayTime );
				mImpl = provider;
				// Kept so that KontagentEventWithJSONArg can call it by reflection on mImpl.
				kontagentMethod = eventMethod;
            }
		}
        catch ( ClassNotFoundException e )
        {
	        MabLog.err( "Kontagent class not found" );
			e.printStackTrace();
		}
        catch ( InvocationTargetException e )
        {
			MabLog.err( "invocation failed: "+e.getCause().getMessage() );
        }
        catch ( IllegalAccessException e )
        {
			e.printStackTrace();
        }
        catch (InstantiationException e)
        {
			MabLog.err( "Kontagent class could not be instantiated" );
			e.printStackTrace();
        }
    }
    
    /**
     * Works only while the Kontagent provider is active; invoke boxes v and l to Integer, and
     * failures inside the provider are logged rather than thrown.
     */
    public void KontagentEventWithJSONArg( String name, JSONObject json, String argName, int v, int l)
    {
        MabLog.msg( "AnalyticsInterface:KontagentEventEventWithJSONArg: " + argName + "/" + name + ", v=" + v + ", l=" + l + ", " + json.length() );
        // Both are needed: after InitialiseApsalar, mImpl is set but kontagentMethod is null, so
        // this logs the same error as having no provider.
        if ( mImpl != null && kontagentMethod != null )
        {
            try
            {
				kontagentMethod.invoke( mImpl, name, json, argName, v, l );
            }
            catch ( InvocationTargetException e )
            {
    			MabLog.err( "invocation failed: "+e.getCause().getMessage() );
            }
            catch ( IllegalAccessException e )
            {
    			e.printStackTrace();
            }
        }
        else
        {
            MabLog.err( "No Analytics Implementation" );
        }
    }

    public void StartSession()
    {
        MabLog.msg( "AnalyticsInterface:StartSession" );
        // Same forwarding rule as EndSession: without a provider the call is logged and skipped.
        if ( mImpl != null )
        {
            mImpl.StartSession();
        }
        else
        {
            MabLog.err( "No Analytics Implementation" );
        }
    }
}
