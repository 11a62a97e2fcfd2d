/*
 * Turns a chat text into a SpannableString in which @name mentions, #topic# tags and a leading web
 * address become colored, underline-free clickable spans. The one static method scans the text
 * twice with regular expressions: first for mentions and tags, then for the address. Each match
 * gets a click span and a color span over the same range. Tapping a mention looks the name up in
 * Micro_chatAct.USER_IDS and opens PersonInfoAct2. A tag opens Micro_chat_IssuesList. An address
 * goes to an ACTION_VIEW intent.
 */
package cn.com.pelrovio.projectk.act.micro_chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import cn.com.pelrovio.projectk.act.person.PersonInfoAct2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RichtextParse {



    public static SpannableString formatContentNoClick(CharSequence str, final Context mcontext) {

        final SpannableString spannableString = new SpannableString(str);
        // A mention runs from @ up to and including the first whitespace or ASCII or full-width
        // colon, so "@tom: hi" matches "@tom:". A tag is a # pair around characters other than #,
        // | and the dot.
        Pattern pattern = Pattern
                .compile("@[^\\s:：]+[:：\\s]|#([^\\#|.]+)#");// @ 匹配整个@xxx或#xxx#部分
        Matcher matcher = pattern.matcher(spannableString);

        while (matcher.find()) {
            final String match = matcher.group();

            if (match.startsWith("@")) {
                spannableString.setSpan(new ClickableSpan() {

                    @Override
                    public void onClick(View widget) {
                        // Drops the @, any colon of either width and the trailing whitespace, so
                        // "@tom:" becomes "tom", the key looked up in USER_IDS.
                        String username = match.replace("@", "").replace(":", "").replace("：", "").trim();
                        String Uid = Micro_chatAct.USER_IDS.get(username);
                        // A name missing from the map, or mapped to an empty id, makes the tap do
                        // nothing.
                        if (Uid != null && !Uid.equals("")) {
                            Intent intent = new Intent(mcontext, PersonInfoAct2.class);
                            intent.putExtra("UserID", Micro_chatAct.USER_IDS.get(username));
                            mcontext.startActivity(intent);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {// 去除下划线
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                    }
                }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#4ab8f3")), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (match.startsWith("#")) {

                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {

                        Intent intent = new Intent(mcontext, Micro_chat_IssuesList.class);
                        // The whole match, both # marks included, is passed as the topic.
                        intent.putExtra("topic", match);
                        mcontext.startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {// 去除下划线
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                    }
                }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(0xFF0077FF), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        ///////////////////////////////////////////////////
        //为网址添加链接样式
        ///////////////////////////////////////////////////

        Pattern urrpattern = Pattern.compile("^\\s*((http(s)?://)|(ftp://)|())\\w+(\\.\\w+)+((:\\d{1,5})|)(/\\w*)*(/\\w+\\.(\\w+|))?([\\w-./?％&=]*)?");// @ 匹配整个http:xxx
        Matcher matcherurl = urrpattern.matcher(spannableString);

        while (matcherurl.find()) {
            // trim removes that leading whitespace from the opened address, while the spans still
            // cover the untrimmed range.
            final String match = matcherurl.group().trim();
            spannableString.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View widget) {


                    String url = match;

                    if (!match.contains("://")) {

                        url = "http://" + match;
                    }

                    Uri uri = Uri.parse(url);

                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                    mcontext.startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {// 去除下划线
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            }, matcherurl.start(), matcherurl.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(0xFF0077FF), matcherurl.start(), matcherurl.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;

    }

}
