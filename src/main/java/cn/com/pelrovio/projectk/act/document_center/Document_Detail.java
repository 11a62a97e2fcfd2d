/*
 * Shows the details of one document passed in as an intent extra, a paged list of its comments,
 * and actions to open, favorite, view permissions of, or comment on it. onCreate calls init, which
 * wires the click handlers, reads the document bean, fills the header and requests the first page
 * of comments. Opening a document goes through checkDocument, which may first fetch download
 * rights with getDocumentContent and then call itself again, before downloadPDF, either directly
 * or through PWDDialog, launches ShowPDF. The network callbacks update the shared currentBean
 * (favorite flag, download rights, comment total) and the list_Comments list that the adapter
 * displays.
 */
package cn.com.pelrovio.projectk.act.document_center;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.Document_bean;
import cn.com.pelrovio.projectk.domain.commentDocument_bean;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.selnetor.meeting.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Document_Detail extends BaseActivity {
	/**
	 * Request code for the discussion screen; onActivityResult only prepends a new comment when
	 * the result carries this code.
	 */
	public final static int DOC_PL_RQ_CODE = 1000;
	public final static String DETAIL = "documnet_detail";
	/**
	 * The same key string is written out literally where the bean is read from the intent and
	 * where it is passed to PurviewDetail.
	 */
	public static final String DOCUMENTBEAN = "document_bean";
	private Button lookOver_btn, purview_btn,save_btn;
	private document_detail_Adapter mAdapter;
	private ListView mListView;
	private View mFooterView;
	private AlertDialog mDialog;
	private AQuery aq;
	private Document_bean currentBean;
	/**
	 * Shared with the adapter: getCommentList appends to it and onActivityResult inserts at index
	 * 0, and its size is the offset for the next page request.
	 */
	private List<commentDocument_bean> list_Comments = new ArrayList<commentDocument_bean>();
	private RelativeLayout document_icon_layout;
	private ImageView collect_img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.document_detail);
		super.onCreate(savedInstanceState);
		setTitle(R.string.document_detail);
		init();
	}

	public void init() {
		// One listener serves the title-bar right button, the header icon area and the collect
		// image; unmatched ids fall to the default branch, which opens the options dialog.
		View.OnClickListener listenerR = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				switch (v.getId()) {
				case R.id.lookover_btn_id:
					checkDocument();
					break;
				case R.id.save_btn_id:
					CollectDocument();
					break;
				case R.id.purview_btn_id:
					Intent intent = new Intent(Document_Detail.this
							.getActivity(), PurviewDetail.class);
					intent.putExtra("document_bean", currentBean);
					startActivity(intent);
					break;
				case R.id.collect_img:
					CollectDocument();
					break;
				case R.id.document_icon_layout:
					checkDocument();
					break;
				default:
					showDialog();
				}
			}

			// Dialog items come from a string array, and their positions map to the cases below: 0
			// opens the discussion screen for a result, 1 toggles favorite, 2 opens permissions, 3
			// closes the dialog.
			private void showDialog() {
				String[] items = getActivity().getResources().getStringArray(
						R.array.document_detail_select);
				AlertDialog.Builder builder = new AlertDialog.Builder(Document_Detail.this.getActivity());
				builder.setItems(items, new DialogInterface.OnClickListener() {	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Intent intent_discuss = new Intent(Document_Detail.this
									.getActivity(),Document_discussAct.class);
							intent_discuss.putExtra("documents_id", currentBean.getDocuments_id());
							startActivityForResult(intent_discuss, DOC_PL_RQ_CODE);	
							break;
						case 1:
							CollectDocument();
							break;
						case 2:
							Intent intent = new Intent(Document_Detail.this
									.getActivity(), PurviewDetail.class);
							intent.putExtra("document_bean", currentBean);
							startActivity(intent);
							break;
						case 3:
							mDialog.dismiss();
							break;
						default:
							break;
						}
					}
				});
				// The shown dialog is kept in mDialog so that item 3 can dismiss it.
				mDialog = builder.show();
			}
		};
		setRightButtonListener(R.drawable.document_icon_xie_xml, listenerR);
		aq = new AQuery(this);
		mListView = (ListView) findViewById(R.id.document_detail_list);
		mAdapter = new document_detail_Adapter(this, list_Comments);
		View headView = getLayoutInflater().inflate(
				R.layout.document_detail_head_1, null);
		// The header is added before setAdapter because older Android versions reject
		// addHeaderView once an adapter is set.
		mListView.addHeaderView(headView);
		mListView.setAdapter(mAdapter);
		document_icon_layout = (RelativeLayout) headView
				.findViewById(R.id.document_icon_layout);
		document_icon_layout.setOnClickListener(listenerR);
		collect_img = (ImageView) headView.findViewById(R.id.collect_img);
		collect_img.setOnClickListener(listenerR);

		// The footer is only inflated here; getCommentList attaches it while more comments remain
		// on the server.
		mFooterView = getLayoutInflater().inflate(R.layout.listview_footer,
				null);
		mFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabling the footer stops repeated taps from sending overlapping page requests;
				// getCommentList enables it again when a response arrives and the list is not
				// empty.
				mFooterView.setEnabled(false);
				aq.id(R.id.list_footer_txt).text(R.string.micro_listview_loading);
				aq.id(R.id.list_footer_progress).visibility(View.VISIBLE);
				// The offset is the number of comments already loaded. For example, with 10 shown,
				// the request asks for the 10 that follow.
				getCommentList(list_Comments.size());
			}
		});
		// setDocumentContent dereferences this bean straight away, so the activity cannot start
		// without the extra.
		currentBean = (Document_bean) getIntent().getSerializableExtra(
				"document_bean");
		setDocumentContent(currentBean);
		getCommentList(0);
	}

	/**
	 * Requests a download URL for the current document. A null password leaves the password
	 * parameter out. On success with code 0 and a non-empty file_url, it starts ShowPDF with that
	 * URL and the document's file_read value.
	 */
	public void downloadPDF(String password) {
		ProgressBar_util.startProgressDialog(this.getActivity());
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(this));
		params.put("documents_id", currentBean.getDocuments_id());
		if (password != null) {
			params.put("password", password);
		}
		aq.ajax(HttpAddress.DOCUMENT_DOWNLOAD, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String result,
							AjaxStatus status) {
						// The progress dialog is stopped before any check, so it also closes on
						// HTTP failures and parse errors.
						ProgressBar_util.stopProgressDialog();
						if (status.getCode() == 200 && result != null) {
							Log.i("downloadPDF", result);
							JSONObject jsonObject = null;
							try {
								jsonObject = new JSONObject(result);

							} catch (Exception e) {
								// If the whole body fails to parse, one more attempt is made
								// without its first character; if that also fails, the callback
								// returns silently.
								try {
									Log.getStackTraceString(e);
									jsonObject = new JSONObject(result
											.substring(1));
								} catch (Exception e1) {
									Log.getStackTraceString(e1);
									return;
								}
							}
							try {
								// A nonzero code is shown through ShowServiceMessage, and no
								// viewer is opened.
								if (jsonObject.getInt("code") != 0) {
									ShowServiceMessage.Show(getActivity(),
											jsonObject.getInt("code") + "");
									return;
								}
								JSONObject jsonData = jsonObject
										.getJSONObject("data");
								String url_str = jsonData.getString("file_url");
								// An empty URL ends the callback without feedback.
								if (url_str!= null && url_str.length() > 0) {
									Intent intent = new Intent(
											Document_Detail.this,
											ShowPDF.class);
									intent.putExtra("url",
											jsonData.getString("file_url"));
									intent.putExtra("file_read",
											currentBean.getFile_read());
									startActivity(intent);

								}
							} catch (Exception e) {
								Log.getStackTraceString(e);
								return;
							}

						} else {
							Toast.makeText(getActivity(),
									R.string.toast_public_connecterror,
									Toast.LENGTH_SHORT).show();
						}
					}
				});

	}

	/**
	 * Toggles the favorite state. The response body is not inspected, so any HTTP 200 with a
	 * non-null body flips the local flag between 0 and 1; any other value is left unchanged, but
	 * the image is still redrawn from it.
	 */
	public void CollectDocument() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(this));
		params.put("documents_id", currentBean.getDocuments_id());
		aq.ajax(HttpAddress.DOCUMENT_FAOVRIT, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String result,
							AjaxStatus status) {
						System.out.println("result:" + result);
						if (status.getCode() == 200 && result != null) {
							if (currentBean.getIs_favorite() == 0) {
								currentBean.setIs_favorite(1);

							} else if (currentBean.getIs_favorite() == 1) {
								currentBean.setIs_favorite(0);
							}
							// A toast appears only when the document becomes a favorite; removing
							// it just swaps the image.
							if (currentBean.getIs_favorite() == 1) {
								collect_img
										.setImageResource(R.drawable.document_collect_img_on);
								Toast.makeText(getActivity(),
										R.string.collectioned,
										Toast.LENGTH_SHORT).show();

							} else {
								collect_img
										.setImageResource(R.drawable.document_collect);
							}

						}
					}
				});
	}

	/**
	 * Fills the header from the bean: favorite image, name, type icon chosen from the name's
	 * suffix, uploader, last editor, size divided by 1024 with a KB label, and last edit time.
	 */
	private void setDocumentContent(Document_bean bean) {
		if (bean.getIs_favorite() == 1) {
			collect_img
					.setImageResource(R.drawable.document_collect_img_on);
		} else {
			collect_img.setImageResource(R.drawable.document_collect);
		}
		aq.id(R.id.document_name).text(bean.getDocuments_name());
		setIcons(bean.getDocuments_name(), aq);
		aq.id(R.id.upload_username).text(
				getString(R.string.uploader)
						+ bean.getMember_name()); // 上传人
		aq.id(R.id.last_editor).text(
				getString(R.string.end_editer)
						+ bean.getLast_update_member_name()); // 末次编辑人
		aq.id(R.id.document_size).text(
				getString(R.string.file_size) + bean.getFile_size() / 1024
						+ " KB");
		aq.id(R.id.document_time).text(
				getString(R.string.edit_date) + bean.getLast_update_time()); // 编辑时间
	}

	/**
	 * Fetches the document's download_auth, where 1000 marks rights that are not yet known.
	 */
	private void getDocumentContent() {
		ProgressBar_util.startProgressDialog(getActivity());
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(this));
		params.put("documents_id", currentBean.getDocuments_id());
		aq.ajax(HttpAddress.DOCUMENT_CONTENT, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String result,
							AjaxStatus status) {
						ProgressBar_util.stopProgressDialog();
						if (status.getCode() == 200 && result != null) {
							Log.i("getDocumentContent", result);
							JSONObject json_result;
							try {
								json_result = new JSONObject(result);
								if (json_result.getInt("code") != 0) {
									ShowServiceMessage.Show(getActivity(),
											json_result.getInt("code") + "");
								} else {
									JSONObject obj = json_result
											.getJSONObject("data");
									currentBean.setDownload_auth(obj
											.getInt("download_auth"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// If the value is still 1000 because the code was nonzero or parsing
							// failed, a connection error toast is shown. Otherwise checkDocument
							// runs again and now takes its non-1000 branch, so this round trip
							// cannot repeat without end.
							if (currentBean.getDownload_auth() == 1000) {
								Toast.makeText(getActivity(),
										R.string.toast_public_connecterror,
										Toast.LENGTH_SHORT).show();
							} else {
								checkDocument();
							}
						}
					}
				});
	}

	/**
	 * Decides how to open the document. Unknown rights (1000) are fetched first. Otherwise
	 * file_read 0 shows a prompt, and file_read 1 or 2 opens directly when download_auth is 0,
	 * asks for a password when it is 1, and shows a different prompt for any other value.
	 */
	private void checkDocument() {
		if (currentBean.getDownload_auth() == 1000) {
			getDocumentContent();
		} else {
			switch (currentBean.getFile_read()) {
			case 0:
				Toast.makeText(getActivity(),
						R.string.toast_document_prompt_1, Toast.LENGTH_SHORT)
						.show();
				break;
			case 1:
				if (currentBean.getDownload_auth() == 0) {
					downloadPDF(null);
				} else if (currentBean.getDownload_auth() == 1) {
					PWDDialog();
				} else {
					Toast.makeText(getActivity(),
							R.string.toast_document_prompt_2,
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				if (currentBean.getDownload_auth() == 0) {
					downloadPDF(null);
				} else if (currentBean.getDownload_auth() == 1) {
					PWDDialog();
				} else {
					Toast.makeText(getActivity(),
							R.string.toast_document_prompt_2,
							Toast.LENGTH_SHORT).show();
				}
			// Case 2 falls into default, which only breaks, so it behaves the same as case 1.
			default:
				break;
			}
		}

	}

	/**
	 * Loads one page of up to 10 comments starting at offset, with the same fallback parse that
	 * drops the first character as downloadPDF.
	 */
	private void getCommentList(int offset) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(this));
		params.put("documents_id", currentBean.getDocuments_id());
		params.put("offset", offset);
		params.put("per_page", 10);

		aq.ajax(HttpAddress.COMMENT_DOCUMENT_LIST, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String result,
							AjaxStatus status) {
						if (status.getCode() == 200 && result != null) {
							Log.i("document_detail_commentlist", result);
							try {
								JSONObject json_result = null;
								try {
									json_result = new JSONObject(result);
								} catch (JSONException e) {
									Log.getStackTraceString(e);
									json_result = new JSONObject(result
											.substring(1));
								}

								if (json_result.getInt("code") != 0) {
									ShowServiceMessage.Show(getActivity(),
											json_result.getString("code"));
									// Returning here skips hiding the progress view and resetting
									// the footer, so the footer stays disabled and shows its
									// loading text.
									return;
								} else {
									JSONObject json_data = json_result
											.getJSONObject("data");
									aq.id(R.id.document_detail_head_comment_num)
											.text(json_data.getString("total")
													+ getActivity().getString(
															R.string.micro_comment));
									// The server total is stored on the bean and compared with the
									// list size below to decide whether the footer is shown.
									currentBean.setComment_totle(json_data
											.getInt("total"));
									list_Comments
											.addAll(commentDocument_bean
													.str2List(json_data
															.getJSONArray(
																	"documents_comment_list")
															.toString()));
									mAdapter.notifyDataSetChanged();
								}
							} catch (Exception e) {
								e.printStackTrace();
								Log.getStackTraceString(e);
							}

							aq.id(R.id.progress_document_detail).visibility(
									View.GONE);
							// With an empty list the footer is not touched. With a total of 25,
							// the footer is attached after the first page (10 < 25) and removed
							// after the third page, when all 25 are loaded.
							if (list_Comments.size() > 0) {
								mFooterView.setEnabled(true);
								((TextView) mFooterView
										.findViewById(R.id.list_footer_txt))
										.setText(R.string.micro_listview_loadmore);
								((ProgressBar) mFooterView
										.findViewById(R.id.list_footer_progress))
										.setVisibility(View.GONE);
								// The footer stays while fewer comments are shown than the total.
								if (list_Comments.size() < currentBean.getComment_totle()) {
									// The count check keeps the same footer view from being added
									// twice across pages.
									if (mListView.getFooterViewsCount() == 0) {
										mListView.addFooterView(mFooterView);
									}
								} else {
									if (mListView.getFooterViewsCount() != 0) {
										mListView
												.removeFooterView(mFooterView);
									}
								}
							}
						} else {
							Toast.makeText(getActivity(),
									R.string.toast_public_connecterror,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Prompts for a viewing password. Empty input shows a toast and sends no request; otherwise
	 * the text goes to downloadPDF.
	 */
	public void PWDDialog() {

		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle(getString(R.string.prompt));
		dialog.setMessage(getString(R.string.lookoverpwd));

		final EditText editDialog = new EditText(getActivity());
		editDialog.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		editDialog.setHint(R.string.hint_password_empty);
		dialog.setView(editDialog);
		dialog.setButton(getString(R.string.determine),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						String pw = editDialog.getText().toString();
						if (pw == null || pw.equals("")) {
							Toast.makeText(getActivity(),
									R.string.toast_login_pwerror,
									Toast.LENGTH_SHORT).show();
							return;
						} else {
							downloadPDF(pw);
						}
						dialog.dismiss();

					}
				});
		dialog.setButton2(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK from the discussion screen started with DOC_PL_RQ_CODE adds a comment.
		if(requestCode == DOC_PL_RQ_CODE && resultCode == RESULT_OK){
			// Builds the new comment locally from the logged-in user's info and the content
			// returned as DocPL_content, so no list reload is needed.
			commentDocument_bean bean = new commentDocument_bean();
			bean.setAvatar(GlobalVar.UserInfo.avatar);
			bean.setMember_id(Long.valueOf(GlobalVar.UserInfo.member_id));
			bean.setMember_name(GlobalVar.UserInfo.member_name);
			bean.setContent(data.getStringExtra("DocPL_content"));
			bean.setReply_id(0L);
			bean.setDocuments_id(currentBean.getDocuments_id()); // a reply to it is sent with this id
			// The comment is inserted at the top of the list, and the total and header count are
			// raised by one to match.
			list_Comments.add(0,bean);
			mAdapter.notifyDataSetChanged();
			
			currentBean.setComment_totle(currentBean.getComment_totle() + 1);
			aq.id(R.id.document_detail_head_comment_num).text(currentBean.getComment_totle()
					+ getActivity().getString(
							R.string.micro_comment));
		}
	}

	/**
	 * Picks the header icon by a case-sensitive suffix match with no dot required: "plan.pdf" and
	 * "mypdf" both get the PDF icon, while "plan.PDF" gets the generic file icon.
	 */
	private void setIcons(String fileName, AQuery mAquery) {
		if (fileName.endsWith("xlsx") || fileName.endsWith("xls")) {
			mAquery.id(R.id.document_icon)
					.image(R.drawable.icon_excel);
		} else if (fileName.endsWith("txt")) {
			mAquery.id(R.id.document_icon)
					.image(R.drawable.icon_txt);
		} else if (fileName.endsWith("docx") || fileName.endsWith("doc")) {
			mAquery.id(R.id.document_icon)
					.image(R.drawable.icon_word);
		} else if (fileName.endsWith("pptx") || fileName.endsWith("ppt")) {
			mAquery.id(R.id.document_icon).image(R.drawable.icon_ppt);
		} else if (fileName.endsWith("pdf")) {
			mAquery.id(R.id.document_icon).image(R.drawable.icon_pdf);
		} else if (fileName.endsWith("jpg") || fileName.endsWith("jpeg")
				|| fileName.endsWith("png") || fileName.endsWith("bmp")
				|| fileName.endsWith("gif")) {
			mAquery.id(R.id.document_icon).image(R.drawable.icon_pic);
		} else {
			mAquery.id(R.id.document_icon)
					.image(R.drawable.icon_file);
		}
	}

}
