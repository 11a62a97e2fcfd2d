package cn.com.pelrovio.projectk.act.micro_chat;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * Accepts the &lt;KK&gt;...&lt;/KK&gt; markers of posts (an emoji code between them). Html keeps
 * the enclosed text, which MyTextViewEx.insertGif then turns into the emoji image; any other
 * unknown tag is dropped the same way.
 */
public class CustomTagHandler implements Html.TagHandler {
	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
	}
}
