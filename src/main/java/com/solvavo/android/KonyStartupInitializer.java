/*
 * Drives application startup. init2 loads application.properties into shared static flags,
 * optionally patches the security provider, then starts the runtime. For protected builds, it
 * first loads native libraries and runs root-check hooks on a background thread, then posts the
 * start to the main looper. startRuntime builds a main-thread handler and a looper thread that
 * hosts the JavaScript VM; that thread runs first-launch i18n loading and the application start on
 * message 0, then dispatches script messages. Nearly all state is static and shared with the
 * application and activity classes, so init2 must run before anything reads appProperties,
 * startupState or the handlers.
 */
package com.solvavo.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.wellato.library.KonyLibrary;
import com.solvavo.api.ui.AlertDialogHelper;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJavaScriptVM;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

import app.ui.ActionBarHelper;
import app.ui.AppEnvironment;
import app.ui.AppLifecycleLib;
import app.ui.I18nResolver;
import app.ui.LaunchPreferences;
import app.ui.LuaErrorFactory;
import app.ui.OutputRedirector;
import app.ui.PublicKeyPinningManager;
import app.ui.SslConfig;
import app.ui.StartupListener;
import app.ui.VmBridge;

public class KonyStartupInitializer implements StartupListener {
    private static String logTag = "KonyStartupInitializer";
    private static KonyStartupInitializer instance = null;

    /**
     * Set once by startJsVm; a non-null value is what stops a second VM thread from being created.
     */
    private static JsLooperThread vmThread = null;
    /**
     * Bound to the looper of the thread that first calls initUiHandler; non-null means the handler
     * and the wrapped uncaught-exception handler are already installed.
     */
    private static Handler uiHandler = null;
    /**
     * Created in init2 before startRuntime, because the VM thread reads it on message 0 to decide
     * whether packaged i18n files must be loaded.
     */
    public static LaunchPreferences startupState = null;

    private static VmBridge jsVm = null;
    private static Properties appProperties;
    /**
     * Stays 1 when AppMode is absent or unrecognised; loadAppProperties maps native to 1, mixed to
     * 2 and wrapper to 3.
     */
    private static int appMode = 1;
    /**
     * Set by computeMode in init2 after properties are loaded, so it reflects the BUILD=debug
     * setting.
     */
    private static int runMode = 1;
    public static boolean initialized = false;
    public static Long startTimeMillis = 0L;
    /**
     * Guards message 0 so the first-run work and startApplication happen once, even if another
     * what 0 message reaches the VM thread later.
     */
    private static boolean firstRunDone = false;
    /**
     * Becomes true only when a provider install succeeds; with the async variant this can happen
     * after startup has moved on.
     */
    private static boolean securityPatched = false;
    public static int modeUnset = -1;
    public static int modeNone = 0;
    public static int modeNative = 1;
    public static int modeMixed = 2;
    /**
     * Can be set before init2 or switched on by the isLibrary property; nothing here turns it back
     * off.
     */
    public static boolean isLibrary = false;

    /**
     * Creates the shared instance on the first call; later calls return that same object.
     */
    public static KonyStartupInitializer getInstance() {
        if(instance == null) {
            instance = new KonyStartupInitializer();
        }
        return instance;
    }

    /**
     * Uses a new thread because loading native libraries and the root-check hooks run before the
     * runtime may start. The final step is posted to the main looper so startRuntime, and with it
     * initUiHandler's Looper.myLooper(), runs on the main thread.
     */
    private void startProtectedInit() {

        Thread protectedInitThread = new Thread(new Runnable() {
            @Override
            public void run() {
              // load the native libraries for protected builds

                String buildoption = appProperties.getProperty("BUILD");
                // Only reached from init2 when BUILD equals "protected", so the property is
                // non-null here.
                if(buildoption.equals("protected")){
                    System.loadLibrary("c++_shared");
                    System.loadLibrary("konyjsvm");
                }

                if (!KonyApplication.isDeviceRooted()) {
                    rootCheckHook();
                }
                // The rooted status is read again after rootCheckHook, so if it changes during
                // that hook, postInitHook is skipped.
                if (!KonyApplication.isDeviceRooted()) {
                    postInitHook();
                }
                Handler mainLooperHandler = new Handler(Looper.getMainLooper());
                mainLooperHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!KonyApplication.isDeviceRooted()) {
                            // Cleared before startRuntime so code that checks the pending flag
                            // sees detection finished once the runtime starts.
                            KonyApplication.isRootDetectionPending = false;
                            startRuntime();
                        KonyMain konyMain =  KonyMain.getActContext();
                        if (konyMain != null) {
                            // If the activity held back its lifecycle callbacks while detection
                            // was pending, they are replayed now in create, start, resume order,
                            // after the VM thread exists.
                            if (konyMain.deferredLifecycle) {
                                konyMain.runDeferredCreate();
                                konyMain.runDeferredStart();
                                konyMain.runDeferredResume();
                            }
                        }
                        }
                        // On a rooted device the runtime is never started; the activity, if any,
                        // is told to handle it instead.
                        if (KonyApplication.isDeviceRooted() && KonyMain.getActContext() != null) {
                            KonyMain.getActContext().handleRootedDevice(KonyMain.getActContext());
                        }
                    }
                });
            }
        });

        protectedInitThread.start();
    }


    /**
     * preInitHook runs concurrently with property loading, so loadAppProperties does not wait for
     * it to finish.
     */
    private void startPreInitThread() {

        Thread preInitThread = new Thread(new Runnable() {
            @Override
            public void run() {
                /* Please use this hook in custom implementation if any work needs to be done before initializing SDK */
                preInitHook();
            }
        });

        preInitThread.start();
    }

    /**
     * Like the pre-init thread, this is started and not joined; startup continues while
     * asyncInitHook runs.
     */
    private void startAsyncInitThread() {

        Thread asyncInitThread = new Thread(new Runnable() {
            @Override
            public void run() {
                /* Please use this hook in custom implementation if any asynchronous work needs to be done as part of startup */
                asyncInitHook();
            }
        });

        asyncInitThread.start();
    }

    public static boolean isSecurityPatched() {
        return securityPatched;
    }


    /**
     * Converts args to a LuaTable on the calling thread, then runs the callback on the main
     * handler. Without a registered callback it only logs and returns. The callback is copied into
     * a final local so a later change to the static field does not alter this post. Exceptions
     * from the callback are logged, not rethrown.
     */
    public static void invokeHeadlessCallback(Hashtable<String, Object> args) {
        KonyApplication.getLogger().log(0, "KonyStartupInitializer", "invokeLibraryHeadlessModeCallback() is called ");
        if (AppLifecycleLib.libraryHeadlessModeCallback == null) {
            KonyApplication.getLogger().log(2, "KonyStartupInitializer", "kony.application.setLibraryHeadlessModeCallback API is not called or callback is set to null ");
            return;
        } else {
            //convert hashtable to LuaTable
            LuaTable paramsTable = CommonUtil.toLuaTable(args);
            final Function tempLibraryCallback = AppLifecycleLib.libraryHeadlessModeCallback;
            KonyMain.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        KonyApplication.getLogger().log(0, "KonyStartupInitializer", "Calling registered headless mode library callback ");
                        tempLibraryCallback.execute(new Object[]{paramsTable});
                    } catch (Exception e) {
                        KonyApplication.getLogger().log(2, "KonyStartupInitializer", e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Order matters here: properties must load before the security patch, computeMode and output
     * redirection read them, and startupState must exist before startRuntime starts the VM thread
     * that reads it.
     */
    public void init2() {

        startTimeMillis = System.currentTimeMillis();
        initialized = true;


        Context ctx = KonyApplication.getAppContext();
        PackageManager pm = ctx.getPackageManager();
        // Recorded before anything else so later code can branch on watch hardware.
        KonyApplication.isWearDevice = pm.hasSystemFeature(PackageManager.FEATURE_WATCH);

        KonyMain.setAppContext(ctx);
        KonyMain.initRuntime();


        loadAppProperties();

        KonyApplication.setAppProperties(appProperties);

        String buildoption = appProperties.getProperty("BUILD");

        // Library builds leave the host application's build option untouched.
        if (!isLibrary) {
            KonyApplication.setBuildOption(buildoption);
        }


        // With the value "sync" in any case, installIfNeeded blocks this thread. Any other
        // non-null value uses the async variant with a listener. An absent property skips
        // patching. Every failure is only logged; startup continues with securityPatched false.
        String patchSecurityProvider = appProperties.getProperty("patchSecurityProvider");
        if (patchSecurityProvider != null) {
            if (patchSecurityProvider.equalsIgnoreCase("sync")) {
                try {
                    ProviderInstaller.installIfNeeded(ctx);
                    securityPatched = true;
                    KonyApplication.getLogger().log(4, "KonyStartupInitializer", "Synchronously Patching Security Provider Success ");

                } catch (GooglePlayServicesNotAvailableException e) {
                    KonyApplication.getLogger().log(4, "KonyStartupInitializer", "Synchronously Patching Security Provider failed with GooglePlayServicesNotAvailableException " + e.getMessage());
                } catch (GooglePlayServicesRepairableException e) {
                    KonyApplication.getLogger().log(4, "KonyStartupInitializer", " Synchronously Patching Security Provider failed with GooglePlayServicesRepairableException  and status code:: " + e.getConnectionStatusCode());
                } catch (NoClassDefFoundError e) {
                    KonyApplication.getLogger().log(4, "KonyStartupInitializer", " Synchronously Patching Security Provider failed due to NoClassDefinition found " + e.getMessage());
                } catch (Exception e) {
                    KonyApplication.getLogger().log(4, "KonyStartupInitializer", " Synchronously Patching Security Provider failed  " + e.getMessage());
                }

            } else {
                try {
                    ProviderInstaller.installIfNeededAsync(ctx,
                            new ProviderInstaller.ProviderInstallListener() {
                                @Override
                                public void onProviderInstalled() {
                                    // Runs whenever the async install finishes, so
                                    // isSecurityPatched can turn from false to true after init2
                                    // has returned.
                                    securityPatched = true;
                                    KonyApplication.getLogger().log(4, "KonyStartupInitializer", "Async Patching Security Provider  Success ");
                                }

                                @Override
                                public void onProviderInstallFailed(int i, @Nullable Intent intent) {
                                    KonyApplication.getLogger().log(4, "KonyStartupInitializer", " Async Patching Security Provider failed with gmsCode::" + i);

                                }
                            });
                }
                catch (NoClassDefFoundError e) {
                    KonyApplication.getLogger().log(4, "KonyStartupInitializer", " Async Patching Security Provider failed due to NoClassDefinition found " + e.getMessage());
                } catch (Exception e) {
                    KonyApplication.getLogger().log(4, "KonyStartupInitializer", " Async Patching Security Provider failed " + e.getMessage());
                }
            }
        }

        KonyApplication.getLogger().log(0, "KonyStartupInitializer", "KonyStartupInitializer:init() is called ");
        KonyApplication.getLogger().log(0, "KonyStartupInitializer", "device SDK version :" + Build.VERSION.SDK_INT);
        KonyApplication.getLogger().log(0, "KonyStartupInitializer", "device targetSdkVersion :" + KonyApplication.getAppContext().getApplicationInfo().targetSdkVersion);
        KonyApplication.getLogger().log(0, "KonyStartupInitializer", "CPU_ABI :" + Build.CPU_ABI);
        // Build.SUPPORTED_ABIS exists only from API 21, hence the version check before reading it.
        if (Build.VERSION.SDK_INT >= 21) {
            if (Build.SUPPORTED_ABIS != null) {
                for (String abi : Build.SUPPORTED_ABIS)
                    KonyApplication.getLogger().log(0, "KonyStartupInitializer", "SUPPORTED_ABIS :" + abi);
            }
        }

        // Must follow loadAppProperties because debugMode is only set there from BUILD=debug.
        runMode = computeMode();

        // Output is redirected only outside debug builds, so debug builds keep normal console
        // output.
        if (!KonyMain.debugMode) {
            OutputRedirector.redirectOutput();
        }
        startupState = new LaunchPreferences(KonyApplication.getAppContext());

        // Protected builds defer the runtime; isRootDetectionPending stays true until the
        // background thread's posted runnable clears it.
        if("protected".equals(buildoption)){
            KonyApplication.isRootDetectionPending = true;
            startProtectedInit();
        }
        else{
            KonyApplication.isRootDetectionPending = false;
            startRuntime();
        }

    }

    /**
     * initUiHandler runs first because the VM thread may send the ready message to uiHandler as
     * soon as it handles message 0. On a rooted device an app starts nothing here, while a library
     * reports status -1 with an exception.
     */
    protected void startRuntime(){

        initUiHandler();
        if (!KonyApplication.isDeviceRooted()) {
            startJsVm();
        } else if(isLibrary){
            String errorMessage = "This device does not meet the minimum security requirements for this library.Please contact the library publisher for more details" ;
            Exception konyException = new Exception(errorMessage) ;
            KonyLibrary.reportInitStatus(-1, konyException);
        }
    }

    /**
     * The null check makes repeated calls harmless. Callers run it on the main thread, so the
     * handler binds to the main looper.
     */
    void initUiHandler() {
        if (uiHandler == null) {
            KonyMain.uiState = new KonyMain.UiState();
            if (KonyMain.logUncaughtErrors) {
                Thread tt = Thread.currentThread();
                final Thread.UncaughtExceptionHandler exceptionHandler = tt.getUncaughtExceptionHandler();
                // Wraps the thread's existing handler: it logs the error code and message, adds a
                // stack trace for non-LuaError throwables, then delegates so the default crash
                // behaviour is kept. It is installed only when logUncaughtErrors is set, which
                // debug builds turn on.
                tt.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                    @Override
                    public void uncaughtException(Thread arg0, Throwable exception) {
                        LuaError error = LuaErrorFactory.fromThrowable(exception);
                        KonyApplication.getLogger().log(2, "KonyStartupInitializer", "Error code " + error.getErrorCode() + "\tError Message" + error.getErrorMessage());
                        if (!(exception instanceof LuaError)) {
                            KonyApplication.getLogger().log(2, "KonyStartupInitializer", Log.getStackTraceString(exception));
                        }
                        exceptionHandler.uncaughtException(arg0, exception);
                    }
                });
            }

            uiHandler = new Handler(Looper.myLooper()) {
                @Override
                public void handleMessage(final Message msg) {
                    // 99990 sets vmReadyFlag to 1 and, for a library, reports init status 1 with
                    // no error.
                    if (msg.what == 99990) {
                        KonyMain.vmReadyFlag = 1;
                        if (isLibrary) {
                            KonyLibrary.reportInitStatus(1, null);
                        }
                    } else if (msg.what == 99991) {
                        KonyStartupInitializer.this.showError(611, "Failed to load bytecode",null);
                        KonyMain.splashImageView.setAnimation(null);
                        KonyMain.splashImageView.setImageDrawable(null);
                        uiHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                KonyMain ctx = KonyMain.getActivityContext();
                                if (ctx != null)
                                    ((AppCompatActivity) ctx).finish();
                                System.exit(0);
                            }
                        }, 3000);
                    } else {
                        super.handleMessage(msg);
                    }

                }
            };
            KonyMain.setUiHandler(uiHandler);
        }
    }

    /**
     * Creates the VM, registers this object as its startup listener, and starts the looper thread
     * once; later calls do nothing while vmThread is set.
     */
    void startJsVm() {
        if (vmThread == null) {
            jsVm = new KonyJavaScriptVM();
            KonyMain.setScriptVm(jsVm);
            ((KonyJavaScriptVM) jsVm).setStartupListener(this);
            vmThread = new JsLooperThread();
            vmThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

                @Override
                public void uncaughtException(Thread t, final Throwable ex) {
                    // Every uncaught VM-thread error is converted to a LuaError so showError
                    // always gets a code and message; logging happens only when logUncaughtErrors
                    // is set.
                    LuaError err = LuaErrorFactory.fromThrowable(ex);
                    if (KonyMain.logUncaughtErrors) {
                        KonyApplication.getLogger().log(2, "KonyStartupInitializer", "Error code " + err.getErrorCode());
                        KonyApplication.getLogger().log(2, "KonyStartupInitializer", err.getErrorMessage());
                        if (!(ex instanceof LuaError)) {
                            KonyApplication.getLogger().log(2, "KonyStartupInitializer", Log.getStackTraceString(ex));
                        }
                    }

                    final LuaError err1 = err;
                    // The dialog must be shown on the UI thread; the original throwable is passed
                    // along so the dialog's positive result can forward it to the thread's default
                    // handler.
                    KonyMain.postToUiThread(new Runnable() {

                        @Override
                        public void run() {
                            KonyStartupInitializer.this.showError(err1.getErrorCode(), err1.getErrorMessage(), ex);
                        }
                    });
                }
            });
            KonyMain.setVmThread(vmThread);
            vmThread.start();
        }
    }


    /**
     * Starts the two hook threads first, then reads properties. For app type 3 the stream comes
     * from AppEnvironment; if that yields null, the packaged application.properties asset is used.
     */
    void loadAppProperties() {
        startPreInitThread();
        startAsyncInitThread();

        InputStream is = null;
        try {
            /*get application properties*/
            if (KonyMain.getAppType() == 3) {
                is = AppEnvironment.openApplicationProperties();
            }
            if (is == null) {
                is = KonyApplication.getAppContext().getAssets().open("application.properties");
            }
            appProperties = new Properties();

            appProperties.load(is);
            // checks for universal application, if yes and breakpoint exceeds load tab application properties
            String isUniversal = appProperties.getProperty("isUniversalApp");
            // For universal apps the screen diagonal is compared with the breakpoint. For example,
            // with a 7.0 breakpoint and an 8.0 inch screen, the device counts as a tablet and
            // tab/application.properties replaces the phone properties entirely rather than
            // merging with them.
            if (isUniversal != null && isUniversal.trim().equals("true")) {
                Object tabletBreakPointInInches = CommonUtil.parseValue(appProperties.getProperty("tabletBreakPointInInches"), 1);
                KonyApplication.isUniversalApp = true;
                double diagonalInches = CommonUtil.getScreenDiagonalInches();
                double breakPoint = KonyApplication.tabDefaultDiagonalInches;
                // If the property is absent or parses to null, the breakpoint falls back to
                // tabDefaultDiagonalInches.
                if (tabletBreakPointInInches != null) {
                    breakPoint = (Double) tabletBreakPointInInches;
                }
                if (diagonalInches >= breakPoint) {
                    KonyApplication.isTabletDevice = true;
                    // The phone stream is closed before the tablet file is opened, so only one
                    // stream is held in is.
                    CommonUtil.closeQuietly(is);
                    is = KonyApplication.getAppContext().getAssets().open("tab/application.properties");
                    appProperties = new Properties();
                    appProperties.load(is);
                }
            }
            KonyMain.setAppProperties(appProperties);

            String puillingOption = appProperties.getProperty("BUILD");
            // A debug build also enables uncaught-error logging, which initUiHandler and the VM
            // thread handler check.
            if (puillingOption != null && puillingOption.equals("debug")) {
                KonyMain.debugMode = true;
                String prefix = KonyMain.debugPrefix;
                KonyMain.logUncaughtErrors = true;
                // skip the debug dialog if requested
                String skip = appProperties.getProperty("SkipDebugDialog");
                if (skip != null && skip.trim().equals("true")) {
                    KonyMain.skipDebugDialog = true;
                }
            }
            String mode = appProperties.getProperty("AppMode");
            if (mode != null && mode.trim().equals("native")) {
                appMode = 1;
            } else if (mode != null && mode.trim().equals("wrapper")) {
                appMode = 3;
            } else if (mode != null && mode.trim().equals("mixed")) {
                appMode = 2;
            }
            KonyMain.setAppMode(appMode);

            //Enable ActionBar if enabled in application.properties and API >= 11.
            String actionBarEnabled = appProperties.getProperty("EnableActionBar");
            if (actionBarEnabled != null && actionBarEnabled.equalsIgnoreCase("true")) {
                // The action bar is enabled only if both the device and target SDK are at least
                // 11; otherwise setEnabled(false) is passed explicitly.
                boolean is11OrGreater = (KonyMain.sdkVersion >= 11 && KonyMain.targetSdkVersion >= 11);
                ActionBarHelper.setEnabled(is11OrGreater);
            }

            //Load the network trust configuration if NetworkTrustConfig is specified in the Application Properties
            String isEnableSSL = appProperties.getProperty("NetworkTrustConfig");
            // The key's presence alone, whatever its value, triggers loading the SSL and
            // public-key pinning configuration.
            if (isEnableSSL != null) {
                SslConfig.initialize();
                PublicKeyPinningManager.loadNetworkTrustConfig();
            }


            String enableJSBindings = appProperties.getProperty("EnableJSBindings");
            if (enableJSBindings != null && enableJSBindings.trim().equals("true")) {
                KonyMain.enableJSBindings = true;
            }

            String enableAppAutomation = appProperties.getProperty("EnableIdForAutomation");
            if (enableAppAutomation != null && enableAppAutomation.trim().equals("true")) {
                KonyMain.enableIdForAutomation = true;
            }


            //check whether vulkan option selected or not
            String enableVulkan = appProperties.getProperty("EnableVulkan");
            // Unlike the other flags, this one compares ignoring case and without trimming, so
            // "TRUE" matches but " true" does not.
            if ("true".equalsIgnoreCase(enableVulkan)) {
                KonyMain.enableVulkan=true ;
            }


            String pushNotificationType_temp = appProperties.getProperty("PushNotificationType");
            // An absent or empty value leaves the existing pushNotificationType unchanged.
            if (pushNotificationType_temp != null && !pushNotificationType_temp.equals(""))
                KonyApplication.pushNotificationType = Integer.parseInt(pushNotificationType_temp);

            // These automation and recording flags are honoured only in debug builds; enabling
            // automation also skips the debug dialog and starts automation immediately.
            if (KonyMain.debugMode) {
                String automation = appProperties.getProperty("AutomationEnabled");
                if (automation != null && automation.trim().equals("true")) {
                    KonyApplication.automationEnabled = true;
                    KonyMain.automationEnabled = true;
                    KonyMain.skipDebugDialog = true;
                    KonyApplication.startAutomation();
                }

                String automationCodeCoverage = appProperties.getProperty("JasmineAutomationCodeCoverage");
                if (automationCodeCoverage != null && automationCodeCoverage.trim().equals("true")) {
                    KonyApplication.jasmineCodeCoverage = true;
                }


                String widgetRecording = appProperties.getProperty("EnableWidgetRecording");
                if (widgetRecording != null && widgetRecording.trim().equals("true")) {
                    KonyMain.widgetRecordingEnabled = true;
                }

                String box2FlexConversion = appProperties.getProperty("EnableBox2FlexConversion");
                if (box2FlexConversion != null && box2FlexConversion.trim().equals("true")) {
                    KonyMain.enableBox2FlexConversion = true;
                }
            }

            // The isLibrary property can only switch library mode on, never off.
            if (!isLibrary) {
                String isLibProp = appProperties.getProperty("isLibrary");
                if (isLibProp != null && isLibProp.trim().equals("true")) {
                    isLibrary = true;
                }
            }

            is.close();

        } catch (IOException e) {
            // I/O failures are only logged, so callers continue with whatever appProperties held
            // when the failure happened.
            KonyApplication.getLogger().log(0, "KonyStartupInitializer", "" + e.getMessage() + e);
        } finally {
            // closeQuietly also covers the paths where an exception skipped the explicit close
            // above.
            CommonUtil.closeQuietly(is);
        }

    }

    /**
     * Same as the four-argument form with the forced flag false, so the real message shows only in
     * debug builds.
     */
    public void showError(int errCode, String error_msg,Throwable ex) {
        showError(errCode, error_msg, ex, false);
    }


    /**
     * Without an activity, the error is only logged, and the message is hidden unless in debug
     * mode. With an activity, a dialog titled with the code shows the real message when forced or
     * in debug mode, otherwise a generic one.
     */
    public void showError(int errCode, String error_msg,Throwable ex, boolean bForceShowErrorMessage) {
        final Context act_context = KonyMain.getActContext();
        if (act_context == null) {
            if (KonyMain.debugMode)
                KonyApplication.getLogger().log(0, "KonyStartupInitializer", "Error code=" + errCode + "Error message = " + error_msg);
            else
                KonyApplication.getLogger().log(0, "KonyStartupInitializer", "Error code=" + errCode + "Error message = Unexpected error");
            return;
        } else {
            AlertDialogHelper alert = new AlertDialogHelper(act_context);
            alert.setTitle("Error code " + errCode);
            String actualMsg;
            if (bForceShowErrorMessage)
                actualMsg = error_msg;
            else if (KonyMain.debugMode)
                actualMsg = error_msg;
            else
                actualMsg = "Unexpected error";

            alert.setMessage(actualMsg);
            alert.setType(1);
            alert.setResultListener(new AlertDialogHelper.ResultListener() {
                @Override
                public void onResult(boolean result) {
                    // A positive result hands the throwable to the VM thread's original handler
                    // captured in its constructor, so the default uncaught-exception behaviour
                    // then applies.
                    if(result) { 
                        vmThread.defaultExceptionHandler.uncaughtException(vmThread,ex);
                    }
                }
            });
            alert.showMessageDialog();
        }
    }

    /**
     * Hosts the JavaScript VM on its own looper. handler is volatile because it is assigned on
     * this thread but read from others.
     */
    static class JsLooperThread extends Thread {
        public volatile Handler handler;
        Thread.UncaughtExceptionHandler defaultExceptionHandler = null;

        public JsLooperThread() {
            // Captured at construction, before startJsVm installs its own handler, so showError
            // can later delegate to the default one.
            defaultExceptionHandler = getUncaughtExceptionHandler();
        }

        public void run() {
            Looper.prepare();

            handler = new Handler(Looper.myLooper()) {
                @Override
                public void handleMessage(final Message msg) {
                    // With an activity present, a progress indicator is shown for each message
                    // unless its bundle carries hideProgress set to true.
                    KonyMain activity = KonyMain.getActContext();
                    if (activity != null) {
                        Bundle bundle = msg.getData();
                        boolean bShowProgressIndicator = true;
                        if (bundle == null) {
                            bShowProgressIndicator = false;
                        } else if (bundle.containsKey("hideProgress")) {
                            boolean hide = (Boolean) bundle.get("hideProgress");
                            bShowProgressIndicator = !hide;
                        }

                        if (bShowProgressIndicator) {
                            activity.showProgressIndicator();
                        }
                    }

                    // Message 0 is the one-time start. On a first or updated launch, every root
                    // asset ending in .prop is loaded as an i18n bundle named by the text before
                    // ".prop", for example "en_US.prop" becomes "en_US". Both launch flags are
                    // then cleared so later launches skip this step.
                    if (msg.what == 0 && !KonyStartupInitializer.firstRunDone) {
                        KonyStartupInitializer.firstRunDone = true;
                        if (startupState.isFirstLaunch() || startupState.isUpdatedLaunch()) {
                            //this is first run., loading packaged resources and source tables to i18n tables
                            KonyApplication.getLogger().log(0, "KonyStartupInitializer", "First run.... loading packaged I18N resources");
                            try {
                                Context ctx = KonyApplication.getAppContext();
                                String[] propFiles = ctx.getAssets().list("");
                                I18nResolver iObj = I18nResolver.getInstance(ctx);
                                for (String file : propFiles) {
                                    if (file.endsWith(".prop")) {
                                        KonyApplication.getLogger().log(0, "KonyStartupInitializer", "loading i18n prop :" + file);
                                        InputStream is = ctx.getAssets().open(file);
                                        iObj.loadResourceBundle(is, file.substring(0, file.indexOf(".prop")));
                                        CommonUtil.closeQuietly(is);
                                    }
                                }
                            } catch (IOException e) {
                                KonyApplication.getLogger().log(0, "KonyStartupInitializer", "" + e.getMessage());
                            }
                            startupState.setFirstLaunch(false);
                            startupState.setUpdatedLaunch(false);
                        }

                        // With an activity, the application starts only when showPreview returns
                        // false; without an activity it always starts.
                        if (KonyMain.getActContext() != null) {
                            if (!KonyMain.getActContext().showPreview()) {
                                ((KonyJavaScriptVM) jsVm).startApplication();
                            }
                        } else {
                            ((KonyJavaScriptVM) jsVm).startApplication();
                        }

                        // Tells the UI thread the VM is ready, which sets vmReadyFlag there.
                        if (KonyMain.notifyVmReady)
                            uiHandler.sendEmptyMessage(99990);

                    } else if (msg.what == 6) {
                        handler.removeMessages(1, msg.obj);
                    } else if (msg.what == 1 || msg.what == 7) {
                        boolean removeDuplicate = false;
                        if (activity != null) {
                            Bundle bundle = msg.getData();
                            if (bundle != null) {
                                if (msg.obj instanceof Function) {
                                    Function function = (Function) msg.obj;
                                    if (function != null) {
                                        KonyApplication.getLogger().log(0, "KonyStartupInitializer", "Executing js function : " + function.jscallbackName);
                                    }
                                }
                                if (!bundle.containsKey("keepVKBOpen"))
                                    activity.hideKeyboard();
                                // Duplicate dropping applies only to what 1 messages whose bundle
                                // has DropMultipleTaps.
                                if (bundle.containsKey("DropMultipleTaps") && msg.what == 1) {
                                    removeDuplicate = true;
                                }
                            }
                            if (msg.what != 7 || bundle == null || !bundle.containsKey("hideProgress")) {
                                activity.lockUserInteraction();
                            }
                        }
                        ((KonyJavaScriptVM) jsVm).handleScriptMessage(msg);
                        // After the script runs, a what 6 message with the same obj is placed at
                        // the front of the queue, so it is handled next and removes still-queued
                        // taps for that function. For example, three quick taps queue three
                        // messages; the first runs and the other two are dropped.
                        if (removeDuplicate) {
                            Message dummy = Message.obtain();
                            dummy.what = 6;
                            dummy.obj = msg.obj;
                            handler.sendMessageAtFrontOfQueue(dummy);
                        }
                    }
                    // Runs after every message, including 0 and 6, whenever an activity exists.
                    if (activity != null)
                        activity.onScriptMessageHandled();

                }
            };
            // The handler is published before the first message is sent so other threads can post
            // to the VM from then on.
            KonyMain.getVmHandlerHolder().setHandler(handler);
            // The start is delayed by 1000 ms only in a debug build that shows the debug dialog
            // and has no activity yet; otherwise message 0 is sent at once.
            if (KonyMain.debugMode && !KonyMain.skipDebugDialog && KonyMain.getActivityContext() == null) {
                // in debug mode without an activity, delay the first message
                handler.sendEmptyMessageDelayed(0, 1000L);
            } else {
                handler.sendEmptyMessage(0);
            }

            // Blocks this thread processing messages for as long as the looper runs.
            Looper.loop();
        }
    }

    /**
     * Returns 1 until init2 has called computeMode, since that is the field's initial value.
     */
    public int getMode() {
        return runMode;
    }

    /**
     * Debug builds use mode 1; every other build uses mode 2.
     */
    int computeMode() {
        if (KonyMain.debugMode)
            return 1;
        else
            return 2;
    }

    /**
     * Empty by default. It runs on the background thread only for protected builds and only while
     * the device is not flagged rooted.
     */
    public void rootCheckHook()
    {}

    /**
     * Empty by default. It runs after rootCheckHook on the same background thread, and is skipped
     * if the device is flagged rooted by then.
     */
    public void postInitHook()
    {}

    /**
     * Empty by default; it runs on its own thread, started at the beginning of loadAppProperties.
     */
    public void preInitHook() {}

    /**
     * Empty by default; it runs on its own thread alongside the pre-init thread and property
     * loading.
     */
    public void asyncInitHook() {}

    /**
     * Empty by default; it is called right after the callbacks are stored.
     */
    public void afterFridaSetup()
    {}


    /**
     * Stores both callbacks with the application object, then runs the empty after-setup hook so a
     * subclass can react.
     */
    public void setFridaCallbacks(Object onDetectionCallback, Object onDisablementCallback) {
        KonyApplication.setFridaCallbacks(onDetectionCallback,onDisablementCallback);
        afterFridaSetup();
    }

}
