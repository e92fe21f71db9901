/*
 * Collects the parts of a Facebook Open Graph story and turns them into a share dialog. The
 * setters write straight into og_object or add to lists that start as null. build() attaches the
 * object to og_action, applies tags and image URLs only when their lists exist, and hands the
 * action to an OpenGraphActionDialogBuilder on MabActivity's current instance.
 */
package com.galvarex;

import android.graphics.Bitmap;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.model.OpenGraphAction;
import com.facebook.model.OpenGraphObject;
import com.facebook.widget.FacebookDialog;

import java.util.ArrayList;
import java.util.List;

public class SIFFacebookOGStory
{
	private String action = "";
	private String object = "";
	
	private List<GraphUser> friends = null;
	private List<Bitmap> images = null;
	private List<String> image_urls = null;
	
	private OpenGraphObject og_object = null;
	private OpenGraphAction og_action = null; 
	
	/**
	 * object_property is stored in object. It names the action property that holds og_object and is
	 * also the dialog's preview property. action is the action type.
	 */
	public SIFFacebookOGStory(String action, String object_property, String object_type)
	{
		this.action = action;
		this.object = object_property;
		this.og_object = OpenGraphObject.Factory.createForPost(object_type);
		this.og_action = OpenGraphAction.Factory.createForPost(action);
	}
	
	public FacebookDialog build()
	{
		MabLog.msg("Creating Facebook OG Story - " + action + " -> " + object);
		this.og_action.setProperty(this.object, this.og_object);
		if(this.friends != null)
		{
			this.og_action.setTags(this.friends);
		}
		
		if(this.image_urls != null)
		{
			this.og_object.setImageUrls(this.image_urls);
		}
		
		FacebookDialog.OpenGraphActionDialogBuilder builder = new FacebookDialog.OpenGraphActionDialogBuilder(MabActivity.getInstance(), this.og_action, this.action, this.object);
		
		if(this.images != null)
		{
			// Bitmaps from setImage go to the action as attachments, while URLs from setImageUrl
			// go to the object itself.
			builder.setImageAttachmentsForAction(this.images, true);
		}
		
		return builder.build();
	}
	
	public void setDescription(String description)
	{
		this.og_object.setDescription(description);
	}
	
	public void setImage(Bitmap image)
	{
		if(this.images == null)
		{
			this.images = new ArrayList<Bitmap>();
		}
		this.images.add(image);
	}
	
	public void setImageUrl(String url)
	{
		if(this.image_urls == null)
		{
			this.image_urls = new ArrayList<String>();
		}
		this.image_urls.add(url);
	}
	
	public void setProperty(String key, String value)
	{
		// Stored in the object's raw data under key, alongside the title, url and description set
		// by the other setters.
		this.og_object.getData().setProperty(key, value);
	}
	
	public void setTitle(String title)
	{
		this.og_object.setTitle(title);
	}
	
	public void setUrl(String url)
	{
		this.og_object.setUrl(url);
	}
	
	public void tagFriend(String friend_id)
	{
		if(this.friends == null)
		{
			this.friends = new ArrayList<GraphUser>();
		}
		
		GraphUser graph_user = GraphObject.Factory.create(GraphUser.class);
		// The id is wrapped in braces, so "1234" is stored as "{1234}".
		graph_user.setId("{" + friend_id + "}");
		this.friends.add(graph_user);
	}
}
