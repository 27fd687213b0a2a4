/*
 * run starts the activity and sets up the device. It then handles standard input one line at a
 * time, passing each line to call or answer and then to settle. settle keeps idling the main
 * looper and asks showNews to print anything new, so the effects of each line appear right after
 * it. lastForResult links an intent printed by showNews to the next result line. The counters and
 * the finished set keep each script, toast and finish from printing twice.
 */
package com.melteno.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Runs the app with Robolectric as its Android host and plays the game script's part: each line of
 * standard input is `<bridge id> <JSON array of arguments>`, `<class name>@<method> <JSON array of
 * arguments>` for a static method that the script calls directly, or `result <resultCode> [<data
 * URI>] [key=value ...]` to answer the last intent started for a result. It prints what each call
 * returns, the intents started for other apps, the app's activities that finish and every script
 * that reached evalString. The host device has an Android id, mounted external storage and one
 * share app, com.example.share.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    /**
     * Set once in run; setUpDevice, answer and showNews all work through it.
     */
    AppActivity app;
    /**
     * Every activity this host started, scanned on each settle for ones that are now finishing.
     */
    final List<Activity> activities = new ArrayList<>();
    /**
     * Set.add answers false for an activity already reported, so each finish is printed once.
     */
    final Set<Activity> finished = new HashSet<>();
    /**
     * Holds only the latest intent that another app was started with for a result. answer clears
     * it, so each such intent can be answered once.
     */
    IntentForResult lastForResult = null;
    /**
     * Index into TestSupport.scripts(), which returns every script so far; scripts below this
     * index have already been printed.
     */
    int scriptsShown = 0;
    int toastsShown = 0;

    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(AppHost.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exits with 0 when the test passed and 1 otherwise, so the caller can check the outcome.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        app = Robolectric.buildActivity(AppActivity.class, launcher).setup().get();
        activities.add(app);
        System.out.println("started " + AppActivity.class.getName() + ", files folder " + app.getFilesDir());
        setUpDevice();
        // Settling before the first line prints what startup did, such as the splash activity it
        // starts.
        settle();
        Map<?, ?> bridge = new Gson().fromJson(AppActivity.onBridge(), Map.class);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped, so an input file can carry notes.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                if (line.startsWith("result")) {
                    answer(line.split("\\s+"));
                } else {
                    call(bridge, line);
                }
            } catch (Exception e) {
                // Method.invoke wraps whatever the target throws in InvocationTargetException, so
                // the cause is printed when there is one. The loop then goes on with the next
                // line.
                System.out.println("error: " + (e.getCause() != null ? e.getCause() : e));
            }
            settle();
        }
    }

    /** What every phone has: an Android id, mounted external storage and an app that shares. */
    void setUpDevice() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c9a0e21d4b876");
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c9a0e21d4b876");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ComponentName share = new ComponentName("com.example.share", "com.example.share.ShareActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(share);
        for (String type : new String[]{"text/plain", "image/*"}) {
            IntentFilter filter = IntentFilter.create(Intent.ACTION_SEND, type);
            // Implicit intents given to startActivity match only filters that carry
            // CATEGORY_DEFAULT, so without it the share app would not be found.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(share, filter);
        }
    }

    void call(Map<?, ?> bridge, String line) throws Exception {
        // Splitting into at most two parts keeps any spaces inside the JSON arguments in the
        // second part.
        String[] parts = line.split("\\s+", 2);
        // Example: 10 [] looks up id 10 in the bridge table, while a first word containing @ is
        // used itself as the class@method target.
        Object callee = parts[0].contains("@") ? parts[0] : bridge.get(parts[0]);
        if (callee == null) {
            System.out.println("error: unknown bridge id " + parts[0]);
            return;
        }
        String[] target = callee.toString().split("@");
        JsonArray args = parts.length > 1 ? JsonParser.parseString(parts[1]).getAsJsonArray() : new JsonArray();
        // The first public static method with that name and argument count is called. Among
        // overloads with the same count, whichever getMethods lists first wins.
        for (Method method : Class.forName(target[0]).getMethods()) {
            if (method.getName().equals(target[1]) && Modifier.isStatic(method.getModifiers())
                    && method.getParameterCount() == args.size()) {
                Object[] values = new Object[args.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = convert(args.get(i), method.getParameterTypes()[i]);
                }
                method.setAccessible(true);
                Object returned = method.invoke(null, values);
                // Nothing is printed for void methods, so returned: null means the method returned
                // null.
                if (method.getReturnType() != void.class) {
                    System.out.println("returned: " + returned);
                }
                return;
            }
        }
        System.out.println("error: no " + target[1] + " with " + args.size() + " parameters in " + target[0]);
    }

    static Object convert(JsonElement arg, Class<?> type) {
        // JSON null becomes a Java null whatever the parameter type.
        if (arg.isJsonNull()) {
            return null;
        } else if (type == int.class || type == Integer.class) {
            return arg.getAsInt();
        } else if (type == long.class || type == Long.class) {
            return arg.getAsLong();
        } else if (type == boolean.class || type == Boolean.class) {
            return arg.getAsBoolean();
        } else if (type == float.class || type == Float.class) {
            return arg.getAsFloat();
        } else if (type == double.class || type == Double.class) {
            return arg.getAsDouble();
        }
        // Any other type gets text: a JSON string loses its quotes, while an object or array is
        // passed as its JSON text. For example, {"a":1} reaches a String parameter as that same
        // text.
        return arg.isJsonPrimitive() ? arg.getAsString() : arg.toString();
    }

    void answer(String[] words) throws Exception {
        if (lastForResult == null) {
            System.out.println("error: no intent waits for a result");
            return;
        }
        Intent data = null;
        // Words from index 2 on are read as follows: one with = after its first character becomes
        // a string extra, and any other becomes the data URI. With no such words, data stays null.
        for (int i = 2; i < words.length; i++) {
            data = data == null ? new Intent() : data;
            int eq = words[i].indexOf('=');
            if (eq > 0) {
                data.putExtra(words[i].substring(0, eq), words[i].substring(eq + 1));
            } else {
                data.setData(Uri.parse(words[i]));
            }
        }
        IntentForResult request = lastForResult;
        // Cleared before delivery, so an intent started while this result is handled becomes the
        // next one to answer.
        lastForResult = null;
        int resultCode = Integer.parseInt(words[1]);
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Robolectric records requestPermissions as an activity started for a result with this
        // action, which is how such requests arrive here.
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(request.intent.getAction())) {
            // The system's permission dialog: allowed (-1) or denied.
            String[] permissions = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            int[] grants = new int[permissions.length];
            Arrays.fill(grants, resultCode == Activity.RESULT_OK ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            if (resultCode == Activity.RESULT_OK) {
                shadowOf(app.getApplication()).grantPermissions(permissions);
            }
            // data is rebuilt in the form the system sends it, so any extras or URI given on the
            // line are dropped.
            data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, grants);
        } else if (output != null && data != null && data.getData() != null) {
            // A camera app writes its photo to the output URI.
            try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
                Files.copy(Paths.get(data.getData().getPath()), out);
            }
        }
        // Delivers the result code and data to the activity for the recorded intent.
        shadowOf(app).receiveResult(request.intent, resultCode, data);
    }

    /** Lets the main looper and background work settle: until nothing new comes for 0.7 s, 5 s at most. */
    void settle() throws Exception {
        long end = System.currentTimeMillis() + 5000;
        long quietSince = System.currentTimeMillis();
        // Example: if showNews finds something on every 20 ms pass, the loop still stops at 5 s;
        // after the last news item it runs about 700 ms more.
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 700) {
            shadowOf(Looper.getMainLooper()).idle();
            if (showNews()) {
                quietSince = System.currentTimeMillis();
            }
            // The pause gives work on other threads time to finish and post back to the main
            // looper.
            Thread.sleep(20);
        }
    }

    boolean showNews() throws Exception {
        boolean news = false;
        IntentForResult started;
        // Drains every intent started since the last pass. Plain starts come back with requestCode
        // -1, hence the >= 0 checks below.
        while ((started = shadowOf(app).getNextStartedActivityForResult()) != null) {
            news = true;
            Intent intent = started.intent;
            // Robolectric records the app's own activities without creating them, so each one is
            // built and set up here and tracked for finishing.
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                activities.add(Robolectric.buildActivity(type, intent).setup().get());
                System.out.println("started " + type.getName());
            } else {
                System.out.println("intent" + (started.requestCode >= 0 ? " for result: " : ": ") + describe(intent));
                if (started.requestCode >= 0) {
                    lastForResult = started;
                }
            }
        }
        for (Activity activity : activities) {
            if (activity.isFinishing() && finished.add(activity)) {
                news = true;
                System.out.println("finished " + activity.getClass().getName());
            }
        }
        List<String> scripts = TestSupport.scripts();
        for (; scriptsShown < scripts.size(); scriptsShown++) {
            news = true;
            System.out.println("script: " + scripts.get(scriptsShown));
        }
        // Only the latest toast's text is printed, even when several appeared since the last pass.
        if (ShadowToast.shownToastCount() > toastsShown) {
            news = true;
            toastsShown = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        return news;
    }

    static String describe(Intent intent) {
        StringBuilder text = new StringBuilder("action=" + intent.getAction());
        if (intent.getData() != null) {
            text.append(" data=").append(intent.getData());
        }
        if (intent.getType() != null) {
            text.append(" type=").append(intent.getType());
        }
        if (intent.getPackage() != null) {
            text.append(" package=").append(intent.getPackage());
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                // A nested Intent extra, such as the one inside a chooser, is described
                // recursively in braces, and String arrays print their items.
                text.append(" ").append(key).append("=")
                        .append(value instanceof Intent ? "{" + describe((Intent) value) + "}"
                                : value instanceof String[] ? Arrays.toString((String[]) value) : value);
            }
        }
        return text.toString();
    }
}
