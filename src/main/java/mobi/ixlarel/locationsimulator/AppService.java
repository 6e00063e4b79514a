/*
 * Foreground service that shows a custom status-bar notification while a location is being mocked.
 * onCreate registers this service as a MockLocation listener and builds the notification. onTick
 * and onMeters rewrite the notification's text views and post it again, and onMockTimeOut stops
 * the service. A tap on the stop button comes back through onStartCommand, which halts mocking.
 * The listener added in onCreate is removed in onDestroy.
 */
package mobi.ixlarel.locationsimulator;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.RemoteViews;

import java.util.concurrent.TimeUnit;

import mobi.ixlarel.library.core.component.BaseService;
import mobi.ixlarel.library.core.utils.Utils;
import mobi.ixlarel.locationsimulator.object.MockLocation;

public class AppService extends BaseService implements MockLocation.MockLocationListener {
    /**
     * Built once in onCreate and posted again under the same id whenever the views change.
     */
    Notification _notification;
    RemoteViews _remoteViews;

    @Override
    public void onCreate() {
        super.onCreate();
        MockLocation.get().addMockLocationListener(this);

        Intent openAppIntent = new Intent(this, MainActivity.class);
        PendingIntent pOpenAppIntent = PendingIntent.getActivity(this,
                0,
                openAppIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);


        _remoteViews = new RemoteViews(getPackageName(), R.layout.notification_status_bar);
        // The distance line is shown only for route mocking. This is decided once, at creation, so
        // a later config change is not reflected until the service is created again.
        _remoteViews.setViewVisibility(R.id.lblDistance, MockLocation.get().Config.isRoute() ? View.VISIBLE : View.GONE);

        Intent stopMockLocationIntent = new Intent(this, AppService.class);
        stopMockLocationIntent.setAction(Constants.ACTION.STOP_MOCK_LOCATION);
        _remoteViews.setOnClickPendingIntent(R.id.btnStop, PendingIntent.getService(this, 0, stopMockLocationIntent, 0));

        String notificationTitle = getString(R.string.app_name);


        NotificationCompat.Builder builder = Utils.getOreoCompatibleNotificationBuilder(this, Constants.NOTIFICATION.CHANNEL_ID, Constants.NOTIFICATION.CHANNEL_NAME, true)
                .setContentIntent(pOpenAppIntent)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(notificationTitle)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSmallIcon(R.drawable.ic_notification_foreground)
                .setTicker(notificationTitle)
                .setWhen(System.currentTimeMillis())
                .setCustomContentView(_remoteViews);

        _notification = builder.build();

        // Plain assignment drops any flag bits the builder set and keeps only the ongoing flag.
        _notification.flags = Notification.FLAG_ONGOING_EVENT;

        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // This replaces the content intent set on the builder, so a tap opens MainActivity in a
        // fresh task. That one matches this intent, and is cancelled so the task flags are kept.
        _notification.contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        startForeground(Constants.NOTIFICATION.ID, _notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // A START_STICKY restart may deliver a null intent, and a plain start from the drawer has
        // no action, so both are checked before the compare.
        if (intent != null && intent.getAction() != null && intent.getAction().equals(Constants.ACTION.STOP_MOCK_LOCATION)) {
            MockLocation.get().stop();

            // Lets receivers in this process that are registered for the same action learn that
            // mocking was stopped from the notification.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Constants.ACTION.STOP_MOCK_LOCATION));

            AppService.this.stopSelf();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Removed before teardown so the singleton keeps no callback into a destroyed service.
        MockLocation.get().removeMockLocationListener(this);
        super.onDestroy();
    }

    @Override
    public void onMockTimeOut() {
        //stop service so user know event
        AppService.this.stopSelf();
    }

    @Override
    public void onTick(long millisUntilFinished) {

        long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
        // Minutes are whole minutes and seconds are the remainder: 125000 ms gives 2 and 5.
        long second = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60;


        _remoteViews.setTextViewText(R.id.lblTime, String.format(getString(R.string.notification_time), minutes , second));
        // Posting again with the same id pushes the changed RemoteViews into the visible
        // notification.
        startForeground(Constants.NOTIFICATION.ID, _notification);
    }

    @Override
    public void onMeters(long millisUntilFinished) {
        // Shows the value divided by 1000 with a fraction, so 2500 appears as 2.5.
        _remoteViews.setTextViewText(R.id.lblDistance, String.format(getString(R.string.notification_distance), (float)millisUntilFinished/1000));
        startForeground(Constants.NOTIFICATION.ID, _notification);
    }
}
