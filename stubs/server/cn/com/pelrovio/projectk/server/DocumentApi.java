/* Server replacement: documents, folders, comments, permissions, files. */
package cn.com.pelrovio.projectk.server;

final class DocumentApi {

    /** This area's state, seeded from seed/document.json. */
    static class Data {
    }

    static void register(OfficeServer s) {
    }
}
