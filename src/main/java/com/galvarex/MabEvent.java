package com.galvarex;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Dispatches one event to listeners found by method name through reflection. Any trigger overload
 * may be called, but each listener's method must take exactly that many arguments.
 */
public class MabEvent<T1, T2, T3, T4> {

	// A listener class used in an Event
	//
	static class Listener
	{
		final MabEvent<?,?,?,?> owner;
		public String className;
		public Object object;
		public Method method;
		
		public Listener(
			MabEvent<?,?,?,?> owner,
			String className,
			Object object,
			Method method )
		{
			this.owner = owner;
			this.className = className;
			this.object = object;
			this.method = method;
		}
	}
	
	// An ArrayList to keep track of listeners
	private ArrayList<Listener> listeners;
	
	// -------------------------------------------------------
	// Constructor
	// -------------------------------------------------------
	
	public MabEvent() {
		listeners = new ArrayList<Listener>();
	}
	
	// -------------------------------------------------------
	// Public methods
	// -------------------------------------------------------
	
	// For attaching a method on an object that you don't
	// know anything about, perhaps from a jar internals.
	public void add( Object object, String method )
	{		
		String objectClassName = object.getClass().getName();
		
		// Check to see whether there is already an Event listener
		// for this method
		for ( Listener listener : listeners )
		{
			if ( object.equals( listener.object ) && method.equals( listener.method.getName() ) )
			{
				MabLog.msg("Event callback ignored duplicate (" + object + ")." + method );
				return;
			}
		}
		
		// Only methods declared on the object's own class are searched, not inherited ones. Every
		// overload with this name is added, and a name with no match adds nothing.
		Method[] methods = object.getClass().getDeclaredMethods();
		for ( Method m : methods ) {
			if ( m.getName().equals( method ) ) {
				listeners.add( new Listener( this, objectClassName, object, m ) );
				MabLog.msg("Event callback added (" + object + ")." + method );
			}
		}
	}

	/**
	 * With onlyOnce, a listener on another instance of the same class and method is dropped, so
	 * one instance of each class is kept.
	 */
	public void add( Object object, String method, boolean onlyOnce )
	{		
		String objectClassName = object.getClass().getName();
		
		// Check to see whether there is already an Event listener
		// for this method
		for ( Listener listener : new ArrayList<Listener>( listeners ) )
		{
			// Do not add this new listener if it already exists.
			if ( object.equals( listener.object ) && method.equals( listener.method.getName() ) )
			{
				MabLog.msg("Event callback ignored duplicate (" + object + ")." + method );
				return;
			}
			// If only a single instance is allowed,
			// remove the previous one of this type of listener.
			else if ( onlyOnce && objectClassName.equals( listener.className ) && method.equals( listener.method.getName() ) )
			{
				MabLog.msg("Event callback remove previous duplicate (" + listener.object + ")." + method );
				listeners.remove( listener );
				break;
			}
		}
		
		Method[] methods = object.getClass().getDeclaredMethods();
		for ( Method m : methods ) {
			if ( m.getName().equals( method ) ) {
				listeners.add( new Listener( this, objectClassName, object, m ) );
				MabLog.msg("Event callback added (" + object + ")." + method );
			}
		}
	}
	
	// For adding a static method when you know the class and method
	public void add( String className, String methodName )
	{
		// Check if this listener is already on this event
		for ( Listener listener : listeners )
		{
			// Avoid duplicates!
			if ( className.equals( listener.className ) && methodName.equals( listener.method.getName() ) )
			{
				MabLog.msg("Event callback ignored duplicate " + className + "." + methodName );
				return;
			}
		}
		
		try {
			
			Method[] methods = Class.forName( className ).getDeclaredMethods();
			
			for ( Method m : methods ) {
				if ( m.getName().equals( methodName ) ) {
					// A null object marks this as a static listener. An unknown class is printed
					// and nothing is added.
					listeners.add( new Listener( this, className, null, m ) );
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public int listenerCount() {
		return listeners.size();
	}
	
	// Remove object based listener
	public void remove( Object object, String methodName )
	{
		// The break after remove is required: resuming a for-each over the live list after
		// removing from it throws ConcurrentModificationException.
		for ( Listener listener : listeners )
		{
			// Check the object's reference and method name match a saved listener
			if ( object.equals( listener.object ) && methodName.equals( listener.method.getName() ) )
			{
				MabLog.msg("Event callback removed (" + object + ")." + methodName );
				listeners.remove( listener );
				break;
			}
		}
	}

	// Remove static based listener
	public void remove( String className, String methodName )
	{
		for ( Listener listener : listeners )
		{
			if ( className.equals( listener.method.getDeclaringClass().getName() ) && methodName.equals( listener.method.getName() ) )
			{
				MabLog.msg("Event callback removed " + className + "." + methodName );
				listeners.remove( listener );
				break;
			}
		}
	}
	
	// Trigger this event
	public void trigger() {
		
		// Avoid concurrency exceptions by copying the original array before looping
		// through and triggering listeners
		for ( Listener listener : new ArrayList<Listener>( listeners ) )
		{
			try {
				// Static listeners carry a null object, which Method.invoke ignores for static
				// methods.
				listener.method.invoke( listener.object );
			} catch (InvocationTargetException e) {
				// A throwing listener is logged and the remaining listeners still run.
				Throwable cause = e.getCause();
				MabLog.msg( "invocation of " + listener.method.getName() + " failed: " + cause.getMessage() );
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}

	public void trigger( T1 param1 )
	{
		// Avoid concurrency exceptions by copying the original array before looping
		// through and triggering listeners
		for ( Listener listener : new ArrayList<Listener>( listeners ) )
		{
			try {
				listener.method.invoke( listener.object, param1 );
			} catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				MabLog.msg( "invocation of " + listener.method.getName() + " failed: " + cause.getMessage() );
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}

	public void trigger( T1 param1, T2 param2 )
	{
		// Avoid concurrency exceptions by copying the original array before looping
		// through and triggering listeners
		for ( Listener listener : new ArrayList<Listener>( listeners ) )
		{
			try {
				listener.method.invoke( listener.object, param1, param2 );
			} catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				MabLog.msg( "invocation of " + listener.method.getName() + " failed: " + cause.getMessage() );
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}

	public void trigger( T1 param1, T2 param2, T3 param3 )
	{
		// Avoid concurrency exceptions by copying the original array before looping
		// through and triggering listeners
		for ( Listener listener : new ArrayList<Listener>( listeners ) )
		{
			try {
				listener.method.invoke( listener.object, param1, param2, param3 );
			} catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				MabLog.msg( "invocation of " + listener.method.getName() + " failed: " + cause.getMessage() );
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}

	public void trigger( T1 param1, T2 param2, T3 param3, T4 param4 )
	{
		// Avoid concurrency exceptions by copying the original array before looping
		// through and triggering listeners
		for ( Listener listener : new ArrayList<Listener>( listeners ) )
		{
			try {
				listener.method.invoke( listener.object, param1, param2, param3, param4 );
			} catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				MabLog.msg( "invocation of " + listener.method.getName() + " failed: " + cause.getMessage() );
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}
}
