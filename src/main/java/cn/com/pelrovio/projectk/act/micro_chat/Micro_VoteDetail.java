package cn.com.pelrovio.projectk.act.micro_chat;

/**
 * A vote post (expand_type 1), opened from a vote push with extra "microChatBean" (ichat_id
 * only); it is shown like any post, the vote block included.
 */
public class Micro_VoteDetail extends Micro_chat_detail {
}
