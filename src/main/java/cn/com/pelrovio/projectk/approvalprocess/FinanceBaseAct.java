package cn.com.pelrovio.projectk.approvalprocess;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.com.pelrovio.projectk.act.init.Login_util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Base of the Finance_* forms. Subclasses set their layout before super.onCreate; the layout
 * carries the title bar (title_left, title_right). The launcher passes either the flow to apply
 * for (EXTRA_LIST_BEAN) or the application to show (EXTRA_STATUE_BEAN).
 */
public abstract class FinanceBaseAct extends Activity {
	public static final String EXTRA_LIST_BEAN = "ApvProcessListBean";
	public static final String EXTRA_STATUE_BEAN = "ApvStatueBean";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View back = findViewById(com.selnetor.meeting.R.id.title_left);
		if (back != null)
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
	}

	public Activity getActivity() {
		return this;
	}

	public ApvProcessListBean getApvProcessListBean() {
		return (ApvProcessListBean) getIntent().getSerializableExtra(EXTRA_LIST_BEAN);
	}

	public ApvStatueBean getApvStatueBean() {
		return (ApvStatueBean) getIntent().getSerializableExtra(EXTRA_STATUE_BEAN);
	}

	/** A fresh map holding the parameters every call sends. */
	public Map<String, Object> getRequestparams() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(this));
		return params;
	}

	public void setRightButtonListener(int drawableRes, View.OnClickListener listener) {
		ImageView right = (ImageView) findViewById(com.selnetor.meeting.R.id.title_right);
		right.setImageResource(drawableRes);
		right.setVisibility(View.VISIBLE);
		right.setOnClickListener(listener);
	}

	public void hideRightButton() {
		findViewById(com.selnetor.meeting.R.id.title_right).setVisibility(View.INVISIBLE);
	}

	/** Called with a detail object fetched for the form; the forms need no such fetch. */
	public abstract void onDetialSendBack(JSONObject object);
}
