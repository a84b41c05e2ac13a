// 金蝶平台替身（stubs/）：平台错误码
package kd.bos.exception;

public final class BosErrorCode {
    public static final BosErrorCode bOS = new BosErrorCode("BOS error:");
    public static final BosErrorCode sQL = new BosErrorCode("SQL error:");

    private final String message;

    private BosErrorCode(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
