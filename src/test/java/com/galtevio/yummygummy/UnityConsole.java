package com.galtevio.yummygummy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.android.vending.billing.PlayStoreStandIn;
import com.meldelix.MeldelixUnityActivity.MeldelixUnityActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays Unity's part on a Robolectric device: reads Unity's calls from standard input, one a line,
 * makes each by reflection as AndroidJavaClass / AndroidJavaObject do and prints what it returns,
 * with the device's log. Lines:
 *   Class.method args...        a static call
 *   $.method args...            a call on the last object (not a string, number or boolean) returned
 *   activity.method args...     a call on the running activity
 *   new Class args...           a constructor
 *   broadcast ACTION key=value... an intent sent to the app (ACTION may be a receiver's class)
 *   result REQUEST RESULT key=value... an activity result delivered to the activity
 * Arguments are String ("" for the empty one), int, long, boolean, String[] and int[]
 * (comma-separated); the word activity stands for the running activity. Run: printf 'Class.method\n' | mvn -q test-compile exec:java
 */
@RunWith(RobolectricTestRunner.class)
public class UnityConsole {
    static final String BILLING_BIND = "com.android.vending.billing.InAppBillingService.BIND";

    public static void main(String[] args) {
        // Going through JUnitCore rather than calling console directly lets the Robolectric runner
        // set up the device and its shadows.
        Result result = new JUnitCore().run(UnityConsole.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exit status is 0 only when the test passed, so a script can tell a crashed console from
        // one that reached end of input.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void console() throws Exception {
        // Device log lines print to standard output, interleaved with the "> ", "= " and "! "
        // lines.
        ShadowLog.stream = System.out;
        // Installed before the activity is built, so that a bind made during launch finds the
        // store.
        installPlayStore(new PlayStoreStandIn());
        Activity activity = Robolectric.buildActivity(MeldelixUnityActivity.class).setup().get();
        settle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        Object last = null;
        // Reads until end of input; blank lines and lines starting with # are skipped without any
        // output.
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                // Splitting on runs of whitespace means no argument can hold a space.
                Object value = perform(line.split("\\s+"), last, activity);
                System.out.println("= " + value);
                // Only a value that is not null, a string, a number or a boolean becomes the $
                // target, so a call on $ that returns, say, an int leaves $ on the same object.
                if (value != null && !(value instanceof String || value instanceof Number || value instanceof Boolean)) {
                    last = value;
                }
            } catch (InvocationTargetException e) {
                // The called code threw, so its own exception is printed rather than the
                // reflection wrapper.
                System.out.println("! " + e.getCause());
            } catch (Exception e) {
                // Any other failure, such as an unknown class, no fitting method or a malformed
                // word; the loop carries on with the next line.
                System.out.println("! cannot perform: " + e);
            }
            // Settles even after a failed line, since the call may have posted work before it
            // threw.
            settle();
        }
    }

    /** Makes the Play Store stand-in the billing service that the device binds. */
    public static void installPlayStore(PlayStoreStandIn store) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        // All three steps are needed. The package manager must know the service and resolve the
        // BIND action to it, and the shadow application must hand back store as the binder when
        // that intent is bound.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForService(component, new IntentFilter(BILLING_BIND));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BILLING_BIND).setPackage("com.android.vending"), component, store);
    }

    /**
     * Runs what is due on the main looper (past short delays), builds and starts each service that
     * the code started, and waits until the log is quiet.
     */
    public static void settle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // -1 never equals a size, so at least one round runs; the loop ends after a round in which
        // nothing new was logged.
        int seen = -1;
        while (seen != ShadowLog.getLogs().size()) {
            seen = ShadowLog.getLogs().size();
            // Moves the main looper's clock two seconds ahead, running messages that were delayed
            // by up to that much.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // Drains every service start recorded since the previous round.
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
                if (intent.getComponent() == null) {
                    continue; // a bound service, such as the Play Store's
                }
                // The component's class is loaded by name and must extend Service. startCommand(0,
                // 1) passes flags 0 and start id 1, and each start runs in a newly built service
                // instance.
                Class<? extends Service> service = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(service, intent).create().startCommand(0, 1);
            }
            // Real time for other threads to log before the size is compared again; a round that
            // logged anything triggers another round.
            Thread.sleep(200);
        }
    }

    private static Object perform(String[] words, Object last, Activity activity) throws Exception {
        // The words after the first, used by method calls; broadcast, result and new take their
        // own slices.
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        if (words[0].equals("broadcast")) {
            Intent intent = extras(words, 2);
            try {
                // A word that loads as a class makes an explicit intent to that class in the app's
                // package; otherwise the word is the action. For example, "broadcast
                // com.google.android.c2dm.intent.RECEIVE message=hello" sends that action with a
                // String extra.
                intent.setClassName(activity, Class.forName(words[1]).getName());
            } catch (ClassNotFoundException e) {
                intent.setAction(words[1]);
            }
            activity.sendBroadcast(intent);
            return null;
        }
        if (words[0].equals("result")) {
            // "result 5 -1 id=7" delivers request code 5, result code -1 and the int extra id 7.
            shadowOf(activity).callOnActivityResult(Integer.parseInt(words[1]), Integer.parseInt(words[2]), extras(words, 3));
            return null;
        }
        if (words[0].equals("new")) {
            // The first public constructor whose parameters all convert is the one used.
            for (Constructor<?> constructor : Class.forName(words[1]).getConstructors()) {
                Object[] values = convert(constructor, Arrays.copyOfRange(words, 2, words.length), activity);
                if (values != null) {
                    return constructor.newInstance(values);
                }
            }
            throw new NoSuchMethodException("no constructor of " + words[1] + " takes " + Arrays.toString(args));
        }
        // Splits at the last dot, so "a.b.C.run" gives class a.b.C and method run; a word with no
        // dot makes substring throw and the line fails.
        int dot = words[0].lastIndexOf('.');
        String target = words[0].substring(0, dot);
        String name = words[0].substring(dot + 1);
        // While no object has been kept, last is null, so "$" is looked up as a class name and the
        // line fails.
        Object receiver = target.equals("$") ? last : target.equals("activity") ? activity : null;
        // With a receiver, the public methods of its runtime class, inherited ones included, are
        // searched.
        Class<?> type = receiver != null ? receiver.getClass() : Class.forName(target);
        for (Method method : type.getMethods()) {
            Object[] values = method.getName().equals(name) ? convert(method, args, activity) : null;
            // Without a receiver only static methods qualify; with one, a static method matches
            // too and invoke ignores the receiver.
            if (values != null && (receiver != null || Modifier.isStatic(method.getModifiers()))) {
                return method.invoke(receiver, values);
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + name + " taking " + Arrays.toString(args));
    }

    /** The words as the parameters' types, or null where they do not fit. */
    private static Object[] convert(Executable executable, String[] words, Activity activity) {
        Class<?>[] types = executable.getParameterTypes();
        if (types.length != words.length) {
            return null;
        }
        Object[] values = new Object[words.length];
        try {
            for (int i = 0; i < words.length; i++) {
                String word = words[i];
                Class<?> type = types[i];
                // The word activity stands for the activity only where the parameter accepts it; a
                // String parameter gets the literal word.
                if (word.equals("activity") && type.isInstance(activity)) {
                    values[i] = activity;
                } else if (type == String.class) {
                    // The two-character word "" gives the empty string, which whitespace splitting
                    // cannot otherwise produce.
                    values[i] = word.equals("\"\"") ? "" : word;
                } else if (type == int.class) {
                    values[i] = Integer.parseInt(word);
                } else if (type == long.class) {
                    values[i] = Long.parseLong(word);
                } else if (type == boolean.class) {
                    // Any word other than true, in any letter case, parses to false, so a boolean
                    // parameter always fits.
                    values[i] = Boolean.parseBoolean(word);
                } else if (type == String[].class) {
                    // "a,b" gives {"a", "b"}; split drops trailing empty items.
                    values[i] = word.split(",");
                } else if (type == int[].class) {
                    // "1,2,3" gives {1, 2, 3}; one item that is not a number makes the whole
                    // overload unfit.
                    values[i] = Arrays.stream(word.split(",")).mapToInt(Integer::parseInt).toArray();
                } else {
                    return null;
                }
            }
        } catch (NumberFormatException e) {
            // A number that does not parse means this overload does not fit, and the caller tries
            // the next one.
            return null;
        }
        return values;
    }

    /** An intent with each key=value word from the index as an extra: an int where it reads as one. */
    private static Intent extras(String[] words, int from) {
        Intent intent = new Intent();
        for (String word : Arrays.copyOfRange(words, from, words.length)) {
            // A word without '=' makes indexOf return -1 and substring throw, which fails the
            // whole line.
            String key = word.substring(0, word.indexOf('='));
            String value = word.substring(word.indexOf('=') + 1);
            try {
                // "n=5" gives int 5 and "n=abc" the string abc. A value beyond int range, such as
                // 3000000000, and an empty value both stay strings.
                intent.putExtra(key, Integer.parseInt(value));
            } catch (NumberFormatException e) {
                intent.putExtra(key, value);
            }
        }
        return intent;
    }
}
