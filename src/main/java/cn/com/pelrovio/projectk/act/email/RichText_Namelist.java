/*
 * Turns a set of selected recipients into chip-style text on a TextView. Each member becomes a
 * padded label, a regex finds each word, and each word is drawn as an image of a small styled
 * TextView laid over its span. When isNeedClick is set, tapping a chip removes the matching member
 * from the set and rebuilds the text by calling the method again, so the set passed in is changed
 * in place.
 */
package cn.com.pelrovio.projectk.act.email;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.com.pelrovio.projectk.BaseApplication;

import com.example.androidwidgetlibrary.sortlistview.SortModel;
import com.selnetor.meeting.R;

import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RichText_Namelist {
	public static SpannableString PaseNameList(final TextView tv, final HashSet<SortModel> mSelectMembers,boolean isNeedClick) {
		StringBuffer strBuffer = new StringBuffer();
		for (SortModel bean : mSelectMembers) {
			// Each label is padded with two spaces on both sides. Types 0 and 3 use the member
			// name, type 1 the department name and type 2 the group name, each with a suffix from
			// resources; other types add nothing.
			if (bean.getType() == 0  || bean.getType() == 3) {// 单独用户
				strBuffer.append("  " + bean.getMember_name() + "  ");
			} else if (bean.getType() == 1) {// 部门
				strBuffer.append("  " + bean.getDepartment_name() + "(" + BaseApplication.getInstance().getString(R.string.person_department) + ")" + "  ");
			} else if (bean.getType() == 2) {// 群组
				strBuffer.append("  " + bean.getGroup_name() + "(" + BaseApplication.getInstance().getString(R.string.group) + ")" + "  ");
			}
		}
		final SpannableString spannableString = new SpannableString(strBuffer.toString());
		 // Matches a run of non-space characters and the single space after it. In "  Ann  " it
		 // finds "Ann " at indexes 2 to 6, and the span starting at start-1 covers " Ann ", so the
		 // padding spaces separate the chips.
		 Pattern elementPattern = Pattern.compile("([^ ]+?) ");
         Matcher elementMatcher = elementPattern.matcher(spannableString);
         while (elementMatcher.find()) {
        	final String match = elementMatcher.group();
        	// A throwaway TextView styled as a chip is rendered to a bitmap, which replaces the
        	// matched text on screen.
        	TextView txt = new TextView(tv.getContext());
			txt.setText(match);
			txt.setGravity(Gravity.CENTER);
			txt.setTextSize(10);
			txt.setTextColor(Color.parseColor("#333333"));
			txt.setBackgroundResource(R.drawable.email_reciever_bg);
			Bitmap bt = getRecieverbg(txt);
			ImageSpan localImageSpan = new ImageSpan(tv.getContext(), bt, ImageSpan.ALIGN_BASELINE);
			spannableString.setSpan(localImageSpan, elementMatcher.start()-1, elementMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			if(isNeedClick){
				spannableString.setSpan(new ClickableSpan() {
	                   @Override
	                   public void onClick(View widget) {
	                   	// clickBean stays null when no member's label equals the trimmed match,
	                   	// and removing null from the set then changes nothing.
	                   	SortModel clickBean = null;
	                   	for(SortModel bean : mSelectMembers){
	                    	// Matches the whole chip text, as built above for each type.
	                    	if(bean.getType() == 0 || bean.getType() == 3){
	                    		if(match.trim().equals(bean.getMember_name())){
	                    			clickBean = bean;
	                    		}
	                    	}else if(bean.getType() == 1){
	                    		if(match.trim().equals(bean.getDepartment_name() + "(" + BaseApplication.getInstance().getString(R.string.person_department) + ")")){
	                    			clickBean = bean;
	                    		}
	                    	}else if(bean.getType() == 2){
	                    		if(match.trim().equals(bean.getGroup_name() + "(" + BaseApplication.getInstance().getString(R.string.group) + ")")){
	                    			clickBean = bean;
	                    		}
	                    	}
	                    }
	                   	mSelectMembers.remove(clickBean);
	                   	
	                   	// The recursive call sets the new text on tv itself, so its return value
	                   	// is not needed here.
	                   	PaseNameList(tv,mSelectMembers,true);
	                   }
	                   @Override
	                   public void updateDrawState(TextPaint ds) {
	                           super.updateDrawState(ds);
	                           // Removes the underline that a clickable span would draw.
	                           ds.setUnderlineText(false);
	                   }
	
	               }, elementMatcher.start()-1, elementMatcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
         }
         tv.setText(spannableString);
         // LinkMovementMethod is what passes taps on the text to the clickable spans.
         tv.setMovementMethod(LinkMovementMethod.getInstance());
         return spannableString;
	}
	
	private static Bitmap getRecieverbg(View v) {
		// Unspecified measure specs let the view take its natural size, and the view must be laid
		// out at that size before its drawing cache holds an image.
		v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		v.setDrawingCacheEnabled(true);
		v.buildDrawingCache();
		return v.getDrawingCache();
	}
}
