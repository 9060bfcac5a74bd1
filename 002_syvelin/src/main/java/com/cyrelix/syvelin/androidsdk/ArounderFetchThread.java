/*
 * Background job that refreshes the nearby-place ad list kept in the shared AdSession. It reads
 * the last update time and stops early when no location is known or the list is under five minutes
 * old. Otherwise it posts the location, parses the JSON inventory into AdHeaders and starts their
 * image downloads. Once the request completes, it replaces the session list, stamps the time and
 * persists. Every exit except a failed request ends with ArounderCache.startRefresh, and each
 * AdSession.getInstance is paired with AdSession.release in a finally block.
 */
package com.cyrelix.syvelin.androidsdk;

import com.jm.co.shallwead.sdk.Manager_Cache;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

import com.cyrelix.syvelin.types.ContentType;
import com.cyrelix.syvelin.model.AdHeader;
import com.cyrelix.syvelin.model.LocationInfo;
import com.cyrelix.syvelin.log.Logger;
import com.cyrelix.syvelin.util.AdHeaderCollection;
import com.cyrelix.syvelin.util.RequestParams;
import com.cyrelix.syvelin.util.TimeUtil;

final class ArounderFetchThread extends Thread
{

	@Override
	public final void run()
	{
		// Stays 0 if the session read fails, which makes the freshness check below fall through to
		// a new request.
		long lastUpdateTime = 0L; 
		try
		{
			AdSession session = AdSession.getInstance();
			lastUpdateTime = session.mArounders.mLastUpdateTime;
		}
		catch(Exception e)
		{
			Logger.error(e);
	
		}
		finally
		{
			AdSession.release();
		}
		
		// Passing false skips the permission check, so the stored location is used even when
		// location is not permitted.
		LocationInfo currentLocation = LocationHelper.getLocation(false);
		Logger.debug("know "+currentLocation.mKnowLocation);
		if(currentLocation.mKnowLocation == false)
		{
			ArounderCache.startRefresh();
			return;
		}
		
		AdHeaderCollection attachedAds = new AdHeaderCollection(AdHeader.class);
		
		// Example: with now 1,000,000 and a last update of 800,000, 700,000 < 800,000 holds, so
		// the cached list is kept. A last update later than now fails the second test, and a new
		// request is made.
		long now = TimeUtil.now();
		Logger.debug("now "+now+", "+lastUpdateTime+" "+(now-300000L < lastUpdateTime)+", "+(lastUpdateTime <= now));
		// skip the request if the last update is less than five minutes old
		if(now-300000L < lastUpdateTime && lastUpdateTime <= now)
		{
			ArounderCache.startRefresh();
			return;
		}
		
		HttpURLConnection connection = null;
		OutputStream outputStream = null;
		InputStream inputStream = null;
		try
		{
			RequestParams params = new RequestParams();
			// A system property can replace the default endpoint. The connection is set up for a
			// POST whose form body is written through outputStream.
			URL url = new URL(System.getProperty("arounders.url", "http://www.arounders.co.kr/ad/adRequest.skp"));
			connection = (HttpURLConnection)url.openConnection();
			connection.setRequestMethod("POST");
			connection.setConnectTimeout(10000);
			connection.setUseCaches(false);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setDefaultUseCaches(false);
			outputStream = connection.getOutputStream();

			Logger.debug("known location "+String.format("%.6f",currentLocation.mLatitude)+", "+String.format("%.6f",currentLocation.mLongtitude));
			
			// Latitude and longitude are sent as six-decimal strings; the remaining parameters are
			// fixed values.
			params.add("m", "38");
			params.add("k", "YOUR_API_KEY");
			params.add("mt", String.format("%.6f",currentLocation.mLatitude));
			params.add("mn", String.format("%.6f",currentLocation.mLongtitude));
			params.add("r", "2000");
			params.add("n", "5");
			params.add("iv", "1");
			
			StringBuilder newParams = new StringBuilder();
			// Joins the pairs as name=value separated by '&', URL-encoding each value in UTF-8
			// while names go as they are.
			for(int i=0;i<params.size();++i)
			{
				if(i > 0)
					newParams.append('&');
				newParams.append(params.name(i)+"="+URLEncoder.encode((String)params.value(i),"UTF-8"));
			}
			
			outputStream.write(newParams.toString().getBytes("UTF-8"));
			
			StringBuffer responseContent = new StringBuffer();
			connection.connect();

			inputStream = connection.getInputStream();
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream,"UTF-8");
			BufferedReader reader = new BufferedReader(inputStreamReader);
			String temp = null;					
			// Reads the whole reply line by line and puts back the newline that readLine strips;
			// the result is trimmed next.
			do 
			{
				temp = reader.readLine();
				if (temp != null)
					responseContent.append(temp+"\n");
			}
			while(temp != null);
			
			String response = responseContent.toString().trim();
			
		    Logger.debug(response);
		    
		    // A reply starting with "error" is not parsed and leaves attachedAds empty. The stored
		    // list is then still cleared and the time stamped below.
		    if(response.startsWith("error") == false)
		    {
				JSONObject jsonObject = new JSONObject(response);
				// A non-positive No skips the Inventories array. Each entry is parsed in its own
				// try, so a missing key drops only that ad.
				if (jsonObject.getInt("No") > 0)
				{
					JSONArray jsonArray = jsonObject.getJSONArray("Inventories");
					for (int i = 0; i < jsonArray.length(); ++i)
					{
						JSONObject adObject = jsonArray.getJSONObject(i);
						try
						{
							AdHeader adHeader = new AdHeader();
							adHeader.mAdKey = "YOUR_AD_KEY";
							adHeader.mLinkURL = adObject.getString("Url");
							adHeader.mContentType = ContentType.LinkURL;
							adHeader.mTitle = adObject.getString("Promotion");
							adHeader.setImageUrls(adObject.getString("Icon"), adObject.getString("Banner"));
							adHeader.mGeoRadius = adObject.getInt("Distance");
							
							attachedAds.add(adHeader);
							
							// Non-empty icon and banner URLs are handed to the cache downloader so
							// the images are fetched ahead of display.
							if(adHeader.getIconUrl().length() > 0)
									Manager_Cache.download_FromWeb(adHeader.getIconUrl());
							if(adHeader.getBannerUrl().length() > 0)
								Manager_Cache.download_FromWeb(adHeader.getBannerUrl());
						} 
						catch (Exception e)
						{
							Logger.error(e);
						}
					}
				}
		    }
		}
		catch(Exception e)
		{
			Logger.error(e);
			// A failed request or reply keeps the cached inventory and its update time.
			return;
		}
		finally
		{
			// Each close is guarded separately, so a failure on one does not stop the other or the
			// disconnect.
			if (outputStream != null)
			{
				try
				{
					outputStream.close();
				}
				catch(Throwable e)
				{
					Logger.error(e);
				}
			}
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch(Throwable e)
				{
					Logger.error(e);
				}
			}
			if (connection != null)
				connection.disconnect();
		}
		
		try
		{
			AdSession session = AdSession.getInstance();
			// Clearing before refilling makes the new inventory replace the old one rather than
			// add to it.
			session.mArounders.mArounders.clear();
			for(int i=0;i<attachedAds.size();++i)
			{
				AdHeader adHeader = attachedAds.get(i);
				session.mArounders.mArounders.add(adHeader);
			}
			session.mArounders.mLastUpdateTime = TimeUtil.now();
			
			Logger.info("lastupdatetime "+TimeUtil.now()+", inventory size: "+session.mArounders.mArounders.size());
			
			AdSession.persist();
		}
		catch(Exception e)
		{
			Logger.error(e);
		}
		finally
		{
			AdSession.release();
			// Runs whether or not storing succeeded, so a cache refresh follows every completed
			// request.
			ArounderCache.startRefresh();
		}
	}
	
	
}
