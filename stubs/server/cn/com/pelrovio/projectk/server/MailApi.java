/* Server replacement: internal mail and attachments. */
package cn.com.pelrovio.projectk.server;

final class MailApi {

    /** This area's state, seeded from seed/mail.json. */
    static class Data {
    }

    static void register(OfficeServer s) {
    }
}
