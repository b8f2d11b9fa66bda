/*
 * Application subclass that keeps itself in a static field so any class can reach a Context
 * through getContext(). On startup it sets up the image loader, MiPush registration with its
 * logger, and one shared MessageReceiver.DemoHandler. Its static helpers build file paths under
 * external storage, query screen size and network state, and read or write app settings. Every
 * setting lives in the private "preference" SharedPreferences file: setters commit synchronously,
 * and getters return a fixed default when the key is absent. The static methods all go through
 * getContext(), so they expect the framework to have constructed App first.
 */
package com.sydelix.sajiao;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;
import android.view.WindowManager;

import com.sydelix.receiver.MessageReceiver;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.util.List;

/**
 * 配置文件
 */
public class App extends Application {
    /**
     * Log tag under which the MiPush logger installed in onCreate writes everything.
     */
    public final static String TAG = "com.sydelix.sajiao";
    private static final String APP_SHARED_PREFERENCES = "app";
    /**
     * Filled by the constructor so static methods can reach the running instance without a Context
     * argument.
     */
    private static Application app = null;
    /**
     * Built once in onCreate and handed out by getHandler(), which returns null until onCreate has
     * run.
     */
    private static MessageReceiver.DemoHandler handler = null;
    /**
     * Passed together with APP_KEY to MiPushClient.registerPush in onCreate.
     */
    public static final String APP_ID = "YOUR_MIPUSH_APP_ID";
    public static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";

    /**
     * The framework calls this when it creates the process's Application, and that call is what
     * fills the static app field.
     */
    public App() {
        super();
        app = this;
    }

    public static Context getContext() {
        // When no instance exists yet, a new App is constructed directly; its constructor also
        // stores itself into app.
        if (app == null) {
            app = new App();
        }
        return app;
    }

    //存放处理好的音乐
    public static File proceMusicFile(String path) {
        // Creates the sajiao folder on external storage if it is missing; the returned File is
        // only named, never created.
        File file = new File( Environment.getExternalStorageDirectory() + "/sajiao" );
        if (!file.exists()) {
            file.mkdirs();
        }
        // Every ".mp3" in path is removed, so "song.mp3" maps to <external>/sajiao/song; a null
        // path throws NullPointerException.
        return new File( Environment.getExternalStorageDirectory() + "/sajiao/" +
                path.replace( ".mp3", "" ) );
    }

    //存放处理好的音乐并保存至声音文件夹中
    public static File proceMusicAndSaveFile(String path) {
        // Same pattern as proceMusicFile but under the shengying folder, and the name is kept as
        // given, so "song.mp3" stays "song.mp3".
        File file = new File( Environment.getExternalStorageDirectory() + "/shengying" );
        if (!file.exists()) {
            file.mkdirs();
        }
        return new File( Environment.getExternalStorageDirectory() + "/shengying/" +
                path );
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // NORM_PRIORITY - 2 gives loader threads priority 3, below normal work. LIFO serves the
        // newest image request first, so images for what is on screen now load before older
        // requests. Disk cache files are named by an MD5 hash of the image URI.
        ImageLoaderConfiguration config
                = new ImageLoaderConfiguration.Builder( getContext() )
                .threadPriority( Thread.NORM_PRIORITY - 2 )
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator( new Md5FileNameGenerator() )
                .tasksProcessingOrder( QueueProcessingType.LIFO )
                .writeDebugLogs()
                .build();
        // Must run before any ImageLoader.getInstance() use elsewhere, because the loader is
        // unusable until it is initialised.
        ImageLoader.getInstance().init( config );
        // Registers with MiPush using the two constants; Application.onCreate runs in every
        // process of the app, so this runs in each of them.
        MiPushClient.registerPush( this, APP_ID, APP_KEY );
        // 日志相关
        Logger.setLogger( this, new LoggerInterface() {
            // Tags supplied by the SDK are dropped; all SDK output goes to logcat at debug level
            // under TAG.
            @Override
            public void setTag(String tag) {
                // ignore
            }

            @Override
            public void log(String content, Throwable t) {
                Log.d( TAG, content, t );
            }

            @Override
            public void log(String content) {
                Log.d( TAG, content );
            }
        } );

        // The null check keeps one handler per process; it is built on the application context
        // rather than an Activity.
        if (handler == null) {
            handler = new MessageReceiver.DemoHandler( getApplicationContext() );
        }
    }

    /**
     * Returns true only when a running process has this process's pid and a name equal to the
     * package name, meaning the code is running in the main process.
     */
    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService( Context.ACTIVITY_SERVICE ));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals( info.processName )) {
                return true;
            }
        }
        return false;
    }

    public static MessageReceiver.DemoHandler getHandler() {
        return handler;
    }

    /**
     * Both size getters fetch the WindowManager through getWindow() and read the default display's
     * size in pixels.
     */
    public static int getScreenWidth() {
        WindowManager wm = getWindow();
        return wm.getDefaultDisplay().getWidth();
    }

    public synchronized static int getScreenHeight() {
        WindowManager wm = getWindow();
        return wm.getDefaultDisplay().getHeight();
    }

    /**
     * Synchronized on App.class like every preference method, so reads and writes from different
     * threads in this process do not interleave. The value is stored under key "province".
     */
    public synchronized static void setProvince(String mDefaultCounty) {

        // Every setter follows this pattern: open the "preference" file, edit, then commit(),
        // which writes on the calling thread and returns only when done.
        SharedPreferences pre = getContext().getSharedPreferences( "preference", Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = pre.edit();

        editor.putString( "province", mDefaultCounty );
        editor.commit();
    }

    public synchronized static String getProvince() {
        SharedPreferences pre = getContext().getSharedPreferences( "preference", Context.MODE_PRIVATE );
        // Returns an empty string until setProvince has stored a value.
        return pre.getString( "province", "" );
    }

    /**
     * Stored under key "setIsOn", which isOn reads back.
     */
    public synchronized static void setIsOn(boolean isOn) {
        SharedPreferences pre = getContext().getSharedPreferences( "preference", Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = pre.edit();

        editor.putBoolean( "setIsOn", isOn );
        editor.commit();
    }


    public synchronized static boolean isOn() {
        SharedPreferences pre = getContext().getSharedPreferences( "preference",
                Context.MODE_PRIVATE );
        // Defaults to true, so the setting counts as on until setIsOn(false) has been saved.
        return pre.getBoolean( "setIsOn", true );
    }

    public synchronized static void setPersonalImagePath(String ImagePath) {
        SharedPreferences pre = getContext().getSharedPreferences( "preference",
                Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = pre.edit();

        // Image-path setters each use their own key, and their getters return an empty string when
        // nothing has been saved.
        editor.putString( "PersonalImagePath", ImagePath );

        editor.commit();
    }

    public synchronized static String getPersonalImagePath() {
        SharedPreferences pre = getContext().getSharedPreferences( "preference",
                Context.MODE_PRIVATE );
        return pre.getString( "PersonalImagePath", "" );
    }

    public synchronized static void setqudianImagePath(String ImagePath) {
        SharedPreferences pre = getContext().getSharedPreferences( "preference",
                Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = pre.edit();

        // Key "setqudianImagePath" is shared with getqudianImagePath; both must keep the same key
        // or saved paths are lost.
        editor.putString( "setqudianImagePath", ImagePath );

        editor.commit();
    }

    public synchronized static String getqudianImagePath() {
        SharedPreferences pre = getContext().getSharedPreferences( "preference",
                Context.MODE_PRIVATE );
        return pre.getString( "setqudianImagePath", "" );
    }

    public synchronized static void setLaidianImagePath(String ImagePath) {
        SharedPreferences pre = getContext().getSharedPreferences( "preference",
                Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = pre.edit();

        // Key "setLaidianImagePath" is read back by getLaidianImagePath.
        editor.putString( "setLaidianImagePath", ImagePath );

        editor.commit();
    }

    public synchronized static String getLaidianImagePath() {
        SharedPreferences pre = getContext().getSharedPreferences( "preference",
                Context.MODE_PRIVATE );
        return pre.getString( "setLaidianImagePath", "" );
    }

    public synchronized static void setXiaomi(String ImagePath) {
        SharedPreferences pre = getContext().getSharedPreferences( "preference",
                Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = pre.edit();

        // The value is stored under key "Xiaomi" whatever the parameter name suggests.
        editor.putString( "Xiaomi", ImagePath );

        editor.commit();
    }

    public synchronized static String getXiaomi() {
        SharedPreferences pre = getContext().getSharedPreferences( "preference",
                Context.MODE_PRIVATE );
        return pre.getString( "Xiaomi", "" );
    }

    public synchronized static void setImageType(String ImagePath) {
        SharedPreferences pre = getContext().getSharedPreferences( "preference",
                Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = pre.edit();

        // Stored under key "ImageType"; getImageType returns an empty string when unset.
        editor.putString( "ImageType", ImagePath );

        editor.commit();
    }

    public synchronized static String getImageType() {
        SharedPreferences pre = getContext().getSharedPreferences( "preference",
                Context.MODE_PRIVATE );
        return pre.getString( "ImageType", "" );
    }

    public synchronized static void setquImageType(String ImagePath) {
        SharedPreferences pre = getContext().getSharedPreferences( "preference",
                Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = pre.edit();

        // Stored under key "getquImageType", which getquImageType reads back.
        editor.putString( "getquImageType", ImagePath );

        editor.commit();
    }

    public synchronized static String getquImageType() {
        SharedPreferences pre = getContext().getSharedPreferences( "preference",
                Context.MODE_PRIVATE );
        return pre.getString( "getquImageType", "" );
    }

    public synchronized static void setRoboVisible(boolean ImagePath) {
        SharedPreferences pre = getContext().getSharedPreferences( "preference",
                Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = pre.edit();

        // Key "setRoboVisible"; the boolean parameter is written as is.
        editor.putBoolean( "setRoboVisible", ImagePath );

        editor.commit();
    }


    public synchronized static boolean isRoboVisible() {
        SharedPreferences pre = getContext().getSharedPreferences( "preference",
                Context.MODE_PRIVATE );
        // Defaults to true, unlike the ads, apps, publish and save flags, which default to false.
        return pre.getBoolean( "setRoboVisible", true );
    }

    public synchronized static void setCity(String mCityName) {
        SharedPreferences pre = getContext().getSharedPreferences( "preference", Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = pre.edit();
        editor.putString( "city", mCityName );
        editor.commit();
    }


    public synchronized static boolean isAdsVisible() {
        SharedPreferences pre = getContext().getSharedPreferences( "preference", Context.MODE_PRIVATE );
        // Defaults to false, so ads stay hidden until setAdsVisible(true) is saved.
        return pre.getBoolean( "setAdsVisible", false );
    }

    public synchronized static void setAdsVisible(boolean isVisible) {
        SharedPreferences pre = getContext().getSharedPreferences( "preference", Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = pre.edit();
        editor.putBoolean( "setAdsVisible", isVisible );
        editor.commit();
    }

    public synchronized static boolean isAppsVisible() {
        SharedPreferences pre = getContext().getSharedPreferences( "preference", Context.MODE_PRIVATE );
        return pre.getBoolean( "setAppsVisible", false );
    }

    public synchronized static void setAppsVisible(boolean isVisible) {
        SharedPreferences pre = getContext().getSharedPreferences( "preference", Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = pre.edit();
        editor.putBoolean( "setAppsVisible", isVisible );
        editor.commit();
    }

    public synchronized static boolean isPublish() {
        SharedPreferences pre = getContext().getSharedPreferences( "preference", Context.MODE_PRIVATE );
        // Stays false until something saves true; InstallAppReceiver does so when a package
        // installs while MainActivity.WhichJingru is 2.
        return pre.getBoolean( "setPublish", false );
    }

    public synchronized static void setPublish(boolean isVisible) {
        SharedPreferences pre = getContext().getSharedPreferences( "preference", Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = pre.edit();
        editor.putBoolean( "setPublish", isVisible );
        editor.commit();
    }

    public synchronized static boolean isSave() {
        SharedPreferences pre = getContext().getSharedPreferences( "preference", Context.MODE_PRIVATE );
        // InstallAppReceiver sets this to true when a package installs while
        // MainActivity.WhichJingru is 3.
        return pre.getBoolean( "setSave", false );
    }

    public synchronized static void setSave(boolean isSave) {
        SharedPreferences pre = getContext().getSharedPreferences( "preference", Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = pre.edit();
        editor.putBoolean( "setSave", isSave );
        editor.commit();
    }

    public synchronized static String getCity() {
        SharedPreferences pre = getContext().getSharedPreferences( "preference", Context.MODE_PRIVATE );
        // Returns an empty string until setCity has stored a value.
        return pre.getString( "city", "" );
    }

    public synchronized static void setDist(String mCityName) {
        SharedPreferences pre = getContext().getSharedPreferences( "preference", Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = pre.edit();
        // Stored under key "dist"; getDist returns an empty string when unset.
        editor.putString( "dist", mCityName );
        editor.commit();
    }

    public synchronized static String getDist() {
        SharedPreferences pre = getContext().getSharedPreferences( "preference", Context.MODE_PRIVATE );
        return pre.getString( "dist", "" );
    }

    public static boolean isWifiConnected(Context context) {
        // The context argument is not read; the ConnectivityManager comes from getContext().
        ConnectivityManager connMgr = (ConnectivityManager) getContext()
                .getSystemService( Context.CONNECTIVITY_SERVICE );
        NetworkInfo mWiFiNetworkInfo = connMgr.getNetworkInfo( ConnectivityManager.TYPE_WIFI );
        // Returns false when the device reports no Wi-Fi network info at all, and otherwise that
        // network's connected state.
        return mWiFiNetworkInfo != null ? mWiFiNetworkInfo.isConnected() : false;
    }

    public static boolean isMobileConnected(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) getContext().getSystemService( Context.CONNECTIVITY_SERVICE );
        NetworkInfo mMobileNetworkInfo = mConnectivityManager.getNetworkInfo( ConnectivityManager.TYPE_MOBILE );
        // Mirrors isWifiConnected for the mobile network: false when no mobile network info
        // exists.
        return mMobileNetworkInfo != null ? mMobileNetworkInfo.isConnected() : false;
    }

    public static WindowManager getWindow() {
        // Shared by the screen-size getters; calling it before any App exists goes through
        // getContext()'s fallback.
        return (WindowManager) getContext().getSystemService( Context.WINDOW_SERVICE );
    }

}
