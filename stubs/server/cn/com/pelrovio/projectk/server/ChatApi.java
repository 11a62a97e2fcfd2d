/* Server replacement: the micro-chat feed, comments, votes, topics. */
package cn.com.pelrovio.projectk.server;

final class ChatApi {

    /** This area's state, seeded from seed/chat.json. */
    static class Data {
    }

    static void register(OfficeServer s) {
    }
}
