/* Server replacement: tasks. */
package cn.com.pelrovio.projectk.server;

final class TaskApi {

    /** This area's state, seeded from seed/task.json. */
    static class Data {
    }

    static void register(OfficeServer s) {
    }
}
