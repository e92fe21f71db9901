/*
 * Downloads a URL's whole body into memory on a background task and reports the result to native
 * code on the render thread, passing the thiz handle. Download posts to the UI thread to create
 * and start a new DownloadTask. doInBackground streams the response into a byte buffer, and
 * onPostExecute forwards the outcome. A success sends OnConnectionSuccess followed by
 * OnDownloadComplete with the bytes, and a failure sends OnDownloadError.
 */
package com.galvarex;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class MabWebDownloader
{
	/**
	 * Each callback reads this when it runs on the render thread, so callbacks that run after
	 * Destroy receive 0.
	 */
	long thiz = 0;
	
	final native void OnConnectionSuccess(long thiz);
	final native void OnDownloadError(long thiz);
	final native void OnDownloadComplete(long thiz, byte[] bytes);

	class DownloadTask extends AsyncTask<URL, Void, Boolean>
	{
		final MabWebDownloader downloader;
		
		public DownloadTask(MabWebDownloader downloader)
		{
			super();
			
			this.downloader = downloader;
			// Each task owns its own buffer, so concurrent downloads do not mix their bytes.
			output = new ByteArrayOutputStream();
		}
		
		ByteArrayOutputStream output = null;

		@Override
		protected Boolean doInBackground(URL... params) 
		{
			URL url = params[ 0 ];
			
			HttpURLConnection urlConnection = null;
			
			// Any exception while connecting or reading turns this false, and bytes already
			// buffered are then not reported.
			boolean success = true;

		    try 
		    {
		        urlConnection = (HttpURLConnection) url.openConnection();
		        
				try
				{
					// Plain HTTP connections fail this cast and are used as they are.
					HttpsURLConnection httpsConnection = (HttpsURLConnection) urlConnection;
					
					if( httpsConnection != null )
					{
						// Secure connections use the activity's HTTPS context.
						SSLSocketFactory sslSocketFactory = MabActivity.getInstance().getHTTPSContext().getSocketFactory();
						httpsConnection.setSSLSocketFactory( sslSocketFactory );		
					}
				}
				catch (ClassCastException ex)
				{
				}
		        
		        MabLog.msg( "Downloading: " + url.toString() );

	            //now fetch it.
	            InputStream input = new BufferedInputStream( urlConnection.getInputStream() );
	            
	            // Copies in 1 KB chunks until read returns -1 at the end of the stream.
	            byte[] byteBuffer = new byte[1024];
	            
	            try
	            {
					int bytesRead = 0;
					while( ( bytesRead = input.read( byteBuffer ) ) != -1 ) 
					{
					    output.write( byteBuffer, 0, bytesRead );
					}
	            }
	            finally
	            {
	            	input.close();
	            }
		        
		    } 
		    catch ( final Exception e ) 
		    {
		    	success = false;
		    }
		    finally
		    {
		    	if( urlConnection != null )
		    	{
		    		urlConnection.disconnect();
		    	}
		    }
		    
		    return success;
		}
		
		@Override
		protected void onPostExecute(final Boolean success)
		{
			// Without an activity instance, no callback is sent.
			if( MabActivity.getInstance() != null )
			{			
				MabActivity.getInstance().runOnRenderThread( new Runnable() 
				{
		            public void run() 
		            {
		        		if( success && output != null )
						{
							downloader.OnConnectionSuccess(downloader.thiz);					
							downloader.OnDownloadComplete(downloader.thiz, output.toByteArray());
						}
						else
						{
							downloader.OnDownloadError(downloader.thiz);
						}
		            }   
		        });
			}
		}	
	}

	MabWebDownloader(long context)
	{
		thiz = context;
	}
	
	void Destroy()
	{
		thiz = 0;
	}
	
	void Download( final String url_string )
	{
		// A malformed URL is dropped here, and no native callback follows.
		MabActivity.getInstance().runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				try 
				{
					DownloadTask download_task = new DownloadTask( MabWebDownloader.this );
					download_task.execute( new URL( url_string ) );
				}
				catch( MalformedURLException e )
				{					
				}
			}
				   
        });
	}
}
