/*
 * A single input row that combines a left icon, an auto-complete text field and a clear button,
 * set up from XML attributes. The constructor inflates the row's layout and reads the attributes
 * into fields, and onFinishInflate then finds the children and applies those values, so the
 * attributes are always read before any child is touched. When completion is turned on,
 * suggestions come from the saved name list, and a tapped suggestion is passed to the choose
 * callback.
 */
package cn.com.pelrovio.projectk.act.init;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.pelrovio.projectk.util.InputMethodUtils;
import cn.com.pelrovio.projectk.util.UserPreferenceUtil;

import com.selnetor.meeting.R;

import java.util.ArrayList;
import java.util.List;

public class LoginEdit extends LinearLayout{

	/**
	 * Filled only from the styled attributes in initView, then applied to the children in
	 * onFinishInflate.
	 */
	private int mLeftRes;
	private String mHint;
	private boolean mIsPassword;
	private ImageView mLeftIcon;
	private ImageView mDelIcon;
	private AutoCompleteTextView mEditText;
	private Context mContext;
	private boolean mComplete;
	private LoginAutoCompleteAdapter mAutoCompleteAdapter;
	/**
	 * Replaced by the saved name list when completion is enabled; otherwise it stays empty.
	 */
	private List<String> mItems=new ArrayList<String>();


	
	public void setOnChooseCallBack(IOnChooseCallBack onChooseCallBack) {
		this.mOnChooseCallBack = onChooseCallBack;
	}

	/**
	 * May stay null; the item-click handler checks it before calling it.
	 */
	private IOnChooseCallBack mOnChooseCallBack;
	
	public LoginEdit(Context context) {
		this(context,null);
	}

	public LoginEdit(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}

	public LoginEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext=context;
		setOrientation(HORIZONTAL);
		initView(attrs);
	}
	private void initView(AttributeSet attrs){
		Log.i("zj", "inflate");
		LayoutInflater.from(mContext).inflate(R.layout.login_edit_layout, this);
		// Attributes are read by position within LoginEditLeftIcon: 0 icon, 1 hint, 2 password
		// flag, 3 completion flag. A missing icon falls back to the username icon, and both flags
		// default to false.
		TypedArray typedArray=mContext.obtainStyledAttributes(attrs,R.styleable.LoginEditLeftIcon);
		mLeftRes=typedArray.getResourceId(0, R.drawable.login_icon_username);
		mHint=typedArray.getString(1);
		mIsPassword=typedArray.getBoolean(2, false);
		mComplete=typedArray.getBoolean(3, false);
		Log.i("zj", "mHint="+mHint);
		typedArray.recycle();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		Log.i("zj", "onFinishInflate");
		mLeftIcon=(ImageView)findViewById(R.id.left_icon);
		mDelIcon=(ImageView)findViewById(R.id.right_icon);
		mEditText=(AutoCompleteTextView)findViewById(R.id.edit);
		mLeftIcon.setImageResource(mLeftRes);
		mEditText.setHint(mHint);
		// The password variation masks the typed text, and the Done action lets the keyboard
		// finish input on this field.
		if (mIsPassword) {
			mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			mEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		}
		mDelIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mEditText.setText("");
			}
		});

		// The clear icon is shown only while there is text. Clearing it through the icon calls
		// setText(""), which fires this watcher again with length 0 and hides the icon.
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length()!=0) {
					mDelIcon.setVisibility(View.VISIBLE);
				}else {
					mDelIcon.setVisibility(View.GONE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Needs mEditText to be found first, so it can only run at the end of this method.
		if (mComplete) {
			setComplete();
		}
	}

	private void setComplete(){
		mEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is read from the adapter that produced the dropdown, so it matches
				// the row the user tapped.
				String memberName= (String) mAutoCompleteAdapter.getItem(position);
				if (mOnChooseCallBack!=null) {
					mOnChooseCallBack.onChoose(memberName);
				}
				InputMethodUtils.closeInputMethod(mContext,mEditText);
			}
		});
		// A threshold of 1 shows suggestions as soon as the first character is typed.
		mEditText.setThreshold(1);
		mItems= UserPreferenceUtil.getInstance().getNameList(mContext);
		mAutoCompleteAdapter=new LoginAutoCompleteAdapter(mContext,R.layout.login_autocomplete_item,R.id.txt_item,mItems);
		mEditText.setAdapter(mAutoCompleteAdapter);
	}

	public void setDelIconVisible(int visible){
		mDelIcon.setVisibility(visible);
	}



	/**
	 * Returns a trimmed value, so "  bob " comes back as "bob".
	 */
	public String getText(){
		return mEditText.getText().toString().trim();
	}

	public void setText(String text){
		mEditText.setText(text);
	}

	interface IOnChooseCallBack{
		void onChoose(String name);
	}
}
