/*
 * Plays the push SDK's broadcasts to the app and checks which activities the app starts in
 * response. push empties the application's queue of started activities before sending, so each
 * check sees only the starts caused by that one broadcast. open expects two starts, the target
 * screen and MainActivity, and returns the target's intent so its extras can be checked. Only the
 * notification-opened action with a known type gets past MainActivity: the other actions start
 * nothing, and the types tried with id 999, like the unknown type, start MainActivity alone.
 */
package com.gallarix.hxkh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.gallarix.hxkh.Activity.JHDetailsActivity;
import com.gallarix.hxkh.Activity.MCheckDetailsActivity;
import com.gallarix.hxkh.Activity.MainActivity;
import com.gallarix.hxkh.Activity.MhdDetailsActivity;
import com.gallarix.hxkh.Activity.MsbDetailsActivity;
import com.gallarix.hxkh.Activity.MzgDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Job 13: a tapped push notification opens MainActivity and the screen its type names. */
public class PushJobTest extends JobTestBase {
    /**
     * The only action that leads to a screen; the other SDK actions are sent in the last test.
     */
    static final String OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    final Application app = RuntimeEnvironment.getApplication();

    /** Sends the push SDK's broadcast to the app, as the SDK does. */
    private void push(String action, String extra) {
        // Drains the starts left by login or by earlier pushes, so the checks that follow see only
        // this broadcast's effect.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        Intent i = new Intent(action).setPackage(app.getPackageName());
        i.putExtra("cn.jpush.android.ALERT", "新的待办");
        if (extra != null) i.putExtra("cn.jpush.android.EXTRA", extra);
        app.sendBroadcast(i);
        // Runs the main looper so the receiver and any activity starts are processed before the
        // caller looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a notification of this type and id; returns the screen started after MainActivity. */
    private Intent open(String type, String id, Class<? extends Activity> screen) {
        push(OPENED, "{\"type\":\"" + type + "\",\"id\":\"" + id + "\"}");
        // the latest start comes out first
        waitFor(type, () -> shadowOf(app).peekNextStartedActivity() != null
                && !shadowOf(app).peekNextStartedActivity().getComponent().getClassName().endsWith(".MainActivity"));
        // The wait lets the detail start arrive, which for some types comes only after a server
        // reply.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // MainActivity must carry the pushed extra JSON unchanged.
        assertEquals("{\"type\":\"" + type + "\",\"id\":\"" + id + "\"}", main.getStringExtra("cn.jpush.android.EXTRA"));
        return next;
    }

    @Test
    public void tappedRewardNotificationOpensItsApproval() throws Exception {
        PackageManager pm = app.getPackageManager();
        // The manifest must route the opened action to MyPushReceiver and declare the other
        // receiver and the service; get(0) needs at least one match.
        assertEquals(MyPushReceiver.class.getName(), pm.queryBroadcastReceivers(
                new Intent(OPENED).setPackage(app.getPackageName()), 0).get(0).activityInfo.name);
        assertNotNull(pm.getReceiverInfo(new ComponentName(app, MyWakedResultReceiver.class), 0));
        assertNotNull(pm.getServiceInfo(new ComponentName(app, MyJGService.class), 0));

        login("sunqi");
        Intent intent = open("jlqr", "402", JHDetailsActivity.class);
        // Builds the detail screen from the intent the push produced, so it runs as it would from
        // the notification.
        JHDetailsActivity d = Robolectric.buildActivity(JHDetailsActivity.class, intent).setup().get();
        waitFor("details", () -> text(d.getWindow().getDecorView(), R.id.tv_title).equals("安全生产月先进个人奖励"));
        assertEquals("500.0元", text(d.getWindow().getDecorView(), R.id.tv_total));
        assertEquals(View.VISIBLE, d.findViewById(R.id.bt_ok).getVisibility());
        click(d, R.id.bt_ok);
        waitForToast("提交成功");
    }

    @Test
    public void eachTypeOpensItsScreenWithTheServersRecord() {
        login("zhaoliu");
        // The report, rectify and hazard types pass the pushed id through, and the hazard screen
        // also gets a route label.
        assertEquals("101", open("wdsb", "101", MsbDetailsActivity.class).getStringExtra("id"));
        assertEquals("103", open("wdzg", "103", MzgDetailsActivity.class).getStringExtra("id"));
        Intent wdyh = open("wdyh", "102", MhdDetailsActivity.class);
        assertEquals("102 我的隐患", wdyh.getStringExtra("id") + " " + wdyh.getStringExtra("route"));

        Intent wdqr = open("wdqr", "106", MhdDetailsActivity.class);
        assertEquals("106 504 2 1 Mqr 我的确认", wdqr.getStringExtra("id") + " " + wdqr.getStringExtra("todoId") + " "
                + wdqr.getIntExtra("todoObj", 0) + " " + wdqr.getIntExtra("todoStatus", 0) + " "
                + wdqr.getStringExtra("Mqr") + " " + wdqr.getStringExtra("route"));
        Intent khqr = open("khqr", "403", JHDetailsActivity.class);
        assertEquals("403 508 1", khqr.getStringExtra("id") + " " + khqr.getStringExtra("todoId") + " "
                + khqr.getStringExtra("todoStatus"));
        Intent jcjh = open("jcjh", "201", MCheckDetailsActivity.class);
        // The check-plan type fills in plan, check and record ids, a confirm status, and a
        // comma-terminated list of confirmer names.
        assertEquals("201 301 601 2 赵六,李四,孙七,", jcjh.getStringExtra("planId") + " " + jcjh.getStringExtra("checkId")
                + " " + jcjh.getStringExtra("id") + " " + jcjh.getStringExtra("confirmStatus") + " "
                + jcjh.getStringExtra("confirmUser"));
    }

    @Test
    public void otherActionsAndUnknownTypesOpenNoDetails() {
        login("zhaoliu");
        String extra = "{\"type\":\"jlqr\",\"id\":\"401\"}";
        for (String action : new String[]{"cn.jpush.android.intent.REGISTRATION",
                "cn.jpush.android.intent.MESSAGE_RECEIVED", "cn.jpush.android.intent.NOTIFICATION_RECEIVED"}) {
            push(action, extra);
            // Registration, message and received-notification broadcasts start no activity at all,
            // not even MainActivity.
            assertNull(action, shadowOf(app).getNextStartedActivity());
        }
        for (String type : new String[]{"wdqr", "khqr", "jcjh"}) { // an item already handled: no records come back
            push(OPENED, "{\"type\":\"" + type + "\",\"id\":\"999\"}");
            // Nothing appears on screen to wait for, so the test waits 500 ms of wall time for the
            // server reply before checking that only MainactivitY started.
            long replied = System.currentTimeMillis() + 500;
            waitFor("reply", () -> System.currentTimeMillis() > replied);
            assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            assertNull(shadowOf(app).getNextStartedActivity());
        }
        push(OPENED, "{\"type\":\"other\",\"id\":\"401\"}");
        // An unknown type starts MainActivity alone, and the check follows at once.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
