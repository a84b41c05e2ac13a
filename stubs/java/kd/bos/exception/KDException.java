// 金蝶平台替身（stubs/）：平台的运行时异常，带错误码
package kd.bos.exception;

public class KDException extends RuntimeException {
    public KDException(BosErrorCode code, Object... args) {
        this((Throwable) null, code, args);
    }

    public KDException(Throwable cause, BosErrorCode code, Object... args) {
        super(message(code, args), cause != null ? cause : firstThrowable(args));
    }

    private static String message(BosErrorCode code, Object[] args) {
        StringBuilder sb = new StringBuilder(code == null ? "" : code.getMessage());
        if (args != null) {
            for (Object a : args) {
                if (!(a instanceof Throwable)) {
                    sb.append(' ').append(a);
                }
            }
        }
        return sb.toString();
    }

    private static Throwable firstThrowable(Object[] args) {
        if (args != null) {
            for (Object a : args) {
                if (a instanceof Throwable) {
                    return (Throwable) a;
                }
            }
        }
        return null;
    }
}
