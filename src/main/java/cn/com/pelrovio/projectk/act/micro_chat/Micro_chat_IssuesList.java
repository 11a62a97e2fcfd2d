package cn.com.pelrovio.projectk.act.micro_chat;

import java.util.Map;

/** The posts of one topic; extra "topic" is the topic with both of its '#'. */
public class Micro_chat_IssuesList extends Micro_chatAct {
	@Override
	String getTitleText() {
		return getIntent().getStringExtra("topic");
	}

	@Override
	void addParams(Map<String, Object> params) {
		params.put("topic", getIntent().getStringExtra("topic"));
	}
}
