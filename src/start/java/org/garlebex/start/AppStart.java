/*
 * Runs the app on this machine under Robolectric. main passes the command-line arguments through a
 * system property into a JUnit run of Run, whose test builds an AppStart and calls run. run reads
 * the leading settings, launches the launcher activity, waits up to twelve simulated seconds for
 * it to start another screen, then builds that activity and runs each remaining argument as a game
 * call. After each step answerScreens plays the sign-in and payment screens, and print shows the
 * view tree, any dialog and the new log lines; set, invoke and click turn argument text into field
 * writes, static calls and clicks.
 */
package org.garlebex.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.jos.AppUpdateClient;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;
import com.huawei.openalliance.ad.inter.AdQueue;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.tapdb.sdk.TapDB;
import com.unity3d.player.UnityPlayer;

import org.garlebex.hms.billing.HMSBillingManager;
import org.garlebex.hms.media.Constants;
import org.garlebex.hms.media.HMSMediaManager;
import org.garlebex.hms.media.RewardLoader;
import org.garlebex.sharp.ILBridge;
import org.garlebex.util.IOUtils;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * The app's start on this machine: Android is Robolectric here. It launches the app's launcher
 * activity as a launcher does, follows the jump into the game screen and prints what each screen
 * shows. It plays the host's part only: the sign-in and payment screens (Huawei's), and the game's
 * calls given on the command line.
 * <pre>
 * [Class.]NAME=value  sets a field of media Constants (an ad id: "0" or empty is unset),
 *                 HMSMediaManager or ILBridge; also as a call
 * --ads           queues one ad for each ad id that is set
 * --account=NAME  the sign-in screen signs NAME in
 * --update=VER    the store offers version VER
 * --oaid=ID       the device's OAID
 * --log           prints the app's whole log (else its warnings and errors, and what reaches Unity, TapDB and the player events)
 * then the game's calls, run on the game screen in turn:
 * [Class.]method[:arg,...]  a static method of HMSMediaManager, HMSBillingManager or RewardLoader
 * wait:SECONDS      lets that much time pass
 * click:TEXT        clicks the dialog button or the view that shows TEXT (spaces don't count)
 * </pre>
 */
public class AppStart {
    /**
     * invoke searches these in order; the first public method with the right name and argument
     * count wins.
     */
    private static final Class<?>[] GAME_API = {HMSMediaManager.class, HMSBillingManager.class, RewardLoader.class};
    /**
     * set tries these in order and writes the first class that has a public field of that name.
     */
    private static final Class<?>[] SETTINGS = {Constants.class, HMSMediaManager.class, ILBridge.class};
    /**
     * A word, dots allowed, then '=' and any value, e.g. MEDIA_FLAG=1 or ILBridge.MEDIA_FLAG=1;
     * "wait:3" does not match, as it has no '='.
     */
    private static final String SETTING = "[\\w.]+=.*";

    public static void main(String[] args) {
        // JUnitCore.runClasses takes no arguments, so they are joined with newlines here and split
        // again in Run.start.
        System.setProperty("garlebex.start.args", String.join("\n", args));
        // A one-element array lets the shutdown hook read a flag set after it was created.
        final boolean[] done = {false};
        // If the app calls System.exit during the run, the hook finds done still false and says
        // so.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            if (!done[0]) {
                System.out.println("\nThe app quit (System.exit).");
            }
        }));
        // Failures, exceptions thrown from run included, come back in the result instead of being
        // thrown here.
        Result result = JUnitCore.runClasses(Run.class);
        done[0] = true;
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exit code 0 only when the test passed; System.exit also ends threads still running, such
        // as uploads or image loads.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Robolectric's runner sets up the simulated Android environment and application that run
     * reads.
     */
    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void start() throws Exception {
            // With no arguments the split gives one empty string, which run skips.
            new AppStart().run(System.getProperty("garlebex.start.args", "").split("\n"));
        }
    }

    /** The stand-ins' logs, printed with each screen with the app's warnings: what reaches Unity, TapDB and the player events. */
    private static final List<String> STAND_IN_TAGS = Arrays.asList(UnityPlayer.TAG, TapDB.TAG, "PlayersClient");

    /**
     * Stays null without --account, and answerScreens then leaves the sign-in screen unanswered.
     */
    private String account;
    private boolean ads;
    /**
     * Counts of toasts and log entries already printed, so printLogs prints only newer ones.
     */
    private int toasts;
    private int logs;

    void run(String[] args) throws Exception {
        // first ends at the first argument that is neither an option nor a setting, and every
        // argument from there on is a game call; e.g. "--ads MEDIA_FLAG=1 wait:3 click:OK" gives
        // first = 2.
        int first = 0;
        for (; first < args.length; first++) {
            String arg = args[first];
            if (arg.isEmpty()) {
                continue;
            } else if (arg.equals("--ads")) {
                ads = true;
            } else if (arg.equals("--log")) {
                // --log streams every log line as it happens; printLogs then prints none itself,
                // as its filter needs stream to be null.
                ShadowLog.stream = System.out;
            } else if (arg.startsWith("--account=")) {
                // The substring offsets are the lengths of the prefixes: 10 for --account=, 9 for
                // --update=, 7 for --oaid=.
                account = arg.substring(10);
            } else if (arg.startsWith("--update=")) {
                AppUpdateClient.offered = new ApkUpgradeInfo(arg.substring(9));
            } else if (arg.startsWith("--oaid=")) {
                MdidSdkHelper.oaid = arg.substring(7);
            } else if (arg.matches(SETTING)) {
                set(arg);
            } else {
                break;
            }
        }

        // Ads are queued before the launcher activity is built, so its first ad requests can find
        // them.
        if (ads) {
            queueAds();
        }
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup takes the activity through create, start and resume and makes it visible.
        ActivityController<? extends Activity> splash = Robolectric.buildActivity(activityClass(launch), launch).setup();
        // Window focus is delivered explicitly so code that waits for onWindowFocusChanged runs.
        splash.windowFocusChanged(true);
        settle();
        print("launched " + launch.getComponent().getShortClassName(), splash.get());
        Intent next = null;
        // At most twelve checks for the next started activity, each followed by one simulated
        // second while nothing has started.
        for (int second = 0; second <= 11 && next == null; second++) {
            next = shadowOf(splash.get()).getNextStartedActivity();
            if (next == null) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
        }
        if (next == null) {
            System.out.println("The splash screen stays.");
            return;
        }
        System.out.println("\nThe splash screen " + (splash.get().isFinishing() ? "finishes and " : "") + "starts " + next.getComponent().getShortClassName());
        // The next activity is not launched by Robolectric on its own, so it is built here from
        // the intent.
        ActivityController<? extends Activity> game = Robolectric.buildActivity(activityClass(next), next).setup();
        settle();
        // Screens started for a result while the game screen was starting are answered before the
        // first print.
        answerScreens(game.get());
        print("started " + next.getComponent().getShortClassName(), game.get());

        for (int i = first; i < args.length; i++) {
            String call = args[i];
            // E.g. "Class.method:a,b" gives name method and params [a, b]; "wait:2" gives wait and
            // [2]; a call with no ':' gets no params.
            String name = call.contains(":") ? call.substring(0, call.indexOf(':')) : call;
            name = name.substring(name.lastIndexOf('.') + 1);
            String[] params = call.contains(":") ? call.substring(call.indexOf(':') + 1).split(",") : new String[0];
            try {
                if (call.matches(SETTING)) {
                    set(call);
                } else if (name.equals("wait")) {
                    // A value that is not a number throws NumberFormatException, an
                    // IllegalArgumentException, so the call is reported as skipped.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(params[0])));
                } else if (name.equals("click")) {
                    click(game.get(), call.substring(6));
                } else {
                    invoke(name, params);
                }
            } catch (IllegalArgumentException e) {
                System.out.println("\nSkipped " + call + ": " + e.getMessage());
            }
            // Every call, skipped ones included, is followed by settling, answering screens and
            // printing.
            settle();
            answerScreens(game.get());
            print(call, game.get());
        }

        // Pause, stop and destroy run in order, so the game screen's onDestroy reaches billing's
        // onExit before the last logs print.
        game.pause().stop().destroy();
        settle();
        System.out.println("\nThe game screen is closed.");
        printLogs();
        // Lets the last uploads to the data centre go out.
        Thread.sleep(1000);
    }

    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        // asSubclass throws ClassCastException if the named class is not an Activity.
        return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    }

    /** Queues one ad, with the app icon as its image, for each ad id that is set. */
    private static void queueAds() {
        // A file: URI relative to the working directory, which UiHelper.loadImg can open with
        // URL.openStream.
        String image = new File("res/drawable/app_icon.png").toURI().toString();
        for (String id : new String[]{Constants.SPLASH_POS_ID, Constants.LAND_SPLASH_POS_ID, Constants.BANNER_POS_ID,
                Constants.REWARDED_VIDEO_POS_ID, Constants.NATIVE_BANNER_POS_ID, Constants.NATIVE_POS_ID,
                Constants.NATIVE_INTER_POS_ID, Constants.NATIVE_VIDEO_POS_ID}) {
            // AdQueue.has keeps two constants with the same id, or an id queued earlier, from
            // getting a second ad.
            if (!IOUtils.isEmpty(id) && !id.equals("0") && !AdQueue.has(id)) {
                AdQueue.add(id, new AdQueue.Ad("Ad for " + id, image));
            }
        }
    }

    /** Runs the main looper, lets images load, and runs it again. */
    private static void settle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // Real time, not the simulated clock: worker threads such as UiHelper.loadImg run outside
        // the looper and post their results to it.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays Huawei's screens: the sign-in screen signs the given account in, payment answers unpaid. */
    private void answerScreens(Activity activity) throws InterruptedException {
        ShadowActivity.IntentForResult screen;
        // Drains every screen started for a result; an answer that starts another screen is picked
        // up on a later pass.
        while ((screen = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            // A negative request code means no result is expected, so nothing is answered; screens
            // with other actions are taken off the queue unanswered too.
            if (screen.requestCode < 0) {
                continue;
            } else if (HuaweiIdAuthService.SIGN_IN_ACTION.equals(screen.intent.getAction())) {
                if (account == null) {
                    System.out.println("\nThe sign-in screen is open (no account given).");
                    continue;
                }
                System.out.println("\nThe sign-in screen signs in " + account + ".");
                // The account is set before the OK result is delivered, so the result handler
                // finds it signed in; e.g. --account=p1 gives id id-p1 and name p1.
                HuaweiIdAuthManager.signedIn = new AuthHuaweiId("id-" + account, account);
                shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, new Intent());
            } else if (IapClient.PAY_ACTION.equals(screen.intent.getAction())) {
                System.out.println("\nThe payment screen opens for " + screen.intent.getStringExtra("productId") + " and is left unpaid.");
                // RESULT_CANCELED with no data intent goes to the activity's onActivityResult
                // under the payment screen's request code.
                shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
            }
            // Each answer can post work, so the looper settles before the next screen is taken.
            settle();
        }
    }

    private static void invoke(String name, String[] params) throws Exception {
        for (Class<?> api : GAME_API) {
            for (Method method : api.getMethods()) {
                // Matching is by name and count only: the first method found with that count is
                // called, its arguments converted by value.
                if (method.getName().equals(name) && method.getParameterCount() == params.length) {
                    Object[] values = new Object[params.length];
                    for (int i = 0; i < params.length; i++) {
                        values[i] = value(method.getParameterTypes()[i], params[i]);
                    }
                    Object result = method.invoke(null, values);
                    if (method.getReturnType() != void.class) {
                        System.out.println("\n" + name + " returns " + result);
                    }
                    return;
                }
            }
        }
        throw new IllegalArgumentException("No game call " + name + " with " + params.length + " arguments");
    }

    private static Object value(Class<?> type, String text) {
        // Only boolean and int are converted, and any other type gets the raw text; e.g. "true" in
        // any case becomes true, any other text false, and "3x" for an int throws
        // NumberFormatException.
        return type == boolean.class ? (Object) Boolean.parseBoolean(text) : type == int.class ? (Object) Integer.parseInt(text) : text;
    }

    /** Sets a public static field of media Constants, HMSMediaManager or ILBridge: [Class.]NAME=value. */
    private static void set(String setting) throws IllegalAccessException {
        // The name runs from after the last dot before '=' up to '='; e.g. ILBridge.MEDIA_FLAG=1
        // gives MEDIA_FLAG, and MEDIA_FLAG=a.b also gives MEDIA_FLAG, since no dot comes before
        // '='. The class part only marks where the name starts.
        String name = setting.substring(setting.lastIndexOf('.', setting.indexOf('=')) + 1, setting.indexOf('='));
        for (Class<?> owner : SETTINGS) {
            try {
                Field field = owner.getField(name);
                field.set(null, value(field.getType(), setting.substring(setting.indexOf('=') + 1)));
                return;
            } catch (NoSuchFieldException e) {
                // try the next class
            }
        }
        throw new IllegalArgumentException("No setting " + name);
    }

    private static void click(Activity activity, String text) {
        // Dialog buttons are tried first, positive, negative then neutral, so a button of a
        // showing dialog wins over a view with the same text.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
                Button button = ((AlertDialog) dialog).getButton(which);
                if (button != null && shows(button, text)) {
                    button.performClick();
                    return;
                }
            }
        }
        View view = find(activity.getWindow().getDecorView(), text);
        // Climbs from the matching text to the nearest ancestor with a click listener; if none has
        // one, the climb ends at the window's root view, which is then clicked.
        while (view != null && !view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        if (view == null) {
            throw new IllegalArgumentException("Nothing shows " + text);
        }
        view.performClick();
    }

    /** Spaces don't count: the command line splits at them. */
    private static boolean shows(TextView view, String text) {
        // E.g. a button showing "Watch ad" matches click:Watchad.
        return view.getText().toString().replace(" ", "").equals(text.replace(" ", ""));
    }

    private static View find(View view, String text) {
        // Depth-first in child order: the first matching text view wins, whatever its visibility.
        if (view instanceof TextView && shows((TextView) view, text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void print(String step, Activity activity) {
        System.out.println("\n== " + step + " -> " + activity.getClass().getSimpleName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        // The content view holds the activity's own views, without the window's decoration.
        dump(activity.findViewById(android.R.id.content), "  ");
        // Only the latest dialog is checked, and it is printed only while it shows.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            StringBuilder texts = new StringBuilder("  Dialog:");
            texts(dialog.getWindow().getDecorView(), texts);
            System.out.println(texts);
        }
        printLogs();
    }

    private void printLogs() {
        // logs indexes ShadowLog's list, so each entry is considered once across all prints.
        for (; logs < ShadowLog.getLogs().size(); logs++) {
            ShadowLog.LogItem item = ShadowLog.getLogs().get(logs);
            // Without --log only the TAGS in STAND_IN_TAGS and warnings or errors of HMS_ tags are
            // printed; with --log every line was already streamed, so none is repeated.
            if ((STAND_IN_TAGS.contains(item.tag) || item.type >= Log.WARN && item.tag.startsWith("HMS_")) && ShadowLog.stream == null) {
                System.out.println("  " + item.tag + ": " + item.msg);
            }
        }
        for (; toasts < ShadowToast.shownToastCount(); toasts++) {
            System.out.println("  Toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void texts(View view, StringBuilder texts) {
        // An invisible or gone view hides its whole subtree from the dialog text.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Buttons print in brackets and other texts in quotes, e.g. "Retry?" [OK].
            texts.append(view instanceof Button ? " [" + ((TextView) view).getText() + "]" : " \"" + ((TextView) view).getText() + "\"");
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private static void dump(View view, String indent) {
        // Only GONE views are skipped; INVISIBLE ones are printed with a marker further down.
        if (view.getVisibility() == View.GONE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        // A view with a positive id gets its resource entry name; an id with no resource entry
        // falls back to the number.
        if (view.getId() > 0) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                line.append(" #").append(view.getId());
            }
        }
        if (view.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            int gravity = ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity;
            // Only these three exact gravity values get a label; any other gravity prints none.
            line.append(gravity == 49 ? " [top]" : gravity == 81 ? " [bottom]" : gravity == 17 ? " [centre]" : "");
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            line.append(" (image)");
        }
        if (view.getVisibility() == View.INVISIBLE) {
            line.append(" (invisible)");
        }
        System.out.println(line);
        // Each level of children is indented two more spaces than its parent.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
