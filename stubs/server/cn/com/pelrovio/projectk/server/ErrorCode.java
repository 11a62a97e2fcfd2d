/* Server replacement: the error codes it answers with (the app's ShowServiceMessage maps them to messages). */
package cn.com.pelrovio.projectk.server;

public final class ErrorCode {
    public static final int ACCOUNT_NOT_FOUND = 10001;
    public static final int WRONG_PASSWORD = 10002;
    public static final int TOKEN_INVALID = 10003;
    public static final int BAD_PARAMETER = 10004;
    public static final int NO_PERMISSION = 10005;
    public static final int NOT_FOUND = 10006;
    public static final int CODE_WRONG = 10008;
    public static final int MOBILE_UNKNOWN = 10009;
    /** The account belongs to several companies: data.company_info lists them for a choice. */
    public static final int SELECT_COMPANY = 10007;
    public static final int FAILED = 10010;

    private ErrorCode() {
    }
}
