/*
 * Holds the process-wide state of the ad SDK and the static entry points the rest of the package
 * calls. initialize must run first: it stores the application context, configures NetService and
 * ByteCipher, and starts a location request, and getAppContext throws until then. checkGoodForJob
 * registers the device through connectWithRetry when the session has no device index, stores the
 * index, location flag and nick from the reply, and needs a two-letter country code before it
 * persists the session. Each AdSession.getInstance is paired with AdSession.release in a finally
 * block, and openAdActivity and requestShortCutAd start the ad screens.
 */
package com.cyrelix.syvelin.androidsdk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.jm.co.shallwead.sdk.ShallWeAdActivity;
import com.cyrelix.syvelin.cipher.ByteCipher;
import com.cyrelix.syvelin.config.ServerConfig;
import com.cyrelix.syvelin.config.StorageUtil;
import com.cyrelix.syvelin.model.AdHeader;
import com.cyrelix.syvelin.log.Logger;
import com.cyrelix.syvelin.core.Platform;
import com.cyrelix.syvelin.app.AppContextHolder;
import com.cyrelix.syvelin.message.BaseMessage;
import com.cyrelix.syvelin.message.DeviceRegisterMessage;
import com.cyrelix.syvelin.net.ContextProvider;
import com.cyrelix.syvelin.net.NetService;
import com.cyrelix.syvelin.net.Network;
import com.cyrelix.syvelin.system.NetworkUtil;
import com.jm.co.shallwead.sdk.smm.SMMClass;

import java.io.IOException;

public final class SyveLin implements ContextProvider {
   /**
    * Null until the first initialize call decides it; from then on it records whether the package
    * name matched one of three listed names, and it is never recomputed.
    */
   private static Boolean isWhitelistedApp = null;
   /**
    * Set once by initialize; because it is then non-null, every later initialize call does
    * nothing.
    */
   private static Context appContext = null;
   /**
    * Filled from the registration reply in checkGoodForJob and stays empty when the device already
    * had an index.
    */
   private static String deviceNick = "";
   /**
    * Cached after the first successful manifest lookup in getAppKey.
    */
   private static String appKey = null;

   /**
    * Hands a ToastRunnable to the main-thread handler so that callers on worker threads can show
    * the message.
    */
   static void postToMainThread(String message) {
      AppContextHolder.getMainHandler().post(new ToastRunnable(message));
   }

   // Tries once more when the first attempt fails.
   static boolean connectWithRetry(BaseMessage message) {
      // The same message object is passed to both attempts, so at most two sends happen.
      boolean sent = tryConnect(message);
      if(!sent) {
         sent = tryConnect(message);
      }

      return sent;
   }

   /**
    * Returns true only when Network.send reports success; any Throwable from filling device info,
    * the cache check or the send is logged and yields false.
    */
   private static boolean tryConnect(BaseMessage message) {
      boolean sent = false;

      try {
         AdRequestTask.fillDeviceInfo(message);
         // When StorageUtil.hasCachedAd rejects the message, nothing is sent and the result stays
         // false.
         if(StorageUtil.hasCachedAd(message)) {
            sent = Network.send(message, 5000);
         }
      } catch (Throwable error) {
         Logger.logException(error);
      }

      return sent;
   }

   /**
    * Initializes from the activity before the thread starts, so ShortCutThread finds the context
    * already set; the caller does not wait for the thread.
    */
   public static void requestShortCutAd(Activity activity, DialogInterface.OnDismissListener listener) {
      initialize(activity);
      (new ShortCutThread(listener, activity)).start();
   }

   static AdRequestTask createRequest(BaseMessage message) {
      return new AdRequestTask(message);
   }

   @Override
   public final Context getContext() {
      return appContext;
   }

   /**
    * A null context throws NullPointerException, and without network the method returns silently;
    * a failure while starting the activity is logged, not rethrown.
    */
   static void openAdActivity(Context context, AdHeader adInfo) {
      if(context == null) {
         throw new NullPointerException("Parameter Context can not be null.");
      } else if(NetworkUtil.isNetworkAvailable()) {
         try {
            initialize(context.getApplicationContext());
            // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the screen; the ad key and
            // link URL travel as extras.
            Intent intent = (new Intent(context, ShallWeAdActivity.class)).putExtra("AdKey", adInfo.mAdKey).putExtra("LinkURL", adInfo.mLinkURL).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            // The fade transition is applied only when the caller is an Activity.
            if(context instanceof Activity) {
               ((Activity)context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
         } catch (Throwable error) {
            Logger.logException(error);
         }

      }
   }

   // Registers the device on first use and makes sure a two-letter country code is known.
   static boolean checkGoodForJob() {
      // Returns false when there is no network, the send fails, the app is not confirmed, the
      // index is not positive or no two-letter country is known; it returns true only after the
      // session is persisted.
      boolean result = false;

      try {
         if(!NetworkUtil.isNetworkAvailable()) {
            Logger.logMessage("checkGoodForJob: unusable network");
            return false;
         } else {
            try {
               AdSession session = AdSession.getInstance();
               Logger.logMessage("checkGoodForJob 1 " + session.mDevice_Local.mDeviceIDX);
               // A non-positive index means the device is not registered yet, so a registration
               // message is built and sent.
               if(session.mDevice_Local.mDeviceIDX <= 0L) {
                  DeviceRegisterMessage request = new DeviceRegisterMessage();
                  request.Call_AppPackage = getAppContext().getPackageName();
                  TelephonyManager telephony = (TelephonyManager)getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
                  if(telephony == null) {
                     // Without a TelephonyManager, the identifier is the Android ID with a "NoTM_"
                     // prefix, passed through ServerConfig.encode.
                     request.Call_UDID = ServerConfig.encode("NoTM_" + Settings.Secure.getString(getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID));
                  } else {
                     // Joins device ID, SIM serial and Android ID with underscores and uses "N"
                     // for a missing part, so a null device ID and serial give "N_N_" followed by
                     // the Android ID.
                     request.Call_UDID = ServerConfig.encode("" + (telephony.getDeviceId() != null?telephony.getDeviceId():"N") + "_" + (telephony.getSimSerialNumber() != null?telephony.getSimSerialNumber():"N") + "_" + Settings.Secure.getString(getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID));
                  }

                  request.Call_Platform = "Android";
                  request.Call_OSVersion = Build.VERSION.SDK_INT;
                  telephony = (TelephonyManager)getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
                  // A missing service and an absent SIM both report "NonUsim" as operator code and
                  // name.
                  if(telephony == null || telephony.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
                     request.Call_NetworkOperator = "NonUsim";
                     request.Call_NetworkOperatorName = "NonUsim";
                  } else {
                     request.Call_NetworkOperator = telephony.getNetworkOperator();
                     // Null operator values become empty strings, so these fields never carry
                     // null.
                     if(request.Call_NetworkOperator == null) {
                        request.Call_NetworkOperator = "";
                     }

                     request.Call_NetworkOperatorName = telephony.getNetworkOperatorName();
                     if(request.Call_NetworkOperatorName == null) {
                        request.Call_NetworkOperatorName = "";
                     }
                  }

                  request.Call_PhoneBrand = Build.BRAND;
                  request.Call_PhoneModel = Build.MODEL;
                  if(!connectWithRetry(request)) {
                     Logger.logMessage("checkGoodForJob 2 sendjmm fail");
                     return false;
                  }

                  Logger.logMessage("checkGoodForJob 2 sendjmm success AppConfirmed:" + request.Reply_AppConfirmed);
                  // An unconfirmed reply returns here, before any session field is changed.
                  if(!request.Reply_AppConfirmed) {
                     return false;
                  }

                  session.mDevice_Local.mDeviceIDX = request.Reply_DeviceIDX;
                  session.mDevice_Local.mPermittedLocation = request.Reply_PermittedLocation;
                  deviceNick = request.Reply_Nick;
               }

               // Checked again after registration because the reply itself may carry a
               // non-positive index.
               if(session.mDevice_Local.mDeviceIDX <= 0L) {
                  Logger.logMessage("checkGoodForJob 3 DeviceIDX " + session.mDevice_Local.mDeviceIDX);
                  return false;
               } else {
                  String countryIso = LocationHelper.getCountryIso();
                  // A lookup result is taken only when it has exactly two characters; otherwise
                  // the stored code is kept.
                  if(countryIso.length() == 2) {
                     if(countryIso.compareTo(session.mDevice_Local.mLastKnownCountryISO) != 0) {
                        session.mDevice_Local.mLastKnownCountryISO = countryIso;
                     }
                  }

                  // Fails when neither the fresh lookup nor the stored value has two characters.
                  if(session.mDevice_Local.mLastKnownCountryISO.length() != 2) {
                     Logger.logException(new IOException("checkGoodForJob: 3." + "Country" + " 1ex " + session.mDevice_Local.mLastKnownCountryISO));
                     return false;
                  } else {
                     AdSession.persist();
                     return true;
                  }
               }
            } catch (IOException error) {
               Logger.logException(error);
               Logger.logMessage("checkGoodForJob: ioex " + error.getMessage());
            } finally {
               // Runs on every path after getInstance, early returns included, so the session is
               // always released.
               AdSession.release();
            }

            // Reached only after an IOException, so the result is false.
            return result;
         }
      } catch (Throwable error) {
         Logger.logException(error);
         Logger.logMessage("checkGoodForJob: ex " + error.getMessage());
         return result;
      }
   }

   static void initialize(Context context) {
      if(appContext == null) {
         // Keeps the application context even when an Activity is passed, so the static field does
         // not hold the activity.
         appContext = context.getApplicationContext();
         SyveLin provider = new SyveLin();
         // Math.random() is below 1.0, so the product is below 10 and truncates to 0..9, giving a
         // port from 4600 to 4609.
         int port = 4600 + (int)(Math.random() * 10.0D);
         String host = "ad2.adnetwork.example";
         final SMMClass[] slots = StorageUtil.slots;
         String platformName = BaseMessage.forPlatform(Platform.AndroidApp);
         if(isWhitelistedApp == null) {
            if(appContext.getApplicationInfo().packageName.compareTo("com.shallwead.android") == 0) {
               isWhitelistedApp = Boolean.valueOf(true);
            } else if(appContext.getApplicationInfo().packageName.compareTo("com.cyrelix.studymaster.androidapp") == 0) {
               isWhitelistedApp = Boolean.valueOf(true);
            } else if(appContext.getApplicationInfo().packageName.compareTo("com.bookpal.alone2") == 0) {
               isWhitelistedApp = Boolean.valueOf(true);
            } else {
               isWhitelistedApp = Boolean.valueOf(false);
            }
         }

         boolean whitelisted = isWhitelistedApp.booleanValue();
         NetService.init(provider, host, host, port, slots, platformName, whitelisted);
         // The same StorageUtil.key is passed for both key arguments.
         ByteCipher.setKeys(StorageUtil.key, StorageUtil.key);
         LocationResolver.requestLocation();
      }

   }

   static int dpToPx(float dp) {
      DisplayMetrics metrics = getAppContext().getResources().getDisplayMetrics();
      // Adding 0.5 before truncation rounds positive values to the nearest pixel; 3 dp at density
      // 1.5 gives 4.5 + 0.5 = 5.0, so 5 pixels.
      int pixels = (int)(dp * metrics.density + 0.5D);
      return pixels;
   }

   static int getConnectTimeout() {
      return 20000;
   }

   static int getReadTimeout() {
      return 20000;
   }

   // Large screens with low density get a 1.5x scale.
   static float getScaleFactor() {
      // For example, 1280x800 at 160 dpi gives 1.5, and the same size at 240 dpi gives 1.0.
      DisplayMetrics metrics = getAppContext().getResources().getDisplayMetrics();
      int longSide;
      if(metrics.widthPixels > metrics.heightPixels) {
         longSide = metrics.widthPixels;
      } else {
         longSide = metrics.heightPixels;
      }

      float scale;
      if(longSide >= 1024 && metrics.densityDpi <= 160) {
         scale = 1.5F;
      } else {
         scale = 1.0F;
      }

      return scale;
   }

   /**
    * Throws until initialize has run, so dpToPx, getScaleFactor and checkGoodForJob depend on that
    * order.
    */
   static Context getAppContext() {
      if(appContext == null) {
         throw new NullPointerException("invalid null pointer for Appl Context");
      } else {
         return appContext;
      }
   }

   /**
    * Any Exception while reading the session flag is logged and treated as not permitted; release
    * runs in both cases.
    */
   static boolean isLocationPermitted() {
      boolean permitted;
      try {
         permitted = AdSession.getInstance().mDevice_Local.mPermittedLocation;
      } catch (Exception error) {
         Logger.logException(error);
         permitted = false;
         return permitted;
      } finally {
         AdSession.release();
      }

      return permitted;
   }

   // Arounders ads get more turns on the banner once the user has permitted location.
   static boolean isArounderPriority() {
      return isLocationPermitted();
   }

   /**
    * Sets the flag and persists the session; a failure is logged and not rethrown.
    */
   static void grantLocationPermission() {
      try {
         AdSession.getInstance().mDevice_Local.mPermittedLocation = true;
         AdSession.persist();
      } catch (Exception error) {
         Logger.logException(error);
      } finally {
         AdSession.release();
      }

   }

   static String getAppKey() {
      // The lookup reads the app key from the application's manifest meta-data; a failure is
      // logged and leaves the cache null, so the next call tries again.
      if(appKey == null) {
         try {
            appKey = getAppContext().getPackageManager().getApplicationInfo(getAppContext().getPackageName(), PackageManager.GET_META_DATA).metaData.getString("ShallWeAd_AppKey");
         } catch (Throwable error) {
            Logger.logException(error);
         }
      }

      // A key that is still null after the lookup ends in IllegalArgumentException, never in a
      // null return.
      if(appKey == null) {
         throw new IllegalArgumentException("unknown app");
      } else {
         return appKey;
      }
   }
}
