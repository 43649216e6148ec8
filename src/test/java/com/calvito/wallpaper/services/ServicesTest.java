package com.calvito.wallpaper.services;

import android.app.Service;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calvito.wallpaper.AppTest;
import com.calvito.wallpaper.setting.SettingConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ServicesTest extends AppTest {

    /** The one Timer thread that appeared since before. */
    private static Thread newTimerThread(Set<Thread> before) {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // TimerThread is package-private in java.util, so it is matched by class name; the
            // first new one found is returned.
            if (!before.contains(thread) && thread.getClass().getName().equals("java.util.TimerThread")) {
                return thread;
            }
        }
        throw new AssertionError("no timer started");
    }

    /** The one task on the Timer thread that appeared since before; read from java.util's own fields. */
    private static TimerTask newTimerTask(Set<Thread> before) throws Exception {
        Thread thread = newTimerThread(before);
        Object queue = field(thread.getClass(), thread, "queue");
        // TaskQueue keeps its tasks as a heap starting at index 1, so [1] is the next task due and
        // [0] is unused.
        return ((TimerTask[]) field(queue.getClass(), queue, "queue"))[1];
    }

    private static Object field(Class<?> type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private String runAndTakeStartedService(TimerTask task) {
        // Clearing first means null is returned only when this run started no service.
        shadowOf(app).clearStartedServices();
        task.run();
        Intent started = shadowOf(app).getNextStartedService();
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void listenerRunsDailyFromMidnightAndStartsTheChangeAsTheSettingsSay() throws Exception {
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        ServiceController<ListenSevices> controller = Robolectric.buildService(ListenSevices.class).create();
        assertEquals(Service.START_STICKY, controller.get().onStartCommand(new Intent(), 0, 1));
        TimerTask task = newTimerTask(before);
        // The first run must fall on the next local midnight: at 15:20 on the 3rd, that is
        // 00:00:00.000 on the 4th.
        Calendar midnight = Calendar.getInstance();
        midnight.add(Calendar.DAY_OF_MONTH, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        assertEquals(midnight.getTimeInMillis(), field(TimerTask.class, task, "nextExecutionTime"));
        // Timer keeps a fixed-delay period negated.
        assertEquals(-TimeUnit.DAYS.toMillis(1), field(TimerTask.class, task, "period"));

        // The runs cover the rules: change off starts nothing; change on with wifi required and no
        // wifi network set starts nothing; wifi not required starts ChangeSevices; wifi required
        // with a connected wifi network starts it too.
        SettingConfig.WriteSettingBoolean(app, SettingConfig.CHANGE, false);
        assertNull(runAndTakeStartedService(task));
        SettingConfig.WriteSettingBoolean(app, SettingConfig.CHANGE, true);
        assertNull(runAndTakeStartedService(task));
        SettingConfig.WriteSettingBoolean(app, SettingConfig.WIFI, false);
        assertEquals(ChangeSevices.class.getName(), runAndTakeStartedService(task));
        SettingConfig.WriteSettingBoolean(app, SettingConfig.WIFI, true);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(ChangeSevices.class.getName(), runAndTakeStartedService(task));
    }

    @Test
    public void destroyedListenerStopsItsTimerAndIsRestartedByRestartListenerWhenChangeIsOn() throws Exception {
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        ServiceController<ListenSevices> controller = Robolectric.buildService(ListenSevices.class).create();
        // The timer thread already exists after create() alone, before any start command.
        Thread timer = newTimerThread(before);
        shadowOf(app).clearStartedServices();
        controller.destroy();
        // destroy() must cancel the Timer so its thread ends; join waits at most 5 seconds before
        // the check.
        timer.join(5000);
        assertFalse(timer.isAlive());
        // Idling the looper delivers the "change.restart" broadcast sent on destroy, whose
        // receiver starts ListenSevices again while change is on.
        idleFor(0);
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(intent -> "change.restart".equals(intent.getAction())));
        assertEquals(ListenSevices.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        SettingConfig.WriteSettingBoolean(app, SettingConfig.CHANGE, false);
        app.sendBroadcast(new Intent("change.restart"));
        idleFor(0);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void changeSetsTheDaysWallpaperFromTheServer() throws Exception {
        startServer();
        setSex("girl");
        final ChangeSevices service = Robolectric.buildIntentService(ChangeSevices.class).create().get();
        // IntentService runs onHandleIntent on its own worker thread.
        Thread worker = new Thread(() -> service.onHandleIntent(new Intent()));
        worker.start();
        waitFor(() -> !worker.isAlive());
        WallpaperManager manager = WallpaperManager.getInstance(app);
        Bitmap wallpaper = shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM);
        // The server's images are always 360x640, so a bitmap of the display width and the
        // manager's desired minimum height shows the service scaled it to those sizes.
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, wallpaper.getWidth());
        assertEquals(manager.getDesiredMinimumHeight(), wallpaper.getHeight());
    }
}
