/* Server replacement: meeting rooms and their bookings. */
package cn.com.pelrovio.projectk.server;

final class RoomApi {

    /** This area's state, seeded from seed/room.json. */
    static class Data {
    }

    static void register(OfficeServer s) {
    }
}
