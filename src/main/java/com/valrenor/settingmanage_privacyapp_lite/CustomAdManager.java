/*
 * Fetches a set of banner images and one click-through target from a web service keyed by the
 * app's package name, then cycles the images in an ImageView on a countdown timer.
 * getAdImageandLink must run first: it does blocking network I/O and fills the drawable list and
 * the target link that displayAds and rotateAds read. displayAds attaches a click handler that
 * opens the target in a viewing activity, then starts rotation. stopAds cancels the timer and
 * clears rotationTimer. adBreak waits one minute on a background thread before starting rotation
 * again.
 */
package com.valrenor.settingmanage_privacyapp_lite;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

/**
 * @category Custom Ad Manager
 * This Class Handles all the custom ads related settings
 * 1. Rotating Ads
 *
 */

public class CustomAdManager {

	/**
	 * The request appends the package name as the source value.
	 */
	private static final String ADDRESS_URL = "http://ads.example/webservice_androidads.php?source=";
	private static final int SLEEP_INTERVAL = 1000*60;
	/**
	 * Each image gets one ten-second tick, and the timer's total length is this value times the
	 * image count.
	 */
	private static final int ADS_INTERVAL = 1000*10;
	private static final String TAG = "Custom_Ads";
	
	private ArrayList<Drawable> arrDrawable;

	private String imageLink;
	private String targetLink;
	private String[] imageURLs;
	
	/**
	 * Becomes true on the first timer tick; nothing in this class sets it back.
	 */
	public boolean isAdDisplayed = false;
	private Context context;
	
	public CountDownTimer rotationTimer;

	/**
	 * Leaves context null, so fetching, click handling and animation loading need the Context
	 * constructor.
	 */
	public CustomAdManager()
	{
		// Empty Constructor
	}
	public CustomAdManager(Context context) {		
		this.context = context;
	}
	public void getAdImageandLink()
	{
		// The list is recreated before the try, so after a failure it holds only the images added
		// before the exception, and with none rotateAds does nothing.
		arrDrawable = new ArrayList<Drawable>();
		try {
		    HttpClient httpClient = new DefaultHttpClient();
		    HttpContext localContext = new BasicHttpContext();
		    HttpGet httpGet = new HttpGet(ADDRESS_URL+context.getPackageName());
		    HttpResponse response = httpClient.execute(httpGet,
		    localContext);
		    InputStream is = response.getEntity().getContent();
		    String strResult= convertStreamToString(is);
		    System.out.println("Result = "+strResult);
		    JSONObject jsonObj =  new JSONObject(strResult);
		   	String temp = jsonObj.getJSONArray("posts").toString();
		   	// Stripping the array brackets lets a single post be parsed as one object, e.g.
		   	// [{"imagelink":"a","targetlink":"b"}] becomes {"imagelink":"a","targetlink":"b"}.
		   	temp = temp.replace("[", "");
		   	temp= temp.replace("]", "");
		   	
		   	System.out.println("final "+temp);
		   	
		   	JSONObject imgLinkJSON = new JSONObject(temp);
		   	imageLink = imgLinkJSON.getString("imagelink");
		   	Log.d(TAG,"Image Link :: "+imgLinkJSON.getString("imagelink"));
		   	
		   	JSONObject targetLinkJSON = new JSONObject(temp);
		   	targetLink = targetLinkJSON.getString("targetlink");
		   	Log.d(TAG,"Target Link :: "+targetLinkJSON.getString("targetlink"));
		   	
		   	// imagelink holds several image addresses joined by '#', e.g. "x#y" yields two entries
		   	// fetched in order.
		   	imageURLs = imageLink.split("#");
		   
		   	for(int i=0;i<imageURLs.length;i++)
		   	{
		   		Log.d(TAG,"Image URL "+i+" : "+ imageURLs[i]);
		   		arrDrawable.add(fetchImageFromURL(imageURLs[i]));		   		
		   	}
		    
		} catch (Exception e) 
		{
			e.printStackTrace();
			Log.d(TAG,"Ads not fetched: "+e);
		}
	}
	/**
	 * @param image
	 * @return ImageView
	 * This function returns the Image View when it is displayed as an Add
	 * Target Link and Functionality of Ads Working is defined here
	 */
	public ImageView displayAds(final ImageView image)
	{
		image.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// targetLink is read when the click happens, so a later fetch changes where the
				// click leads.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetLink));
				context.startActivity(intent);
				
			}
		});
		rotateAds(image);
		return image;
	}
	
	/**
	 * @param image
	 * This function is used to rotate the Images at INTERVALS
	 */
	private void rotateAds(final ImageView image)
	{
		// With no images, no timer is created and rotationTimer is left as it was.
		if(arrDrawable.size() > 0)
		{
			// animation to be displayed on each image
			final Animation animation = AnimationUtils.loadAnimation(context,R.anim.translate);
			// For three images this is a 30000 ms timer ticking every 10000 ms, so each image gets
			// about one tick before onFinish hides the view.
			rotationTimer = new CountDownTimer((arrDrawable.size() * ADS_INTERVAL), ADS_INTERVAL) 
			{
				@Override
				public void onFinish() 
				{
					image.setVisibility(View.GONE);
				}
				@Override
				public void onTick(long millisUntilFinished)
				{
					// Only one image to show
					if(arrDrawable.size() == 1)
					{
						image.setImageDrawable(arrDrawable.get(0));
					}
					else
					{
						// Rounded up, so the last tick, under ten seconds before the end, shows image 0.
						int temp = (int)((millisUntilFinished + ADS_INTERVAL - 1) / ADS_INTERVAL);
						Log.d(TAG,millisUntilFinished+" time "+temp);
						image.setBackgroundDrawable(arrDrawable.get(temp-1));
					}
					image.setVisibility(View.VISIBLE);
					// The animation restarts on every tick, even when a single image is shown
					// again.
					image.startAnimation(animation);
					isAdDisplayed = true;
					System.out.println("its true");
				}
			}.start();
		}
	}
	/**
	 * @param image
	 * Function to get AdBreak for User after some interval
	 * THe main idea behind this is to not irritate user about ADS
	 */
	private void adBreak(final ImageView image)
	{
		// The one-minute sleep runs on its own thread so the caller is not held up; afterwards an
		// existing timer restarts from its full length, otherwise rotateAds builds a new one.
		new Thread()
		{
			@Override 
			public void run() 
			{
	            try 
	            {
	            	// Sleep for some interval and then rotate ads again
					sleep(SLEEP_INTERVAL);
	           } catch (InterruptedException e) 
	            {
					e.printStackTrace();
	            }         		
	            if(rotationTimer != null)
	            	rotationTimer.start();
	            else
	            	rotateAds(image);
			}
		}.start();
	}
	
	public void stopAds()
	{
		// Stop the Ads Carousel
		if(rotationTimer != null)
		{
			rotationTimer.cancel();
			// Nulling the timer means a later adBreak builds a fresh timer through rotateAds.
			rotationTimer = null;
			Log.d(TAG,"Ads Stopped");
		}
	}
	
	/**
	 * Reads the whole stream as UTF-8 in 1024-char chunks; a null stream yields an empty string.
	 */
	private String convertStreamToString(InputStream is) throws IOException
	{
		if (is != null) 
		{
			Writer writer = new StringWriter();
			char[] buffer = new char[1024];
			try {
				Reader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"));
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			} finally {
				// The stream is closed in finally even when reading throws.
				is.close();
			}
			return writer.toString();
		} else {
			return "";
		}
	}

	/**
	 * Returns null when fetching or decoding throws an IO error, so arrDrawable can hold null
	 * entries.
	 */
	private Drawable fetchImageFromURL(String url)
	{
		Object content;
		Drawable d = null;
		try
		{
			content = fetch(url);
			d = Drawable.createFromStream((InputStream) content, "src");
			((InputStream) content).close();
		} catch (MalformedURLException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return d;
	}

	private Object fetch(String address) throws MalformedURLException, IOException
	{
		URL url = new URL(address);
		// getContent returns whatever object the URL's content handler gives, and
		// fetchImageFromURL casts it to InputStream.
		return url.getContent();
	}

}
