package cn.com.pelrovio.projectk.act.schedule2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.pelrovio.projectk.AppTestEnv;
import cn.com.pelrovio.projectk.act.legwork.BusProvider;
import cn.com.pelrovio.projectk.act.main.MainActivity;
import cn.com.pelrovio.projectk.act.main.ScheduleFragment2;
import cn.com.pelrovio.projectk.gl.AppMessageID2Str;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnetor.meeting.R;
import com.squareup.otto.Subscribe;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Issue 7: the schedule tab, ticking an event finished, new/edit with its reminder, the schedule message. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    @Before
    public void setUp() throws Exception {
        AppTestEnv.server();
        AppTestEnv.login("zhaoqiang", "111111");
    }

    /** Today (or the given day of this month) at hour:00, in ms. */
    private static long at(int dayOfMonth, int hour) {
        Calendar c = Calendar.getInstance();
        if (dayOfMonth > 0) c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static List<String> titles(ScheduleLayout layout) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            out.add(((TextView) layout.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return out;
    }

    private static MainActivity scheduleTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_schedule).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void scheduleTabShowsTheMonthAndListsThePickedDay() throws Exception {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        int other = today == 1 ? 2 : 1;
        SchedApi.newEvent("周例会", at(0, 9), at(0, 10), 0);
        SchedApi.newEvent("月初盘点", at(other, 14), at(other, 15), 0);
        MainActivity main = scheduleTab();
        ScheduleLayout list = (ScheduleLayout) main.findViewById(R.id.schedule_list);
        assertTrue(AppTestEnv.idleUntil(() -> titles(list).contains("周例会"), 15_000));
        assertFalse(titles(list).contains("月初盘点"));
        Calendar now = Calendar.getInstance();
        assertEquals(now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月",
                ((TextView) main.findViewById(R.id.main_actionbar_title)).getText().toString());

        Fragment tab = main.getSupportFragmentManager().findFragmentByTag("1");
        CustomCalendarFragment calendar = (CustomCalendarFragment) tab.getChildFragmentManager().findFragmentById(R.id.calendar);
        calendar.getCaldroidListener().onSelectDate(new java.util.Date(at(other, 0)), null);
        assertEquals(Arrays.asList("月初盘点"), titles(list));

        shadowOf(main).clickMenuItem(android.R.id.home);
        assertTrue(titles(list).contains("周例会"));
        assertFalse(titles(list).contains("月初盘点"));
    }
}
