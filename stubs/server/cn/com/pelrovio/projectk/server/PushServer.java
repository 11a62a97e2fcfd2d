/* Server replacement: the push side (socket.io 0.9) and MESSAGE_CONFIG. */
package cn.com.pelrovio.projectk.server;

final class PushServer {

    /** This area's state, seeded from seed/push.json. */
    static class Data {
    }

    static void register(OfficeServer s) {
    }
}
