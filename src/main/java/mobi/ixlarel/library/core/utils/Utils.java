package mobi.ixlarel.library.core.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers shared by the library and its apps.
 */
public class Utils {
    public final static String PREF_KEY_UTILS_LOG = "PREF_KEY_UTILS_LOG";

    /**
     * Huawei's page where an app is allowed to launch and run in the background.
     */
    private final static ComponentName HUAWEI_BATTERY_LAUNCH = new ComponentName("com.huawei.systemmanager",
            "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");

    //region Notification

    /**
     * From Oreo on, a notification needs its channel, which is created here (creating it again
     * changes nothing).
     */
    public static NotificationCompat.Builder getOreoCompatibleNotificationBuilder(Context context, String channelId, String channelName, boolean isHighImportance) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName,
                    isHighImportance ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_DEFAULT);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        return new NotificationCompat.Builder(context, channelId);
    }

    //endregion

    //region Resources

    public static String getResStringByLocale(Context context, int resId, Locale locale) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration).getString(resId);
    }

    /**
     * Draws the drawable into a bitmap of the given size; a tint color of 0 keeps its own colors.
     */
    public static Bitmap createBitmap(Context context, int drawableRes, int width, int height, int tintColor) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes).mutate();
        if (tintColor != 0) {
            drawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    //endregion

    //region Battery

    public static boolean isIgnoreBatteryOptimization(Context context) {
        // Before Marshmallow there is no battery optimization to be exempt from.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    public static void openBatteryOptimizationPage(Context context) {
        context.startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
    }

    /**
     * Asks the user to exempt this app; needs the REQUEST_IGNORE_BATTERY_OPTIMIZATIONS permission.
     */
    public static void promptIgnoreBatteryOptimization(Context context) {
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }

    public static boolean isManufacturerBatteryLaunchPageAvailable(Context context) {
        return context.getPackageManager().resolveActivity(new Intent().setComponent(HUAWEI_BATTERY_LAUNCH), PackageManager.MATCH_DEFAULT_ONLY) != null;
    }

    public static void openManufacturerBatteryLaunchPage(Context context) {
        context.startActivity(new Intent().setComponent(HUAWEI_BATTERY_LAUNCH));
    }

    //endregion

    //region Play Store

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the app's page in the Play Store app, or in the browser when no store app is there.
     */
    public static void openPlayStorePage(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        }
        // The context may be the application's, which needs a new task to start an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    //endregion

    /**
     * Appends a timed line to the log that the Log screen shows, and to logcat.
     */
    public static void log(Context context, String message) {
        Log.d("Utils", message);
        String time = new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putString(PREF_KEY_UTILS_LOG, prefs.getString(PREF_KEY_UTILS_LOG, "") + time + " " + message + "\n").apply();
    }
}
