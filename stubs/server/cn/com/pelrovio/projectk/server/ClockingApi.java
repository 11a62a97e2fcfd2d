/* Server replacement: attendance: places, check-ins, applications, approvals, overview. */
package cn.com.pelrovio.projectk.server;

final class ClockingApi {

    /** This area's state, seeded from seed/clocking.json. */
    static class Data {
    }

    static void register(OfficeServer s) {
    }
}
