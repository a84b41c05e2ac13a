// 金蝶平台替身（stubs/）：平台错误码
package kd.bos.exception;

public final class BosErrorCode {
    public static final BosErrorCode bOS = new BosErrorCode("bos.error", "BOS error:");
    public static final BosErrorCode sQL = new BosErrorCode("bos.sql", "SQL error:");

    private final String code;
    private final String message;

    private BosErrorCode(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
