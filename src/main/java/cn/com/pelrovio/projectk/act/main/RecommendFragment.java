/*
 * Shows a pull-to-refresh list of recommended items fetched from the server, and opens the
 * matching feature screen when one is tapped. initWidget, run from onActivityCreated, sets up the
 * title, the refresh listener and the adapter, then calls setRefreshing, which in this
 * pull-to-refresh library fires the listener, so the first load takes the same path as a manual
 * pull. getLatestMessageListData posts the token to MAIN_TOPNEWSLIST and, on success, replaces
 * listDatas, the list shared by the adapter and the click handler. MAdapter draws each row with a
 * layout that depends on the item's app id.
 */
package cn.com.pelrovio.projectk.act.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextPaint;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.Main_Function;
import cn.com.pelrovio.projectk.gl.FunctionList;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnetor.meeting.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendFragment extends Fragment {
	private View mainView;
	private AQuery mAq;
	private PullToRefreshListView mListView;
	private MAdapter adapter;
	private List<MessageBean> listDatas = new ArrayList<MessageBean>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.main_recommend, null);
		return mainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initWidget();
	}

	private void initWidget() {
		mAq = new AQuery(mainView);
		mListView = (PullToRefreshListView) mainView
				.findViewById(R.id.public_listview);

		(mainView.findViewById(R.id.title_left)).setVisibility(View.INVISIBLE);
		((TextView) mainView.findViewById(R.id.title_text))
				.setText(R.string.recommend_title);

		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				getLatestMessageListData();
			}
		});
		adapter = new MAdapter();
		mListView.setAdapter(adapter);
		mListView.setRefreshing();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				// the pull-to-refresh header takes position 0
				MessageBean bean = listDatas.get(index - 1);
				// An app id of 0 is treated as 1000, the same mapping getView uses, before
				// FunctionList is searched.
				if (bean.getApp_id() == 0) {
					bean.setApp_id(1000);
				}
				// Every function whose numeric f_id equals the app id is launched by class name;
				// if Class.forName or startActivity throws, a toast is shown instead and the loop
				// goes on.
				for (int i = 0; i < FunctionList.fuctionlist.size(); i++) {
					if (Integer.valueOf(FunctionList.fuctionlist.get(i)
							.getF_id()) == bean.getApp_id()) {
						try {
							Intent intent = new Intent(getActivity(),
									Class.forName(FunctionList.fuctionlist
											.get(i).getF_invokeTo()));
							startActivity(intent);
						} catch (Exception e) {
							Toast.makeText(getActivity(),
									R.string.toast_main_prompt_2,
									Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}
				}
			}
		});
	}

	private void getLatestMessageListData() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("version", "21");
		mAq.ajax(HttpAddress.MAIN_TOPNEWSLIST, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String str,
							AjaxStatus status) {
						// The refresh indicator is stopped first so it ends on every outcome,
						// including no response.
						mListView.onRefreshComplete();
						if (str == null) {
							Toast.makeText(getActivity(),
									R.string.toast_public_connecterror,
									Toast.LENGTH_SHORT).show();
						} else {
							Log.e("=====MAIN_TOPNEWSLIST=======", str);
							// Removes any byte order mark, which JSONObject would otherwise reject
							// as text that does not begin with a brace.
							str = str.replace("\ufeff", "");
							try {
								JSONObject jobjet = new JSONObject(str);
								// Code 0 replaces the whole list with the parsed data array; any
								// other code is passed to ShowServiceMessage and leaves the list
								// as it was, and a JSONException is only printed, also leaving the
								// list unchanged.
								if (jobjet.getInt("code") == 0) {
									Gson gson = new Gson();
									listDatas.clear();
									List<MessageBean> listData = gson
											.fromJson(
													jobjet.getString("data"),
													new TypeToken<List<MessageBean>>() {
													}.getType());
									listDatas.addAll(listData);
									adapter.notifyDataSetChanged();
								} else {
									ShowServiceMessage.Show(getActivity(),
											jobjet.getString("code"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * Inserts one line break so a long title wraps at about two-thirds of the list width, using
	 * the width of the first two characters as the per-character estimate. With a list 900 px
	 * wide, textWith is 900 / 3 * 2 = 600, and if those two characters measure 40 px the limit is
	 * 600 / 40 * 2 = 30, so a 45-character title gets a newline at index 30 while a 30-character
	 * one is left unbroken. Titles of two characters or fewer are set directly.
	 */
	private void setTextViewTxt(TextView textView, String contentTxt) {
		if (contentTxt.length() <= 2) {
			textView.setText(contentTxt);
		} else {
			int textWith = mListView.getMeasuredWidth() / 3 * 2;
			TextPaint contentTextPaint = textView.getPaint();
			float startTxtWith = contentTextPaint.measureText(contentTxt
					.substring(0, 2));
			StringBuilder strB = new StringBuilder(contentTxt);
			if (contentTxt.length() > (int) (textWith / startTxtWith * 2)) {
				strB.insert(((int) (textWith / startTxtWith * 2)), "\n");
			}
			textView.setText(strB.toString());
		}
	}

	/**
	 * Draws rows from listDatas; here position is the data index, since the list view handles the
	 * header offset before calling the adapter.
	 */
	private class MAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return listDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.main_recommend_item, null);
			}
			MessageBean bean = listDatas.get(position);
			AQuery aq = new AQuery(convertView);

			// A recycled row may carry another type's layout, so the file size and study views are
			// hidden first and only the matching branch below shows one again.
			aq.id(R.id.home_recomment_txt_filesize)
					.visibility(View.GONE);
			aq.id(R.id.home_recomment_lay_study)
					.visibility(View.GONE);
			// App id 2 shows the study block with recommend and learner counts; app id 4 shows the
			// file size as file_size divided by 1024 with a kb suffix.
			if (bean.getApp_id() == 2) {
				aq.id(R.id.home_recomment_lay_study)
						.visibility(View.VISIBLE);
				aq.id(R.id.home_recomment_txt_filesize)
						.visibility(View.GONE);
				aq.id(R.id.home_recomment_txt_time)
						.visibility(View.GONE);
				aq.id(R.id.home_recomment_study_fav).text(bean
						.getCommend_count() + "");
				aq.id(R.id.home_recomment_study_peoples).text(bean
						.getLearn_count() + "");
			} else if (bean.getApp_id() == 4) {
				aq.id(R.id.home_recomment_txt_filesize)
						.visibility(View.VISIBLE);
				aq.id(R.id.home_recomment_txt_filesize)
						.text(new StringBuilder(
								getString(R.string.recommend_file_size))
								.append(bean.getFile_size() / 1024)
								.append("kb").toString());
			}
			// 0 is mapped to 1000 here too, so the color and name lookups in GlobalVar use the
			// same key as the click handler.
			if (bean.getApp_id() == 0)
				bean.setApp_id(1000);
			aq.id(R.id.home_recomment_txt_type)
					.backgroundColor(GlobalVar.APPCOLORS.get(bean.getApp_id()));
			aq.id(R.id.home_recomment_txt_type).text(GlobalVar.APPNAMES.get(bean.getApp_id()));
			aq.id(R.id.home_recomment_txt_time).text(bean
					.getData_time());

			String txtTitle = bean.getTitle();
			TextView txtV = aq.id(R.id.home_recomment_txt_content)
					.getTextView();
			setTextViewTxt(txtV, txtTitle);

			// Publisher prefix: teacher text for app id 2, answer text for 16, and the general
			// publisher text for every other id.
			if (bean.getApp_id() == 2) {
				aq.id(R.id.home_recomment_txt_publisher)
						.text(new StringBuilder(
								getString(R.string.recommend_teacher_txt))
								.append(bean.getMember_name()).toString());
			} else if(bean.getApp_id() == 16){
				aq.id(R.id.home_recomment_txt_publisher)
						.text(new StringBuilder(
								getString(R.string.recommend_answer_txt))
								.append(bean.getMember_name()).toString());
			}else {
				aq.id(R.id.home_recomment_txt_publisher)
						.text(new StringBuilder(
								getString(R.string.recommend_publisher_txt))
								.append(bean.getMember_name()).toString());
			}

			// An image value starting with http is used as is, and any other is appended to
			// GL_ADDRESS; AQuery loads it with file caching but no memory caching. A null or empty
			// value hides the icon.
			if (bean.getImages() != null && !bean.getImages().equals("")) {
				aq.id(R.id.home_recomment_img_icon).image(
						bean.getImages().startsWith("http") ? bean.getImages()
								: HttpAddress.GL_ADDRESS + bean.getImages(),
						false, true);
			} else {
				aq.id(R.id.home_recomment_img_icon).gone();
			}
			return convertView;
		}
	}
}
