/*
 * Replays the launch and prints the result without asserting it. It resets statics, resolves the
 * launcher intent from the package manager, builds that activity and waits until it starts
 * another, then builds the game screen from that intent. After two seconds it lists the object
 * statics the toolkits hold and runs each call from the cpp property, with two seconds after each.
 * It ends by printing the view tree, the received callbacks, posted notifications, scheduled
 * alarms and the log. It fails only when a wait times out or a step throws.
 */
package com.raldanex.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

/**
 * The program's start under Robolectric: Android's launch of the launcher activity, then the
 * game screen it opens, printed. -Dcpp="Class.method(args);..." makes the C++ game's calls on
 * the game screen (classes of cn.privorio.toolkits and org.cocos2dx.cpp; a Context parameter gets
 * the game screen); back() presses the back key, pause() and resume() take the game screen out
 * of the foreground and back, and fireAlarm() fires the next alarm.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Statics go back to their first-load values, so the launch looks like a cold start even
        // after other tests in the same run.
        Game.newProcess();
        Application app = RuntimeEnvironment.getApplication();
        // Needs a launcher activity in the manifest, because the lines below read this intent's
        // component.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("launcher intent: " + launch);
        long shown = System.nanoTime();
        // The launcher class is loaded by name and given the launch intent, as Android would start
        // it.
        Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        Game.idleUntil("the splash to run out", () -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Elapsed time counts from before the splash was built, so it includes its setup;
        // nanoseconds are divided by 1,000,000, e.g. 312,400,000 ns prints as 312 ms.
        System.out.printf("%s started %s after %d ms, transition %s/%s, finishing: %b%n", splash.getClass().getSimpleName(),
                next.getComponent().getClassName(), (System.nanoTime() - shown) / 1000000,
                name(shadowOf(splash).getPendingTransitionEnterAnimationResourceId()),
                name(shadowOf(splash).getPendingTransitionExitAnimationResourceId()), splash.isFinishing());

        // Building from the splash's intent passes on any extras it set.
        ActivityController<AppActivity> screen = Robolectric.buildActivity(AppActivity.class, next).setup();
        AppActivity game = screen.get();
        // Two seconds lets start-up loads and callbacks settle before anything is read.
        Game.idleFor(2000);
        // Only static fields holding objects are shown, skipping primitives, Strings and nulls, so
        // the list is what the toolkits have taken hold of.
        for (String toolkit : new String[]{"AdmobLibrary", "DeviceLibrary", "FunctionLibrary", "FirebaseAnalyticsLibrary", "RemoteConfigLibrary"})
            for (Field f : Class.forName("cn.privorio.toolkits." + toolkit).getDeclaredFields())
                if (Modifier.isStatic(f.getModifiers()) && !f.getType().isPrimitive() && f.getType() != String.class) {
                    f.setAccessible(true);
                    if (f.get(null) != null)
                        System.out.println(toolkit + " keeps " + f.getName() + " = " + f.get(null));
                }
        // Calls are split on semicolons, e.g. -Dcpp="AdmobLibrary.requestBannerAds(); pause()"; an
        // unset or blank property gives none.
        String calls = System.getProperty("cpp", "").trim();
        for (String call : calls.isEmpty() ? new String[0] : calls.split(";")) {
            System.out.println("C++ calls " + call.trim() + " -> " + call(screen, call.trim()));
            // Each call gets two seconds for the loads and callbacks it starts.
            Game.idleFor(2000);
        }

        System.out.println("\n== screen: " + game.getClass().getName() + (game.isFinishing() ? " (finishing)" : ""));
        print(game.getWindow().getDecorView().findViewById(android.R.id.content), "");
        System.out.println("\n== C++ received: " + Game.received());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(notifications).getAllNotifications())
            System.out.println("== notification on channel " + n.getChannelId() + ": " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT) + ", tap opens " + shadowOf(n.contentIntent).getSavedIntent() + " " + shadowOf(n.contentIntent).getSavedIntent().getExtras());
        // Adding 500 before the integer division rounds to the nearest second: 86,399,700 ms left
        // prints as 86400 s.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms())
            System.out.println("== alarm in " + (alarm.getTriggerAtMs() - System.currentTimeMillis() + 500) / 1000 + " s: "
                    + shadowOf(alarm.operation).getSavedIntent() + " " + shadowOf(alarm.operation).getSavedIntent().getExtras());
        System.out.println("\n== Logcat");
        // Skips the two framework tags that would drown out the app's own lines.
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            if (!item.tag.equals("LifecycleMonitor") && !item.tag.equals("OverlayConfig"))
                System.out.println(item.tag + ": " + item.msg);
    }

    private static Object call(ActivityController<AppActivity> screen, String call) throws Exception {
        AppActivity game = screen.get();
        // Returns the screen's state after the step, e.g. "paused" after pause().
        if (call.equals("pause()") || call.equals("resume()"))
            return (call.equals("pause()") ? screen.pause() : screen.resume()).get().isResumed() ? "resumed" : "paused";
        // A full press, down then up, as a device key sends it; the reply says whether the screen
        // started finishing.
        if (call.equals("back()")) {
            game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            return "finishing: " + game.isFinishing();
        }
        if (call.equals("fireAlarm()")) {
            // Fires the earliest scheduled alarm and reports the intent it carried.
            ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
            alarms().fireAlarm(alarm);
            return "fired " + shadowOf(alarm.operation).getSavedIntent();
        }
        // "AdmobLibrary.setBannerVisible(true)" gives target AdmobLibrary.setBannerVisible, args
        // ["true"] and className AdmobLibrary; the -1 limit keeps empty pieces, so "()" gives one
        // empty string.
        String target = call.substring(0, call.indexOf('('));
        String[] args = call.substring(call.indexOf('(') + 1, call.lastIndexOf(')')).split(",", -1);
        String className = target.substring(0, target.lastIndexOf('.'));
        Class<?> c;
        // The toolkits package is tried first; a class found in neither package throws
        // ClassNotFoundException.
        try {
            c = Class.forName("cn.privorio.toolkits." + className);
        } catch (ClassNotFoundException e) {
            c = Class.forName("org.cocos2dx.cpp." + className);
        }
        // Every public method of that name is tried in turn; the first whose argument count
        // matches is invoked on null, so it must be static.
        for (Method m : c.getMethods()) {
            if (!m.getName().equals(target.substring(className.length() + 1)))
                continue;
            Class<?>[] types = m.getParameterTypes();
            Object[] values = new Object[types.length];
            int a = 0;
            for (int i = 0; i < types.length; i++) {
                // A Context parameter takes the game screen and uses up no argument:
                // WakeupAlarmManager.sendRemind(86400) fills the Context with the screen and the
                // int with 86400.
                if (Context.class.isAssignableFrom(types[i])) {
                    values[i] = game;
                    continue;
                }
                String arg = args[a++].trim();
                // Arguments become boolean or int where the parameter asks for it and otherwise
                // stay Strings.
                values[i] = types[i] == boolean.class ? Boolean.valueOf(arg) : types[i] == int.class ? Integer.valueOf(arg) : arg;
            }
            // An empty argument list counts as zero arguments, so a no-arg method matches "()".
            if (a == (args.length == 1 && args[0].trim().isEmpty() ? 0 : args.length)) {
                Object result = m.invoke(null, values);
                // Void methods report done; otherwise the returned value is printed.
                return m.getReturnType() == void.class ? "done" : result;
            }
        }
        throw new IllegalArgumentException("no such call: " + call);
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Zero means no transition was set.
     */
    private static String name(int resId) {
        return resId == 0 ? "none" : RuntimeEnvironment.getApplication().getResources().getResourceName(resId);
    }

    /**
     * Prints each view's class, size, position and visibility, with gravity in hex for FrameLayout
     * children, then its children indented two more spaces.
     */
    private static void print(View view, String indent) {
        String gravity = view.getLayoutParams() instanceof FrameLayout.LayoutParams
                ? String.format(", gravity 0x%x", ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity) : "";
        System.out.printf("%s%s %dx%d at (%d,%d), %s%s%n", indent, view.getClass().getName(), view.getWidth(), view.getHeight(),
                view.getLeft(), view.getTop(), view.getVisibility() == View.VISIBLE ? "visible" : "hidden", gravity);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
