/*
 * Routes each kony.application call from the script layer to the native code that implements it.
 * The constructor creates or fetches six delegate libraries and stores them in static fields that
 * all instances share. execute interns the incoming api name and walks an if/else chain, comparing
 * it by reference against the static name constants. It then forwards the matching constant and
 * params to a delegate, or to a static helper such as PermissionLib, BatteryOptimization or the
 * foreground service manager. A name with no branch falls through and yields null.
 */
package app.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.OSLib;
import com.solvavo.api.service.KonyForegroundServiceConnectionManager;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;

/**
 * This class contains the implementation of the functions in the JavaScript Kony
 * Application library.
 *
 */
public
class KonyApplicationLib extends JSLibrary {

   /**
    * Public and, like every name constant here, not final; execute matches it with ==, so it must
    * keep referring to the interned literal or requestReviewFlow calls stop matching.
    */
   public static String requestReviewFlowApi = "requestReviewFlow";

   /**
    * Each constant holds the exact script-side function name; string literals are interned by the
    * JVM, so the interned api string in execute is this same object and == finds the branch.
    */
   private static String appResetApi = "appReset";

   private static String setAppMenuApi = "setAppMenu";

   private static String createAppMenuApi = "createAppMenu";

   private static String setCurrentAppMenuApi = "setCurrentAppMenu";

   private static String getCurrentAppMenuApi = "getCurrentAppMenu";

   private static String setAppMenuFocusIndexApi = "setAppMenuFocusIndex";

   private static String setAppMenuFocusByIdApi = "setAppMenuFocusByID";

   private static String showAppMenuItemsApi = "showAppMenuItems";

   private static String hideAppMenuItemsApi = "hideAppMenuItems";

   private static String addAppMenuItemAtApi = "addAppMenuItemAt";

   private static String removeAppMenuItemAtApi = "removeAppMenuItemAt";

   /**
    * The idle timeout register and unregister names are both served by appLifecycleLib.
    */
   private static String registerForIdleTimeoutApi = "registerForIdleTimeout";

   private static String unregisterForIdleTimeoutApi = "unregisterForIdleTimeout";

   private static String setApplicationCallbacksApi = "setApplicationCallbacks";

   private static String setApplicationInitializationEventsApi = "setApplicationInitializationEvents";

   private static String exitApi = "exit";

   /**
    * Both form lookups are answered by formLib.
    */
   private static String getCurrentFormApi = "getCurrentForm";

   private static String getPreviousFormApi = "getPreviousForm";

   /**
    * Library API for setting the application mode.
    */
   private static String setApplicationModeApi = "setApplicationMode";

   /**
    * Library API for fetching the current application mode.
    */
   private static String getApplicationModeApi = "getApplicationMode";

   private static String setGestureRecognizerForAllFormsApi = "setGestureRecognizerForAllForms";

   private static String removeGestureRecognizerForAllFormsApi = "removeGestureRecognizerForAllForms";

   /**
    * Library API for showing the loading screen.
    */
   private static String showLoadingScreenApi = "showLoadingScreen";

   /**
    * Library API for dismissing the loading screen.
    */
   private static String dismissLoadingScreenApi = "dismissLoadingScreen";

   /**
    * openURL and openURLAsync both go to uiLib, the library built on the activity context.
    */
   private static String openUrlApi = "openURL";

   private static String setApplicationBehaviorsApi = "setApplicationBehaviors";

   private static String openMediaUrlApi = "openMediaURL";

   private static String getCurrentPopupApi = "getCurrentPopup";

   private static String launchApplicationApi = "launchApplication";

   private static String announceAccessibilityHintApi = "announceAccessibilityHint";

   /**
    * The permission names are served by static PermissionLib methods, with no Library instance in
    * between.
    */
   private static String checkPermissionApi = "checkPermission";

   private static String requestPermissionApi = "requestPermission";

   private static String openApplicationSettingsApi = "openApplicationSettings";

   private static String setApplicationPropertiesApi = "setApplicationProperties";

   /**
    * Library API for registering a master.
    */
   private static String registerMasterApi = "registerMaster";

   private static String undoAutoForceLayoutApi = "undoAutoForceLayout";

   private static String setDefaultListboxPaddingApi = "setDefaultListboxPadding";

   private static String requestReviewApi = "requestReview";

   /**
    * Also public and non-final; its branch is found by reference like the others.
    */
   public static String openSettingsApi = "openSettings";

   private static String isInMultiWindowModeApi = "isInMultiWindowMode";

   private static String setupWidgetDataRecordingApi = "setupWidgetDataRecording";

   private static String registerOnSettingsChangeCallbackApi = "registerOnSettingsChangeCallback";

   private static String getSettingValueApi = "getSettingValue";

   private static String sendLibraryResultToNativeAppApi = "sendLibraryResultToNativeApp";

   private static String exitLibraryApi = "exitLibrary";

   private static String addApplicationCallbacksApi = "addApplicationCallbacks";

   private static String removeApplicationCallbacksApi = "removeApplicationCallbacks";

   private static String getApplicationBehaviorApi = "getApplicationBehavior";

   private static String openUrlAsyncApi = "openURLAsync";

   private static String setLibraryHeadlessModeCallbackApi = "setLibraryHeadlessModeCallback";

   private static String requestPermissionSetApi = "requestPermissionSet";

   /**
    * The three foreground service names go to the KonyForegroundServiceConnectionManager singleton
    * rather than to a Library, and none of them returns a result.
    */
   private static String startForegroundServiceApi = "startForegroundService";

   private static String stopForegroundServiceApi = "stopForegroundService";

   private static String updateForegroundNotificationApi = "updateForegroundNotification";

   /**
    * Answered by PermissionLib.checkAllPermissionsGranted, whose result becomes the return value.
    */
   private static String isAutoRevokeWhitelistedApi = "isAutoRevokeWhitelisted";

   private static String getBackgroundPermissionOptionLabelApi = "getBackgroundPermissionOptionLabel";

   private static String launchAutoRevokeSettingsApi = "launchAutoRevokeSettings";

   //Battery Optimization
   private static String isIgnoringBatteryOptimizationsApi = "isIgnoringBatteryOptimizations";

   private static String launchBatteryOptimizationSettingsApi = "launchBatteryOptimizationSettings";

   private static String requestIgnoreBatteryOptimizationsApi = "requestIgnoreBatteryOptimizations";

   private static String getInstallerSourceInfoApi = "getInstallerSourceInfo";

   /**
    * The delegates are static, so all instances share them and each constructor call replaces all
    * six; execute needs at least one instance to have been constructed first.
    */
   private static Library appLifecycleLib;

   private static Library formLib;

   private static Library appMenuLib;

   private static Library osLib;

   /**
    * Bound to the activity context that was current when the most recent instance was built.
    */
   private static Library uiLib;

   private static Library gestureLib;

   /**
    * appLifecycleLib gets the application context and uiLib the activity context; formLib,
    * appMenuLib and gestureLib come from WindowLibrary factory methods, and osLib is a new OSLib.
    */
   public KonyApplicationLib() {
      appLifecycleLib = new AppLifecycleLib(KonyMain.getAppContext());
      formLib = WindowLibrary.formLibrary();
      osLib = new OSLib();
      appMenuLib = WindowLibrary.appMenuLibrary();
      uiLib = new WindowLibrary(KonyMain.getActContext());
      gestureLib = WindowLibrary.widgetLibrary();
   }

   /* (non-Javadoc)
    * @see com.solvavo.libintf.Library#getNameSpace()
    */
   @Override
   public String getNameSpace() {
      // Scripts reach every name below as kony.application.<name> through this namespace.
      return "kony.application";
   }

   /**
    *  Kony Application library
    * @see com.solvavo.libintf.Library#execute(java.lang.String,
    * java.lang.Object[])
    */
   @Override
   public Object[] execute(String api, Object[] params) {
      // Intern the strings and use '==' for faster comparison
      String api_name = api.intern();
      // Stays null unless the chosen branch stores a delegate result, so unmatched names and
      // branches that keep no result return null.
      Object[] retValue = null;

      // Each branch passes its own constant to the delegate; because == matched, it is the same
      // object the caller sent, so the delegate sees the unchanged name.
      if (api_name == appResetApi) {// api_name == appResetApi
         retValue = appLifecycleLib.execute(appResetApi, params);
      } else if (api_name == setAppMenuApi) {// api_name ==
         // setAppMenuApi
         KonyApplication.getLogger().log(1,
               "JSApplicationLib", "ENTRY setappmenu");
         // All app menu operations share appMenuLib and return its result unchanged, so
         // getCurrentAppMenu gives back whatever array that library produces.
         retValue = appMenuLib.execute(setAppMenuApi, params);
      } else if (api_name == createAppMenuApi) {// api_name ==
         // createAppMenuApi
         KonyApplication.getLogger().log(1,
               "JSApplicationLib", "ENTRY createappmenu");
         retValue = appMenuLib.execute(createAppMenuApi, params);
      } else if (api_name == setCurrentAppMenuApi) {// api_name ==
         // setCurrentAppMenuApi
         KonyApplication.getLogger().log(1,
               "JSApplicationLib", "ENTRY setcurrentappmenu");
         retValue = appMenuLib.execute(setCurrentAppMenuApi, params);
      } else if (api_name == getCurrentAppMenuApi) {// api_name ==
         // getCurrentAppMenuApi
         KonyApplication.getLogger().log(1,
               "JSApplicationLib", "ENTRY getcurrentappmenu");
         retValue = appMenuLib.execute(getCurrentAppMenuApi, params);
      } else if (api_name == setAppMenuFocusIndexApi) {// api_name ==
         // setAppMenuFocusIndexApi
         KonyApplication.getLogger().log(1,
               "JSApplicationLib", "ENTRY setappmenufocusindex");
         retValue = appMenuLib.execute(setAppMenuFocusIndexApi, params);
      } else if (api_name == setAppMenuFocusByIdApi) {// api_name ==
         // setAppMenuFocusByIdApi
         KonyApplication.getLogger().log(1,
               "JSApplicationLib", "ENTRY setappmenufocusbyid");
         retValue = appMenuLib.execute(setAppMenuFocusByIdApi, params);
      } else if (api_name == showAppMenuItemsApi) {// api_name ==
         // showAppMenuItemsApi
         KonyApplication.getLogger().log(1,
               "JSApplicationLib", "ENTRY showappmenuitems");
         retValue = appMenuLib.execute(showAppMenuItemsApi, params);
      } else if (api_name == hideAppMenuItemsApi) {// api_name ==
         // hideAppMenuItemsApi
         KonyApplication.getLogger().log(1,
               "JSApplicationLib", "ENTRY hideappmenuitems");
         retValue = appMenuLib.execute(hideAppMenuItemsApi, params);
      } else if (api_name == addAppMenuItemAtApi) {// api_name ==
         // addAppMenuItemAtApi
         KonyApplication.getLogger().log(1,
               "JSApplicationLib", "ENTRY addappmenuitemat");
         retValue = appMenuLib.execute(addAppMenuItemAtApi, params);
      } else if (api_name == removeAppMenuItemAtApi) {// api_name ==
         // removeAppMenuItemAtApi
         KonyApplication.getLogger().log(1,
               "JSApplicationLib", "ENTRY removeappmenuitemat");
         retValue = appMenuLib.execute(removeAppMenuItemAtApi, params);
      } else if (api_name == registerForIdleTimeoutApi) {// api_name ==
         // registerForIdleTimeoutApi
         KonyApplication.getLogger().log(1,
               "JSApplicationLib", "ENTRY registerforidletimeout");

         // The log entry comes first, then the call goes to the lifecycle library that also
         // handles appReset.
         retValue = appLifecycleLib.execute(registerForIdleTimeoutApi, params);
      } else if (api_name == unregisterForIdleTimeoutApi) {// api_name
         // == unregisterForIdleTimeoutApi
         KonyApplication.getLogger().log(1,
               "JSApplicationLib", "ENTRY unregisterforidletimeout");
         retValue = appLifecycleLib
               .execute(unregisterForIdleTimeoutApi, params);
      } else if (api_name == setApplicationCallbacksApi) {// api_name ==
         // setApplicationCallbacksApi
         KonyApplication.getLogger().log(1,
               "JSApplicationLib", "ENTRY setapplicationcallbacks");

         // The callback setters, and the add and remove variants further down, all go to the same
         // appLifecycleLib instance.
         retValue = appLifecycleLib
               .execute(setApplicationCallbacksApi, params);
      } else if (api_name == setApplicationInitializationEventsApi) {// api_name
         // ==
         // setApplicationInitializationEventsApi
         KonyApplication.getLogger().log(1,
               "JSApplicationLib", "ENTRY  setapplicationinitializationevents");
         // Initialization events go to the same lifecycle delegate as the callbacks.
         retValue = appLifecycleLib.execute(
               setApplicationInitializationEventsApi, params);
      } else if (api_name == exitApi) {// api_name ==  exitApi
         KonyApplication.getLogger().log(1, "JSApplicationLib", "ENTRY  exit");

         // exit is routed to appLifecycleLib like reset and the callbacks.
         retValue = appLifecycleLib.execute(exitApi, params);
      } else if (api_name == getCurrentFormApi) {// api_name ==
         // getCurrentFormApi
         KonyApplication.getLogger().log(1,
               "JSApplicationLib", "ENTRY  getcurrentform");

         // formLib answers both current and previous form lookups.
         retValue = formLib.execute(getCurrentFormApi, params);
      } else if (api_name == getPreviousFormApi) {// api_name ==
         // getPreviousFormApi
         KonyApplication.getLogger().log(1,
               "JSApplicationLib", "ENTRY  getpreviousform");

         retValue = formLib.execute(getPreviousFormApi, params);
      } else if (api_name == setApplicationModeApi) {// api_name ==
         // setApplicationMode
         KonyApplication.getLogger().log(1,
               "JSApplicationLib", "ENTRY  setapplicationmode");
         // Setting and getting the application mode both go to osLib, so the mode is read back
         // from the library that stored it.
         retValue = osLib.execute(setApplicationModeApi, params);
      } else if (api_name == getApplicationModeApi) {// api_name == getApplicationMode
         KonyApplication.getLogger().log(1,
               "JSApplicationLib", "ENTRY  getapplicationmode");

         retValue = osLib.execute(getApplicationModeApi, params);
      } else if (api_name == setGestureRecognizerForAllFormsApi) {// api_name ==
         // setGestureRecognizerForAllFormsApi
         KonyApplication.getLogger().log(1,
               "JSApplicationLib", "ENTRY  setgesturerecognizerforallforms");

         // Gesture recognizers for all forms go to gestureLib, the WindowLibrary widget library.
         retValue = gestureLib
               .execute(setGestureRecognizerForAllFormsApi, params);
      } else if (api_name == removeGestureRecognizerForAllFormsApi) {// api_name
         // ==
         // removeGestureRecognizerForAllFormsApi
         KonyApplication.getLogger().log(1, "JSApplicationLib",
               "ENTRY  removegesturerecognizerforallforms");
         retValue = gestureLib.execute(removeGestureRecognizerForAllFormsApi,
               params);
      } else if (api_name == showLoadingScreenApi) {// api_name ==
         // showLoadingScreenApi
         KonyApplication.getLogger().log(1,
               "JSApplicationLib", "ENTRY showloadingscreen");

         // Showing and dismissing the loading screen both use uiLib, so they act on the activity
         // context it was built with.
         retValue = uiLib.execute(showLoadingScreenApi, params);
      } else if (api_name == dismissLoadingScreenApi) {// api_name
         // ==dismissLoadingScreenApi
         KonyApplication.getLogger().log(1,
               "JSApplicationLib", "ENTRY dismissloadingscreen");

         retValue = uiLib.execute(dismissLoadingScreenApi, params);
      } else if (api_name == openUrlApi) {// api_name == openUrlApi
         KonyApplication.getLogger().log(1,
               "JSApplicationLib", "ENTRY openurl");

         retValue = uiLib.execute(openUrlApi, params);
      } else if (api_name == setApplicationBehaviorsApi) {// api_name ==
         // setApplicationBehaviorsApi
         KonyApplication.getLogger().log(1,
               "JSApplicationLib", "ENTRY setapplicationbehaviors");

         // setApplicationBehaviors goes to the lifecycle library, not to uiLib.
         retValue = appLifecycleLib.execute(setApplicationBehaviorsApi,
               params);
      } else if (api_name == openMediaUrlApi) {// api_name ==
         // openMediaUrlApi
         KonyApplication.getLogger().log(1,
               "JSApplicationLib", "ENTRY openmediaurl");

         // Media URLs are opened through uiLib like plain URLs.
         retValue = uiLib.execute(openMediaUrlApi, params);
      } else if (api_name == getCurrentPopupApi) {// api_name ==
         // getCurrentPopupApi
      }
      // getInstallerSourceInfo api
      else if (api_name == getInstallerSourceInfoApi) {// api_name ==
         // getInstallerSourceInfoApi
         KonyApplication.getLogger().log(1,
                       "JSApplicationLib", "ENTRY getInstallerSourceInfo");

         // Unlike most branches this one logs both entry and exit around the delegate call.
         retValue = appLifecycleLib.execute(getInstallerSourceInfoApi, params);
         KonyApplication.getLogger()
                 .log(1, "JSApplicationLib","EXIT getInstallerSourceInfo");
      }
      else if (api_name == launchApplicationApi) {// api_name ==
         // launchApplicationApi
         KonyApplication.getLogger().log(1,
               "JSApplicationLib", "ENTRY functionpreview.launchapplciation");

         // Params go straight to AppEnvironment.launchApplication; no result is kept, so the
         // script receives null.
         AppEnvironment.launchApplication(params);
      } else if (api_name == announceAccessibilityHintApi) {
         KonyApplication.getLogger().log(1, "JSApplicationLib",
               "ENTRY announceaccessibilityhint");
         // The accessibility hint is forwarded to osLib with its params unchanged.
         retValue = osLib.execute(announceAccessibilityHintApi, params);
      }else if (api_name == checkPermissionApi) {
           KonyApplication.getLogger().log(1,
        		   "JSApplicationLib", "ENTER kony.application.checkPermission");
           // checkPermission is the only permission call here whose answer is passed back to the
           // script.
           retValue = PermissionLib.checkPermission(params);
           KonyApplication.getLogger().log(1,
        		   "JSApplicationLib", "EXIT kony.application.checkPermission");
      }else if (api_name == requestPermissionApi) {
          KonyApplication.getLogger().log(1,
       		   "JSApplicationLib", "ENTER kony.application.requestPermission");
          // No result is stored, so execute returns null for requestPermission.
          PermissionLib.requestPermission(params);
          KonyApplication.getLogger().log(1,
       		   "JSApplicationLib", "EXIT kony.application.requestPermission");
      }else if (api_name == openApplicationSettingsApi) {
          KonyApplication.getLogger().log(1,
       		   "JSApplicationLib", "ENTER kony.application.openapplicationsettings");
          // Takes no params; whatever the script passed is not used.
          PermissionLib.openApplicationSettings();
          KonyApplication.getLogger().log(1,
                  "JSApplicationLib", "EXIT kony.application.openapplicationsettings");
      }else if (api_name == setApplicationPropertiesApi) {// api_name ==
         // setApplicationPropertiesApi
         KonyApplication.getLogger().log(1,
               "JSApplicationLib", "ENTRY setapplicationproperties");
         // Application properties go to appLifecycleLib.
         retValue= appLifecycleLib.execute(setApplicationPropertiesApi, params);
      }else if (api_name == registerMasterApi) {
         KonyApplication.getLogger().log(1, "JSApplicationLib", "ENTRY registerMaster");

         // A new UserWidgetLib is created for each registerMaster call, and its outcome is not
         // passed back, so the script gets null.
         new UserWidgetLib().registerMaster(params);
      }else if (api_name == undoAutoForceLayoutApi) {// api_name == undoAutoForceLayoutApi
                KonyApplication.getLogger().log(1,
                                "JSApplicationLib", "ENTRY undoAutoForceLayout");
                // Both layout-related settings here and below go to appLifecycleLib.
                retValue = appLifecycleLib.execute(undoAutoForceLayoutApi, params);
       }else if (api_name == setDefaultListboxPaddingApi) {// api_name == setDefaultListboxPaddingApi
           KonyApplication.getLogger().log(1,
               "JSApplicationLib", "ENTRY setDefaultListboxPadding");
           retValue = appLifecycleLib.execute(setDefaultListboxPaddingApi, params);
      } else if ( api_name == requestReviewApi ) {
         KonyApplication.getLogger().log(1
                 ,"JSApplicationLib"
                 ,"ENTRY requestReview");

         // requestReview and requestReviewFlow are distinct strings, so the order of their
         // branches does not affect which one matches.
         retValue = appLifecycleLib.execute(requestReviewApi, params);
        }else if (api_name == openSettingsApi) {
           KonyApplication.getLogger().log(1,
                                 "JSApplicationLib",
                                 "ENTRY displaySettings");
         
           appLifecycleLib.execute(openSettingsApi, params);
       }
       else if (api_name == requestReviewFlowApi) {// api_name == requestReviewFlowApi
           KonyApplication.getLogger().log(1,
                   "JSApplicationLib", "ENTRY requestReviewFlow");
           
           // Served by appLifecycleLib under its own name, with the delegate's result returned.
           retValue = appLifecycleLib.execute(requestReviewFlowApi, params);
       } else if (api_name ==  isInMultiWindowModeApi) {
         KonyApplication.getLogger().log(1,
       		                "JSApplicationLib", "ENTRY isInMultiWindowMode");

         // The multi-window query result comes from appLifecycleLib and is returned as is.
         retValue = appLifecycleLib.execute(isInMultiWindowModeApi, params);
       }
       else if (api_name ==  setupWidgetDataRecordingApi) {
         KonyApplication.getLogger().log(1,
       		                "JSApplicationLib", "ENTRY setupWidgetDataRecording");

         // Widget data recording setup is forwarded to appLifecycleLib.
         retValue = appLifecycleLib.execute(setupWidgetDataRecordingApi, params);
       }else if (api_name == registerOnSettingsChangeCallbackApi) {
         KonyApplication.getLogger().log(1,
                 "JSApplicationLib", "ENTRY registerOnSettingsChangeCallback");
         // Settings change callbacks and setting lookups are both handled by appLifecycleLib.
         retValue = appLifecycleLib.execute(registerOnSettingsChangeCallbackApi, params);
       }
       else if (api_name == getSettingValueApi) {
         KonyApplication.getLogger().log(1,
                 "JSApplicationLib", "ENTRY getSettingValue");
         retValue = appLifecycleLib.execute(getSettingValueApi, params);
       }
       else if (api_name == sendLibraryResultToNativeAppApi) {
         KonyApplication.getLogger().log(1,
                 "JSApplicationLib", "ENTRY sendLibraryResultToNativeApp");
         // Library-mode calls such as sending a result to the native app and exitLibrary are
         // forwarded to appLifecycleLib.
         retValue = appLifecycleLib.execute(sendLibraryResultToNativeAppApi, params);
       }
       else if (api_name == exitLibraryApi) {
         KonyApplication.getLogger().log(1,
                 "JSApplicationLib", "ENTRY exitLibrary");
         retValue = appLifecycleLib.execute(exitLibraryApi, params);
       }
       else if (api_name == addApplicationCallbacksApi) {
         KonyApplication.getLogger().log(1,
                 "JSApplicationLib", "ENTRY addApplicationCallbacks");
         // Adding and removing callbacks share the delegate that setApplicationCallbacks uses.
         retValue =   appLifecycleLib.execute(addApplicationCallbacksApi, params);
       }
       else if (api_name == removeApplicationCallbacksApi) {
         KonyApplication.getLogger().log(1,
                 "JSApplicationLib", "ENTRY removeApplicationCallbacks");
         retValue =   appLifecycleLib.execute(removeApplicationCallbacksApi, params);
       }
       else if (api_name == getApplicationBehaviorApi) {
         KonyApplication.getLogger().log(1,
                 "JSApplicationLib", "ENTRY getApplicationBehavior");
         // The behavior query goes to the same delegate that setApplicationBehaviors writes to.
         retValue =   appLifecycleLib.execute(getApplicationBehaviorApi, params);
       }
       else if (api_name == openUrlAsyncApi){
         KonyApplication.getLogger().log(1,
                 "JSApplicationLib", "ENTRY openURLAsync");
         // The async URL variant is also served by uiLib.
         retValue =   uiLib.execute(openUrlAsyncApi, params);
        }
        else if (api_name == setLibraryHeadlessModeCallbackApi){
            // The only branch with no log entry; it forwards straight to appLifecycleLib.
            retValue =   appLifecycleLib.execute(setLibraryHeadlessModeCallbackApi, params);
        } else if (api_name == requestPermissionSetApi){
          KonyApplication.getLogger().log(1,"JSApplicationLib", "ENTRY requestPermissionSet");
          // No result is stored, so the script gets null.
          PermissionLib.requestPermissionSet(params);
        }
        else if (api_name == startForegroundServiceApi){
            KonyApplication.getLogger().log(1,"JSApplicationLib", "ENTRY kony.application.startForegroundService");
            // params are passed whole to the singleton manager, which is fetched on each call.
            KonyForegroundServiceConnectionManager.getInstance().startForegroundService(params);
        }
        else if (api_name == stopForegroundServiceApi){
            KonyApplication.getLogger().log(1,"JSApplicationLib", "ENTRY kony.application.stopForegroundService" );
            KonyForegroundServiceConnectionManager.getInstance().stopForegroundService(params);
        }
        else if (api_name == updateForegroundNotificationApi){
            KonyApplication.getLogger().log(1,"JSApplicationLib", "ENTRY kony.application.updateForegroundNotification" );
            KonyForegroundServiceConnectionManager.getInstance().updateForegroundNotification(params);
        }
        else if (api_name == isAutoRevokeWhitelistedApi){
            KonyApplication.getLogger().log(1,"JSApplicationLib", "ENTRY kony.application.isAutoRevokeWhitelisted" );
            retValue = PermissionLib.checkAllPermissionsGranted();
        }
        else if (api_name == getBackgroundPermissionOptionLabelApi){
            KonyApplication.getLogger().log(1,"JSApplicationLib", "ENTRY kony.application.getBackgroundPermissionOptionLabel" );
            // Takes no params and returns the label that PermissionLib produces.
            retValue = PermissionLib.getBackgroundPermissionLabel();
        }
        else if (api_name == launchAutoRevokeSettingsApi){
            KonyApplication.getLogger().log(1,"JSApplicationLib", "ENTER kony.application.launchAutoRevokeSettings" );
            PermissionLib.openAutoRevokeSettings();
            KonyApplication.getLogger().log(1,"JSApplicationLib", "EXIT kony.application.launchAutoRevokeSettings" );
        }
        else if (api_name == isIgnoringBatteryOptimizationsApi){
            KonyApplication.getLogger().log(1,"JSApplicationLib", "ENTER kony.application.isIgnoringBatteryOptimizations" );
            // Of the three battery optimization calls, only this one returns a result; the other
            // two leave retValue null.
            retValue = BatteryOptimization.isIgnoringBatteryOptimizations(params);
            KonyApplication.getLogger().log(1,"JSApplicationLib", "EXIT kony.application.isIgnoringBatteryOptimizations" );
        }
        else if (api_name == launchBatteryOptimizationSettingsApi){
            KonyApplication.getLogger().log(1,"JSApplicationLib", "ENTER kony.application.launchBatteryOptimizationSettings" );
            BatteryOptimization.openBatteryOptimizationSettings(params);
            KonyApplication.getLogger().log(1,"JSApplicationLib", "EXIT kony.application.launchBatteryOptimizationSettings" );}
        else if (api_name == requestIgnoreBatteryOptimizationsApi){
            KonyApplication.getLogger().log(1,"JSApplicationLib", "ENTER kony.application.requestIgnoreBatteryOptimizations" );
            BatteryOptimization.requestIgnoreBatteryOptimizations(params);
            KonyApplication.getLogger().log(1,"JSApplicationLib", "EXIT kony.application.requestIgnoreBatteryOptimizations" );
        }

      // Reached by every branch that does not throw; null when no name matched.
      return retValue;
   }
}
