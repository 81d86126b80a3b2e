/*
 * Part of the stand-in host: what Android does for the app and Robolectric leaves out. Robolectric only records
 * the activities the app starts and the services it binds; here, as Android's activity manager would, each
 * activity asked for is started on top (the one below pauses), each that finished is taken down (the one below
 * resumes), and a bound service is created and hands over its binder. StandIns.start() starts the host;
 * Screen lets it run with the main looper.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Host {
    private static final List<Activity> resumed = new ArrayList<>();
    /** The activities the host started, each with the one it was started on. */
    private static final Map<ActivityController<? extends Activity>, Activity> started = new LinkedHashMap<>();

    static void start() {
        resumed.clear();
        started.clear();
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
        service(com.fensatia.center.service.FloatBallService.class);
    }

    /** Hosts a service whose binding does nothing beyond handing out its binder. */
    public static void service(Class<? extends Service> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, type);
        Service service = Robolectric.buildService(type, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), service.onBind(intent));
    }

    /** Starts the activities the app asked for and takes down those that finished. */
    public static void activities() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            Class<? extends Activity> type;
            try {
                type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (Exception e) {
                continue; // no activity of this app: nobody here to answer it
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
    }
}
