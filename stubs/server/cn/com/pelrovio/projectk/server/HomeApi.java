/* Server replacement: home feed messages, contacts, profile pictures, recommended items, legwork, to-do. */
package cn.com.pelrovio.projectk.server;

final class HomeApi {

    /** This area's state, seeded from seed/home.json. */
    static class Data {
    }

    static void register(OfficeServer s) {
    }
}
