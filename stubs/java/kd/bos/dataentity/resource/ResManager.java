// 金蝶平台替身（stubs/）：多语言资源，直接返回原文
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String resId, String project, Object... args) {
        return args != null && args.length > 0 ? String.format(text, args) : text;
    }
}
