/* Server replacement: private messages, announcements, salary sheets. */
package cn.com.pelrovio.projectk.server;

final class LetterApi {

    /** This area's state, seeded from seed/letter.json. */
    static class Data {
    }

    static void register(OfficeServer s) {
    }
}
