/*
 * Keeps the ad headers and four next-polling timestamps inside the shared AdSession, and offers
 * static helpers that read and update them. The helpers that touch the session call
 * AdSession.getInstance and then AdSession.release in a finally block, so the reference count
 * stays balanced even when a step throws. getShowableAds does the main selection. It filters
 * headers by show type, end time, cache presence through isAdCached and, when the device location
 * is known, geo target. pickWeightedAd then draws one of those by daily budget.
 * loadHtmlBannerBytes reads a cached HTML banner for display and removes the entry if it cannot be
 * read or decoded.
 */
package com.cyrelix.syvelin.androidsdk;

import com.jm.co.shallwead.sdk.Manager_Cache;
import com.cyrelix.syvelin.codec.ByteCodec;
import com.cyrelix.syvelin.config.ServerConfig;
import com.cyrelix.syvelin.persist.BaseModule;
import com.cyrelix.syvelin.io.LocalFile;
import com.cyrelix.syvelin.log.Logger;
import com.cyrelix.syvelin.model.AdHeader;
import com.cyrelix.syvelin.model.LocationInfo;
import com.cyrelix.syvelin.system.NetworkUtil;
import com.cyrelix.syvelin.types.AdShowType;
import com.cyrelix.syvelin.types.ContentType;
import com.cyrelix.syvelin.util.AdHeaderCollection;
import com.cyrelix.syvelin.util.TimeUtil;

/**
 * The instance fields are reached only through the session's mShalWeAd object. They are changed in
 * memory and written out when the last session holder releases.
 */
final class AdRepository extends BaseModule {
	/**
	 * The four timestamps are read and set only through getShowableTime, setShowableTime,
	 * getDownloadableTime and setDownloadableTime, keyed by AdShowType.
	 */
	public long mNextPollingTime_Showable_Banner = 0;
	public long mNextPollingTime_Showable_Full = 0;
	
	public long mNextPollingTime_Downloadable_Banner = 0;
	public long mNextPollingTime_Downloadable_Full = 0;
	
	public String mDownloadedCountry = "";
	public LocationInfo mDownloadedLocation = new LocationInfo(); 
	/**
	 * The header list scanned by findAdHeader, getKnownAdHeaders and the online branch of
	 * getShowableAds.
	 */
	public AdHeaderCollection mAdHeaders =
			new AdHeaderCollection(AdHeader.class);

	/**
	 * Returns the first header whose key equals adKey exactly, or null when none matches. A null
	 * adKey makes compareTo throw, which is caught, so the result is also null.
	 */
	static AdHeader findAdHeader(String adKey) {
	   AdHeader result = null;
	   try {
		   AdSession session = AdSession.getInstance();
		   for (AdHeader adHeader : session.mShalWeAd.mAdHeaders) {
			   if (adHeader.mAdKey.compareTo(adKey) != 0) continue;
			   
			   result = adHeader;
			   break;
		   }
	   }
	   catch (Exception e) {
		   Logger.error(e);
		   result = null;
	   }
	   finally {
		   // getInstance sits inside the try, so release runs even if acquiring the session failed
		   // after its count was raised.
		   AdSession.release();
	   }
	   return result;
	}   
	
	/**
	 * Only Full image ads and HTML banners can count as cached; any other show or content type
	 * gives false. A Full ad checks one cache entry under kind 10.
	 */
	static boolean isAdCached(AdHeader adHeader) {
      boolean result = false;

      try {
         if (adHeader.mShowType == AdShowType.Full) {
            if (adHeader.mContentType == ContentType.Image) { // Full
               result = Manager_Cache.isFileExist(10, adHeader.mAdKey);
            }
         } else if (adHeader.mShowType == AdShowType.HTMLBanner) { // Banner
            // An HTML banner needs its page under kind 5 plus every image key under kind 6. With
            // an empty image list, the page alone is enough.
            boolean found = Manager_Cache.isFileExist(5, adHeader.mAdKey);

            if (found) {
               for (String key : adHeader.mAdHTMLBannerImageIDXs) {
                  found = Manager_Cache.isFileExist(6, key);
                  if (!found) break;
               }
            }

            if (found) result = true;
         }
      } catch (Throwable e) {
         Logger.error(e);
         result = false;
      }

      return (result);
   }
	
	/**
	 * Collects the headers of the given show type into a new collection. If anything throws, the
	 * list is cleared, so callers get all matches or none.
	 */
	static AdHeaderCollection getKnownAdHeaders(AdShowType showType) {
	   AdHeaderCollection result = new AdHeaderCollection(AdHeader.class);
	   try {
		   AdSession session = AdSession.getInstance();
		   
		    for (AdHeader adHeader : session.mShalWeAd.mAdHeaders) {
		    	Logger.debug("getKnownAdHeaderList " + showType + " " + adHeader.mShowType);
		    	if (adHeader.mShowType != showType) continue;
		    	result.add(adHeader);
		    }
		    
	   }
	   catch (Exception e) {
		   Logger.error(e);
		   result.clear();
	   }
	   finally {
		   AdSession.release();
	   }
	   return result;
	}
	
	/**
	 * Returns -1 for show types other than HTMLBanner and Full, or when reading the session fails.
	 * The value is read before the finally block releases the session.
	 */
	static long getDownloadableTime(AdShowType showType) {
	   if (showType == AdShowType.HTMLBanner) { 
	         try {
	            return (AdSession.getInstance().mShalWeAd.mNextPollingTime_Downloadable_Banner);
	         } catch (Throwable exception) {
	            Logger.error(exception);
	            return (-1);
	         } finally {
	            AdSession.release();
	         }
	   } else if(showType == AdShowType.Full) {
		       try{
		            AdSession session = AdSession.getInstance();
		            Logger.info(" getDownloadableTime " + showType + ": " + session.mShalWeAd.mNextPollingTime_Downloadable_Full);
		            return(session.mShalWeAd.mNextPollingTime_Downloadable_Full);
		       } catch (Throwable exception) {
		            Logger.error(exception);
		            return(-1);
		       } finally {
		            AdSession.release();
		       }
	   } 
	   
	   return -1;		
	}
	
	/**
	 * persist is a no-op, so the new value reaches disk only when this release brings the count to
	 * zero. If a caller higher up still holds the session, the write waits for that caller's
	 * release.
	 */
	static void setDownloadableTime(AdShowType showType, long value) {
	  if (showType == AdShowType.HTMLBanner) {
         try {
            AdSession session = AdSession.getInstance();
            session.mShalWeAd.mNextPollingTime_Downloadable_Banner = value;
            AdSession.persist();
         } catch (Throwable exception) {
            Logger.error(exception);
         } finally {
            AdSession.release();
         }
    } 
	  else if (showType == AdShowType.Full) {
          try {
               AdSession session = AdSession.getInstance();
               session.mShalWeAd.mNextPollingTime_Downloadable_Full = value;
               AdSession.persist();
          } catch (Throwable exception) {
               Logger.error(exception);
          } finally {
               AdSession.release();
          }
    } 
	}
	
	/**
	 * Same shape as getDownloadableTime: -1 for other show types or on error.
	 */
	static long getShowableTime(AdShowType showType) {
	   if (showType == AdShowType.HTMLBanner) { 
	         try {
	            return (AdSession.getInstance().mShalWeAd.mNextPollingTime_Showable_Banner);
	         } catch (Throwable exception) {
	            Logger.error(exception);
	            return (-1);
	         } finally {
	            AdSession.release();
	         }
	   } else if(showType == AdShowType.Full) {
	       try{
	            AdSession session = AdSession.getInstance();
	            Logger.info(" getShowableTime " + showType + ": " + session.mShalWeAd.mNextPollingTime_Showable_Full);
	        	return(session.mShalWeAd.mNextPollingTime_Showable_Full);
	       } catch (Throwable exception) {
	            Logger.error(exception);
	            return(-1);	     
	       } finally {
	            AdSession.release();
	       }
	   } 
	   
	   return -1;		
	}
	
	static void setShowableTime(AdShowType showType, long value) {
	  if (showType == AdShowType.HTMLBanner) {
         try {
            AdSession session = AdSession.getInstance();
            session.mShalWeAd.mNextPollingTime_Showable_Banner = value;
            AdSession.persist();
         } catch (Throwable exception) {
            Logger.error(exception);
         } finally {
            AdSession.release();
         }
    } 
	  else if (showType == AdShowType.Full) {
          try {
               AdSession session = AdSession.getInstance();
               session.mShalWeAd.mNextPollingTime_Showable_Full = value;
               Logger.info(" setShowableTime " + showType + ": " + session.mShalWeAd.mNextPollingTime_Showable_Full);
               AdSession.persist();
          } catch (Throwable exception) {
               Logger.error(exception);
          } finally {
               AdSession.release();
          }
    } 
	}
	
	/**
	 * Reads the kind 5 cache file for the key and decodes it with ByteCodec. On any failure the
	 * entry is deleted, so isAdCached reports the banner as not cached afterwards. The error is
	 * rethrown as IllegalStateException carrying the key.
	 */
	static byte[] loadHtmlBannerBytes(String key) {
	   LocalFile fileStream = null;
		try {
			fileStream = new LocalFile(Manager_Cache.getFilePath_Cache(5, key),"r");
			byte[] result = ByteCodec.decode(fileStream.readBytes());
			return result;
		}
		catch (Throwable e) {
			// a broken cache entry is removed before failing
			Manager_Cache.deleteCache(5, key);
			throw new IllegalStateException( 
					"HTML Banner Buf 가져오기 실패 Message:" + e.getMessage() +
					", Key:" + key);
		}
		finally {
			if (fileStream != null) {
				fileStream.close();
			}
		}
	}	
	
	/**
	 * All three branches drop headers that are not showable, are of another show type, have passed
	 * mAd_EndTime (now equal to the end time counts as expired) or are not cached. They differ
	 * only in how geo targets are treated.
	 */
	static AdHeaderCollection getShowableAds(AdShowType showType) {
	   long now = TimeUtil.now();
		 
	   AdHeaderCollection result = new AdHeaderCollection();
	   
	   // With no network, geo targets are not checked, so geo-targeted ads can be returned.
	   if(!NetworkUtil.isNetworkAvailable())
	   {
		   for( AdHeader adHeader : getKnownAdHeaders(showType)) {
			     
			     if (!adHeader.mShowable) continue;
	      		 if (adHeader.mShowType != showType) continue;
	      		 if (now >= adHeader.mAd_EndTime) continue;
	      		 if (!AdRepository.isAdCached(adHeader)) continue;
	      		
	      		 result.add(adHeader);
			   }
	   }	   
	   else
	   {
	      	try {
				AdSession session = AdSession.getInstance();
		       
				// With the location unknown, every geo-targeted ad is excluded.
				if (!session.mDevice_Local.mLastKnownLocation.mKnowLocation) {
						for (AdHeader adHeader : session.mShalWeAd.mAdHeaders) {
						    if (!adHeader.mShowable) continue;
				      		if (adHeader.mShowType != showType) continue;
				      		if (now >= adHeader.mAd_EndTime) continue;
				      		if (!AdRepository.isAdCached(adHeader)) continue;
				      		if (adHeader.hasGeoTarget()) continue;
				      		
				      		result.add(adHeader);
						}
				}
				else 
				{
					for (AdHeader adHeader : session.mShalWeAd.mAdHeaders) {
					    if (!adHeader.mShowable) continue;
			      		if (adHeader.mShowType != showType) continue;
			      		if (now >= adHeader.mAd_EndTime) continue;
			      		if (!AdRepository.isAdCached(adHeader)) continue;
			      		
			      		// Ads without a geo target pass regardless of location.
			      		if (!adHeader.hasGeoTarget()) {
			      		   result.add(adHeader);
			      		   continue;
			      		}	      			
			      		
						double latPerKm;
						double lngPerKm;

						// both scale factors depend on the target's latitude
						latPerKm = ServerConfig.interpolateX(adHeader.mGeoLatitude);
						lngPerKm = ServerConfig.interpolateY(adHeader.mGeoLatitude);

						// the device must lie inside the target's bounding box
						double lowerY = adHeader.mGeoLatitude - (adHeader.mGeoRadius * latPerKm);
						// Every bound is strict, so a device exactly on an edge is rejected. For
						// example, a target at latitude 37.5 with radius 2 and a latitude factor
						// of 0.01 accepts latitudes strictly between 37.48 and 37.52. Longitude
						// uses the second factor the same way.
						if (!(lowerY < session.mDevice_Local.mLastKnownLocation.mLatitude))
							continue;

						double upperY = adHeader.mGeoLatitude + (adHeader.mGeoRadius * latPerKm);
						if (!(session.mDevice_Local.mLastKnownLocation.mLatitude < upperY))
							continue;

						double leftX = adHeader.mGeoLongtitude - (adHeader.mGeoRadius * lngPerKm);

						if (!(leftX < session.mDevice_Local.mLastKnownLocation.mLongtitude))
							continue;

						double rightX = adHeader.mGeoLongtitude + (adHeader.mGeoRadius * lngPerKm);
						if (!(session.mDevice_Local.mLastKnownLocation.mLongtitude < rightX))
							continue;
			      						  
			      		result.add(adHeader);
					}
				}
		                
			} catch (Throwable exception) {
				Logger.error(exception);
			} finally {
				AdSession.release();
			}
	   }
	   
	   // Runs after every branch, including when the result is empty or an exception was logged.
	   ShowableFetcher.requestShowable(showType);
	   
	   return result;	
    } 
	
	/**
	 * A single entry is returned directly. Otherwise a point in [0, total budget) is drawn and
	 * budgets are subtracted in list order until it reaches zero or below.
	 */
	static AdHeader pickWeightedAd(AdHeaderCollection showableAds) {
	   AdHeader result = null;
	   
	   if (showableAds.size() == 1) {
	      result = showableAds.get(0);
	   } else {
	      long totalSum = 0;
		      
	      for (int i = 0; i < showableAds.size(); ++i) {
	         totalSum += showableAds.get(i).mAd_DailyBudget;
	      }

	      // weighted by daily budget
	      long adsLeft = (long)(totalSum * Math.random());
	      // With budgets 100 and 300, the total is 400. A draw of 0.5 gives 200, which becomes 100
	      // after the first entry and -200 after the second, so the second entry is chosen. A draw
	      // that lands on 0 picks the first entry.
	      for (int i = 0; i < showableAds.size(); ++i) {
	         adsLeft -= showableAds.get(i).mAd_DailyBudget;
	         if (adsLeft <= 0) {
	            result = showableAds.get(i);
	            break;
	         }
	      }
	      
	      // With non-negative budgets the loop always picks an entry, because the draw never
	      // exceeds the total. This uniform pick is reached only when the subtraction never gets
	      // to zero, for example with negative budgets.
	      if (result == null) {
	         int randIndex = (int)(showableAds.size() * Math.random());
	         result = showableAds.get(randIndex);
	      }  
	   }
	   
	   return result;
	}	
}
