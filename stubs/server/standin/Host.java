/*
 * Part of the stand-in host: what Android does for the app and Robolectric leaves out. Robolectric only records
 * the activities the app starts and the services it binds; here, as Android's activity manager would, each
 * activity asked for is started on top (the one below pauses), each that finished is taken down (the one below
 * resumes), and a bound service is created and hands over its binder: a service the manifest declares is created
 * when the app binds it (Robolectric's real bound services). Intents for other apps (a browser, a wallet) are kept
 * in outside. As a browser would, the page a WebView is told to load from a stand-in server is fetched, and a page
 * that sends the browser on (a meta refresh, as pay pages hand over to a wallet app) goes to the app's
 * WebViewClient like a link the player followed. The device runs with animations off, as test devices do: an
 * animation would otherwise run the looper's clock ahead by its whole length. StandIns.start() starts the host;
 * Screen lets it run with the main looper.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Host {
    private static final List<Activity> resumed = new ArrayList<>();
    /** The activities the host started, each with the one it was started on. */
    private static final Map<ActivityController<? extends Activity>, Activity> started = new LinkedHashMap<>();
    /** The intents the app started for other apps, in order. */
    public static final List<Intent> outside = new ArrayList<>();
    /** The page each WebView was last seen loading. */
    private static final Map<WebView, String> pages = new WeakHashMap<>();
    private static final Pattern REFRESH = Pattern.compile("http-equiv=\"refresh\" content=\"\\d+;\\s*url=([^\"]+)\"");

    static void start() {
        resumed.clear();
        started.clear();
        outside.clear();
        System.setProperty("robolectric.bindRealServices", "true");
        ValueAnimator.setDurationScale(0f);
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                resumed.add(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                resumed.remove(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /** The activity the player sees. */
    public static Activity top() {
        return resumed.get(resumed.size() - 1);
    }

    /** Starts the activities the app asked for and takes down those that finished. */
    public static void activities() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            Class<? extends Activity> type;
            try {
                type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (Exception e) {
                outside.add(intent); // no activity of this app: nobody here to answer it
                continue;
            }
            Activity below = resumed.isEmpty() ? null : resumed.get(resumed.size() - 1);
            if (below != null) {
                InstrumentationRegistry.getInstrumentation().callActivityOnPause(below);
            }
            started.put(Robolectric.buildActivity(type, intent).setup(), below);
        }
        for (ActivityController<? extends Activity> controller : new ArrayList<>(started.keySet())) {
            if (controller.get().isFinishing()) {
                Activity below = started.remove(controller);
                if (resumed.contains(controller.get())) {
                    controller.pause();
                }
                controller.stop().destroy();
                if (below != null && !below.isFinishing() && resumed.isEmpty()) {
                    InstrumentationRegistry.getInstrumentation().callActivityOnResume(below);
                }
            }
        }
        for (View root : Screen.windows()) {
            browse(root);
        }
    }

    private static void browse(View view) {
        if (view instanceof WebView) {
            WebView web = (WebView) view;
            String url = shadowOf(web).getLastLoadedUrl();
            if (url != null && !url.equals(pages.put(web, url)) && url.matches("https?://[^/]+\\.example/.*")) {
                String next = refresh(url);
                if (next != null && !shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next)) {
                    web.loadUrl(next);
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                browse(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Where the page at url sends the browser on, or null. */
    private static String refresh(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
                Matcher matcher = REFRESH.matcher(scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "");
                return matcher.find() ? matcher.group(1).replace("&amp;", "&") : null;
            }
        } catch (Exception e) {
            return null; // no page: the browser shows its error
        }
    }
}
