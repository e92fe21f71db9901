/*
 * Connects native code to PlayHaven content placements, purchase tracking and rewards. Initialise
 * configures the SDK, sends an open request and registers for resume, pause and activity-result
 * events. Preload creates a Placement for a slot and stores it in a map keyed by slot. IsReady and
 * Show read that map, and Show displays the content either as a full-screen activity or as a
 * windowed dialog. Listener callbacks are passed to native hooks on the render thread. Failed or
 * dismissed placements are removed from the map, so a slot must be preloaded again before it can
 * be shown. current_purchase links onMadePurchase to the next contentDismissed, and initialising
 * stops a duplicate open request on the first resume.
 */
package com.galvarex;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.playhaven.android.Placement;
import com.playhaven.android.PlacementListener;
import com.playhaven.android.PlayHaven;
import com.playhaven.android.PlayHavenException;
import com.playhaven.android.data.Purchase;
import com.playhaven.android.data.Purchase.Result;
import com.playhaven.android.data.Reward;
import com.playhaven.android.push.GCMRegistrationRequest;
import com.playhaven.android.req.OpenRequest;
import com.playhaven.android.req.PurchaseTrackingRequest;
import com.playhaven.android.view.FullScreen;
import com.playhaven.android.view.PlayHavenListener;
import com.playhaven.android.view.PlayHavenView;
import com.playhaven.android.view.PlayHavenView.DismissType;
import com.playhaven.android.view.Windowed;

import java.util.ArrayList;
import java.util.HashMap;

public class SIFPlayHavenInterstitialProvider implements PlacementListener, PlayHavenListener
{
	/**
	 * Native handle passed to every hook. Runnables read it when they run, so hooks that run after
	 * Destroy pass 0.
	 */
	private long thiz = 0;
	private MabActivity activity = null;

	/**
	 * Holds the most recent windowed view created by Show, replaced each time Show runs.
	 */
	private Windowed dialog;
	
	/**
	 * One entry per slot tag. Preload adds or replaces entries, and failure or dismissal removes
	 * them.
	 */
	private HashMap<String, Placement> placements;
	/**
	 * Resource id that must be set before SetCloseBtnImg is called.
	 */
	public static int CloseBtnImgResource;
	private Bitmap close_button = null;
	/**
	 * Non-null only between onMadePurchase and the next contentDismissed.
	 */
	private Purchase current_purchase =  null;
	/**
	 * True from Initialise until the first onPause.
	 */
	private boolean initialising  = false;
	private boolean is_fullscreen = false;

	@SuppressWarnings("unused")
	public SIFPlayHavenInterstitialProvider(long in_this)
	{
		thiz = in_this;
		activity = MabActivity.getInstance();
		placements = new HashMap<String, Placement>();

	}

	//
	// HOOK FUNCTIONS
	//
	private native void nativePlayHavenStarted(long the_this); // unused at the moment
	private native void nativePlayHavenContentRequested(long the_this);
	private native void nativePlayHavenContentReceived(long the_this);
	private native void nativePlayHavenNoContent(long the_this);
	private native void nativePlayHavenClicked(long the_this);
	private native void nativePlayHavenDismissed(long the_this);
	private native void nativePlayHavenFailed(long the_this, String error_text, int error_id);
	private native void nativePlayHavenReward(long the_this, String reward_caption, int quantity);
	private native void nativePlayHavenIAPRequest(long the_this, String product);

	@SuppressWarnings("unused")
	public void ClearAndNewAds(String slot) 
	{
		// Only slots that already have an entry are reloaded. An unknown slot is only logged and
		// is not preloaded.
		Placement current_placement = placements.get(slot);

		if ( current_placement != null )
		{
			MabLog.msg("SIFPlayHavenInterstitialProvider.Clear( " + slot + " )");
			placements.remove(slot);
			Preload(slot);
		}
		else
		{
			MabLog.msg("SIFPlayHavenInterstitialProvider.Clear( " + slot + " ) = does not have content");
		}
	}

	@SuppressWarnings("unused")
	public void Destroy()
	{
		// Unregisters the three handlers that Initialise added, by the same method names.
		thiz = 0;	

		activity.OnResume.remove(this, "onResume");
		activity.OnPause.remove(this, "onPause");
		activity.OnActivityResult.remove(this, "onActivityResult");
	}	
	
	
	@SuppressWarnings("unused")
	public void Initialise(String token, String secret, String publisher_id, boolean fullscreen)
	{
		MabLog.msg("SIFPlayHavenInterstitialProvider.Initialise");

		try
		{
			// A configuration failure is logged and Initialise carries on, so the event handlers
			// are still registered.
			PlayHaven.configure(activity, token, secret, publisher_id); 
			new OpenRequest().send(activity);
			// Uses the application context rather than the activity.
			new GCMRegistrationRequest().register(MabActivity.getInstance().getApplication().getApplicationContext());
		}
		catch (PlayHavenException e)
		{
			MabLog.msg("PlayHaven configuration failed.");
		}
		is_fullscreen = fullscreen;
		initialising = true;
		// The registration names must match the onResume, onPause and onActivityResult methods
		// below.
		activity.OnResume.add(this, "onResume", true);
		activity.OnPause.add(this, "onPause", true);
		activity.OnActivityResult.add(this, "onActivityResult", true);
	}

	@SuppressWarnings("unused")
	public boolean IsReady(String slot)
	{
		Placement current_placement = placements.get(slot);
		
		// Returns false for a slot that was never preloaded or whose entry was removed after a
		// failure or dismissal.
		return ( current_placement != null ) ? current_placement.isDisplayable() : false;
	}
	
	@SuppressWarnings("unused")
	public void Preload(final String slot)
	{
		// A new Placement is created on each call. Its tag is the slot, which lets contentFailed
		// and contentDismissed remove the right map entry.
		final Placement placement = new Placement(slot);
		placement.setListener(this);
		
		activity.runOnUiThread( new Runnable() 
		{
	        public void run()
	        {		
	    		// The map entry is stored inside the UI runnable. IsReady called before this
	    		// runnable runs still sees the old entry for the slot, or none.
	    		placements.put(slot, placement);
	    		placements.get(slot).preload(activity);		
	        }
	    });
	}
	
	public void SetCloseBtnImg()
	{
		try
		{
			// On failure, close_button keeps its previous value, which is null if no earlier call
			// succeeded.
			close_button = BitmapFactory.decodeResource(activity.getResources(), CloseBtnImgResource);
		
		} 
		catch (Exception e)
		{
			MabLog.msg("SIFPlayHavenInterstitialProvider Unable to load close button image");
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings("unused")
	public boolean Show(final String slot)
	{
		final Placement current_placement = placements.get(slot);
		boolean result = false;
		
		MabLog.msg("SIFPlayHavenInterstitialProvider.Show( " + slot + " )");

		if ( current_placement == null )
		{
			MabLog.msg("SIFPlayHavenInterstitialProvider.Show - current_placement is null");			
		}
		else
		{
			// Checks isLoaded, whereas IsReady checks isDisplayable. A slot that is loaded but not
			// displayable still passes here.
			if ( current_placement.isLoaded() )
			{
				
				result = true;
				
				if ( is_fullscreen )
				{
					// Only the slot tag goes into the intent, not the stored Placement, and the
					// map entry stays in place.
					activity.startActivity(FullScreen.createIntent(activity, slot));
				}
				else
				{
					// Captures this listener so the windowed view reports its dismissal to
					// viewDismissed.
					final PlayHavenListener listener = this;
					
					activity.runOnUiThread( new Runnable() 
					{	
				        public void run()
				        {		
							// Created inside the UI runnable because the dialog view must be built
							// on the UI thread.
							dialog = new Windowed(activity, current_placement, listener);
							dialog.show();
				        }
				    });
				}
			}
		}
		
		return result;
	}
	
	@SuppressWarnings("unused")
	public void TrackIAPPurchaseFailure(final String sku, final String order_id, final String store_id, final double price)
	{
		MabLog.msg("SIFPlayHavenInterstitialProvider.TrackIAPPurchaseFailure(" + sku + ")");
		// Each Track method sends one Purchase with quantity 1, passes store_id as the payload and
		// uses the same fixed store name. The three differ only in the Result value.
		Purchase p = new Purchase();
		p.setSKU(sku);
		p.setQuantity(1);
		p.setResult(Result.Invalid);
		p.setOrderId(order_id);
		p.setPayload(store_id);
		p.setPrice(new Double(price));
		p.setStore("StencilStore");	
		new PurchaseTrackingRequest(p).send(activity);
	}	
	
	@SuppressWarnings("unused")
	public void TrackIAPPurchaseCancelled(final String sku, final String order_id, final String store_id, final double price)
	{
		MabLog.msg("SIFPlayHavenInterstitialProvider.TrackIAPPurchaseCancelled(" + sku + ")");
		Purchase p = new Purchase();
		p.setSKU(sku);
		p.setQuantity(1);
		p.setResult(Result.Cancelled);
		p.setOrderId(order_id);
		p.setPayload(store_id);
		p.setPrice(new Double(price));
		p.setStore("StencilStore");	
		new PurchaseTrackingRequest(p).send(activity);
	}		

	
	@SuppressWarnings("unused")
	public void TrackIAPPurchaseSuccess(final String sku, final String order_id, final String store_id, final double price)
	{
		MabLog.msg("SIFPlayHavenInterstitialProvider.TrackIAPPurchaseSuccess(" + sku + ") OrderID: " + order_id );
		Purchase p = new Purchase();
		p.setSKU(sku);
		p.setQuantity(1);
		p.setResult(Result.Bought);
		p.setOrderId(order_id);
		p.setPayload(store_id);
		p.setPrice(new Double(price));
		p.setStore("StencilStore");	
		new PurchaseTrackingRequest(p).send(activity);
	}
		
	//
	// PLACEMENTLISTENER IMPLEMENTATION
	//
	@Override
	public void contentFailed(Placement arg0, PlayHavenException error)
	{
		MabLog.msg("SIFPlayHavenInterstitialProvider.onFailedToDisplayContent:" + error.getMessage());
		final String message = error.getMessage();
		activity.runOnRenderThread( new Runnable() 
		{
	        public void run()
	        {		
	    		// The native side always receives -1 as the error id, with the exception message
	    		// as the text.
	    		nativePlayHavenFailed(thiz, message, -1);
	        }
	      
	    });        
		
		// Drops the slot, so IsReady returns false until Preload runs again.
		placements.remove(arg0.getPlacementTag());
	}

	@Override
	public void contentLoaded(Placement arg0)
	{
		MabLog.msg("SIFPlayHavenInterstitialProvider.onReceivedContent");
		activity.runOnRenderThread( new Runnable() 
		{
	        public void run()
	        {		
	    		nativePlayHavenContentReceived(thiz);
	        }
	    });
	}

	@Override
	public void contentDismissed(Placement placement, DismissType type, Bundle data)
	{
		MabLog.msg("SIFPlayHavenInterstitialProvider.onDismissedContent");
		
		// The dismissal that follows a purchase is not reported as dismissed, and the purchase is
		// then cleared. The native side receives the IAP request from onMadePurchase instead.
		if ( current_purchase == null )
		{			
			activity.runOnRenderThread( new Runnable() 
			{
		        public void run()
		        {		
		    		nativePlayHavenDismissed(thiz);
		        }
		    });
		}
		current_purchase = null;
		// Example: a SelfClose dismissal with no pending purchase sends the dismissed hook and
		// then the clicked hook. The same dismissal after a purchase sends only the clicked hook.
		if ( type == DismissType.SelfClose )
		{			
			activity.runOnRenderThread( new Runnable() 
			{
		        public void run()
		        {		
		    		nativePlayHavenClicked(thiz);
		        }
		    });
		}
		placements.remove(placement.getPlacementTag());
	}

	//
	// PLAYHAVENLISTENER IMPLEMENTATION
	//	
	public void onReward(final Reward reward)
	{
		// The quantity is narrowed to an int both for the log line and for the native hook.
		MabLog.msg(String.format("SIFPlayHavenInterstitialProvider.onReward Reward: %d %s\n", reward.getQuantity().intValue(), reward.getTag()));
		activity.runOnRenderThread( new Runnable() 
		{
	        public void run()
	        {		
	    		// The reward object is read when the runnable runs on the render thread, not when
	    		// onReward is called.
	    		nativePlayHavenReward(thiz, reward.getTag(), reward.getQuantity().intValue());
	        }
	    });
	}	
	
	public void onMadePurchase(final Purchase purchase)
	{
		// Storing the purchase also suppresses the next dismissed hook in contentDismissed, which
		// clears it, so the render runnable reads the purchase it was posted for.
		current_purchase = purchase;
		
		MabLog.msg("SIFPlayHavenInterstitialProvider.onMadePurchase Purchase: (" + current_purchase.getSKU() + ") " + current_purchase.getTitle());
		activity.runOnRenderThread( new Runnable() 
		{
	        public void run()
	        {		
	    		nativePlayHavenIAPRequest(thiz, purchase.getSKU());
	        }
	    });		
	}

	//
	// ACTIVITY EVENTS
	//
	public void onResume()
	{
		// Skips the first resume after Initialise, because Initialise has already sent an open
		// request. Every resume after a pause sends a new one.
		if ( ! initialising )
		{
			MabLog.msg("SIFPlayHavenInterstitialProvider.OnResume - app resume");

			new OpenRequest().send(activity);
		}
	}
	
	public void onPause()
	{
		MabLog.msg("SIFPlayHavenInterstitialProvider.OnPause");
		initialising = false;
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		MabLog.msg("SIFPlayHavenInterstitialProvider onActivityResult requestCode:" + requestCode);
		// A cancelled activity may give no intent.
		if ( data == null ) return;

		// The dismissal type is read only for logging, and no hook is sent from here.
		DismissType dismissType = (DismissType)data.getSerializableExtra("dismissType");
		MabLog.msg("User dismissed the ads with by " + dismissType);
	}	

	@Override
	public void viewDismissed(PlayHavenView view, DismissType type, Bundle data) 
	{
		// A null bundle sends nothing to native, not even the dismissed hook.
		if ( data != null )
		{
			if ( type == DismissType.Purchase )
			{
				// Each purchase is passed to onMadePurchase in turn. With several purchases,
				// current_purchase ends up holding the last one.
				for ( Purchase purchase : data.<Purchase>getParcelableArrayList("data.purchase") )
				{
					onMadePurchase(purchase);
				}
			}
			else if ( type == DismissType.Reward )
			{ 
				// Example: a bundle holding two rewards sends two reward hooks and no dismissed
				// hook.
				for ( Reward reward : data.<Reward>getParcelableArrayList("data.reward") )
				{
					onReward(reward);
				}	
			}
			else
			{
                activity.runOnRenderThread( new Runnable()
                {
					public void run()
					{
                        nativePlayHavenDismissed(thiz);
					}
				});
			}
		}
	}

	@Override
	public void viewFailed(PlayHavenView view, PlayHavenException error) 
	{			
	}		
}
