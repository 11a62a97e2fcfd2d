package cn.com.pelrovio.projectk.approvalprocess;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.selnetor.meeting.R;

import java.util.List;

/** Draws an approval chain, one line per step, into R.id.misc_process_lay of the current layout. */
public class SetProcess {
	/**
	 * level is the number of steps already passed (0 for a new application). With isDetail the
	 * passed steps are green and the current one orange; otherwise all are grey.
	 */
	public static void setProcess(AQuery aq, Activity ctx, int level, List<String> steps, boolean isDetail) {
		LinearLayout lay = (LinearLayout) aq.id(R.id.misc_process_lay).getView();
		lay.removeAllViews();
		lay.setVisibility(View.VISIBLE);
		for (int i = 0; i < steps.size(); i++) {
			TextView tv = new TextView(ctx);
			tv.setPadding(20, 10, 20, 10);
			tv.setText((i + 1) + ". " + steps.get(i));
			int color = Color.GRAY;
			if (isDetail && i < level)
				color = Color.rgb(0x2e, 0x8b, 0x57);
			else if (isDetail && i == level)
				color = Color.rgb(0xe6, 0x7e, 0x22);
			tv.setTextColor(color);
			lay.addView(tv);
		}
	}
}
