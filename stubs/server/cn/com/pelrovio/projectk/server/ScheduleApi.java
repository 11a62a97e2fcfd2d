/* Server replacement: the schedule: events by month, finish, save. */
package cn.com.pelrovio.projectk.server;

final class ScheduleApi {

    /** This area's state, seeded from seed/schedule.json. */
    static class Data {
    }

    static void register(OfficeServer s) {
    }
}
