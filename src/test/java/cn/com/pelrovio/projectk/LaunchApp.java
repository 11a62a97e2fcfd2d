/*
 * Runs the app once under Robolectric as a manual start tool rather than a check. The launcher
 * activity is resolved from the manifest and set up. Activities that finish and start another are
 * followed to the first that stays open. That screen's visible view tree is printed, optionally
 * again after the main looper has run, and everything is torn down.
 */
package cn.com.pelrovio.projectk;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.com.pelrovio.projectk.server.OfficeServer;
import cn.com.pelrovio.projectk.server.Store;

/**
 * The start command: starts the server replacement on 127.0.0.1:8360 (where HttpAddress points by
 * default), then the app the way a launcher would, under Robolectric, follows the activities it
 * starts and prints the screen as text. Not matched by surefire's default includes; run it with:
 *   mvn -q test -Dtest=LaunchApp
 * -Dapp.seconds=N keeps the main looper running N seconds (network callbacks etc.).
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        // A fixed port instead of 0, so the app's default address reaches this server; setting the
        // property as well covers code that reads it.
        OfficeServer server = new OfficeServer(Store.seeded()).start(8360);
        System.setProperty("projectk.server", server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Without a MAIN/LAUNCHER entry there is nothing to start, so the run fails here with that
        // message.
        assertNotNull("no MAIN/LAUNCHER activity in the manifest", intent);
        Class<? extends Activity> cls =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start, resume and making it visible, as a
        // launch would.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        Activity activity = controller.get();
        System.out.println("[app] package " + app.getPackageName() + ", application "
                + app.getClass().getName() + ", launcher activity " + cls.getName());
        Intent next;
        // Each step handles an activity that finished itself after starting the next one, such as
        // a splash leading on; it stops at one that stays open or started nothing.
        // getNextStartedActivity removes the intent it returns.
        while (activity.isFinishing() && (next = shadowOf(activity).getNextStartedActivity()) != null) {
            cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            controller = Robolectric.buildActivity(cls, next).setup();
            activity = controller.get();
            System.out.println("[app] then " + cls.getName());
        }
        // Printed before the looper runs, so this shows the screen as first laid out.
        dump(activity.getWindow().getDecorView(), 0);

        // Long.getLong reads a system property, so -Dapp.seconds on the command line sets it;
        // absent or unparsable gives 0.
        long seconds = Long.getLong("app.seconds", 0L);
        if (seconds > 0) {
            // The condition never holds, so this idles for the whole time and its false result is
            // ignored.
            AppTestEnv.idleUntil(() -> false, seconds * 1000);
            dump(activity.getWindow().getDecorView(), 0);
        }
        // Lifecycle is wound down in order before the server stops, so nothing in the app calls a
        // closed server while shutting down.
        controller.pause().stop().destroy();
        server.stop();
    }

    private static void dump(View v, int depth) {
        // Invisible and gone views are skipped along with their whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder("[app] ");
        for (int i = 0; i < depth; i++) line.append("  ");
        line.append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                // Ids created at runtime have no resource name and make this throw, which is
                // caught so the line is printed without the id.
                line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException ignored) {
                // id without a name
            }
        }
        // Empty texts are left off to keep lines short.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            line.append(" \"").append(((TextView) v).getText()).append('"');
        }
        System.out.println(line);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Each level adds two spaces of indent, so the output mirrors the tree depth.
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1);
        }
    }
}
