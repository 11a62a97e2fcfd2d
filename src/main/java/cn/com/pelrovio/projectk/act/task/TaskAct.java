package cn.com.pelrovio.projectk.act.task;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import cn.com.pelrovio.projectk.domain.TaskBean;

import com.androidquery.AQuery;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnetor.meeting.R;

import java.util.ArrayList;

/**
 * Task lists: "tasks for me" (long press completes one) and "tasks I assigned" (long press
 * reminds or extends, "new" creates one). The back-home button of a list opens the menu that
 * switches between them.
 */
public class TaskAct extends FragmentActivity {
	/** Tasks assigned to me (TASKINDEX type 1); tab 0 = complete. */
	public static class MyTaskFrg extends TaskFrg {
		public MyTaskFrg() {
			super(0, "我的任务", 1);
		}

		@Override
		public void setAdapter(PullToRefreshListView listview) {
			TaskAct.setTaskAdapter(this, listview);
		}
	}

	/** Tasks I assigned (TASKINDEX type 5); tab 1 = remind / extend. */
	public static class AssignedTaskFrg extends TaskFrg {
		public AssignedTaskFrg() {
			super(1, "我分配的任务", 5);
		}

		@Override
		public void setAdapter(PullToRefreshListView listview) {
			TaskAct.setTaskAdapter(this, listview);
		}
	}

	static void setTaskAdapter(final TaskFrg frg, PullToRefreshListView listview) {
		frg.listDatas = new ArrayList<TaskBean>();
		final String[] states = frg.getResources().getStringArray(R.array.misc_task_status);
		frg.adapter = new ArrayAdapter<TaskBean>(frg.getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, frg.listDatas) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				TaskBean t = frg.listDatas.get(position);
				String who = frg.type == 5 ? t.getTo_member_name() : t.getMember_name();
				new AQuery(v).id(android.R.id.text1).text(t.getSubject()).id(android.R.id.text2)
						.text(who + "  " + t.getEnd_datetime() + "  " + states[t.getStatus() == 0 ? 0 : 1]);
				return v;
			}
		};
		listview.setAdapter(frg.adapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.misc_task);
		if (savedInstanceState == null)
			show(new MyTaskFrg());
	}

	private void show(Fragment f) {
		getSupportFragmentManager().beginTransaction().replace(R.id.misc_task_container, f).commit();
	}

	/** Opens the menu of task lists. */
	public void showSlidmenuMenu() {
		new AlertDialog.Builder(this).setItems(R.array.misc_task_lists, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0)
					show(new MyTaskFrg());
				else if (which == 1)
					show(new AssignedTaskFrg());
				else
					finish();
			}
		}).show();
	}
}
