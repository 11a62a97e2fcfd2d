package cn.com.pelrovio.projectk.act.micro_chat;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * Turns the &lt;KK&gt;code&lt;/KK&gt; markers of posts (an emoticon code between them) into the
 * text "[code]", which MyTextViewEx.insertGif then shows as the emoticon image; any other unknown
 * tag is dropped and its text kept.
 */
public class CustomTagHandler implements Html.TagHandler {
	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		if (tag.equalsIgnoreCase("KK")) {
			output.append(opening ? "[" : "]");
		}
	}
}
