/*
 * Reached by each alarm that Scheduler sets: posts a notification named for the prayer, plays the
 * adhan while the sound setting is on, and schedules the alarms again so eight days stay set.
 */
package sh.surge.helala.adhan;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;

public class AdhanReceiver extends BroadcastReceiver {
  static final String CHANNEL = "adhan";

  @Override public void onReceive(Context ctx, Intent intent) {
    int idx = intent.getIntExtra(Scheduler.EXTRA_INDEX, 0);
    String name = PrayerTimes.NAMES[idx];
    NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    Notification.Builder nb;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      nm.createNotificationChannel(new NotificationChannel(CHANNEL,
          ctx.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
      nb = new Notification.Builder(ctx, CHANNEL);
    } else {
      nb = new Notification.Builder(ctx);
    }
    nm.notify(idx, nb.setSmallIcon(R.drawable.ic_small).setContentTitle(name)
        .setContentText("حان الآن موعد أذان " + name).setAutoCancel(true).build());

    if (Speak.soundOn(ctx)) {
      MediaPlayer mp = MediaPlayer.create(ctx, R.raw.adhan);
      if (mp != null) {
        mp.setOnCompletionListener(MediaPlayer::release);
        mp.start();
      }
    }
    Scheduler.scheduleAll(ctx);
  }
}
