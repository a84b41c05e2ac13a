// 金蝶平台替身（stubs/）：日志接口
package kd.bos.logging;

public interface Log {
    void info(String msg);

    void error(String msg);

    void error(String msg, Throwable t);
}
