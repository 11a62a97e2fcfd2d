/* Server replacement: meetings, invitations, minutes, network meetings. */
package cn.com.pelrovio.projectk.server;

final class MeetingApi {

    /** This area's state, seeded from seed/meeting.json. */
    static class Data {
    }

    static void register(OfficeServer s) {
    }
}
