/* Server replacement: expense approval processes and applications. */
package cn.com.pelrovio.projectk.server;

final class ApprovalApi {

    /** This area's state, seeded from seed/approval.json. */
    static class Data {
    }

    static void register(OfficeServer s) {
    }
}
