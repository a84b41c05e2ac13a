// 金蝶平台替身（stubs/）：按应用编码清除元数据缓存
package kd.bos.metadata.dao;

import java.util.Arrays;
import java.util.List;

import kd.bos.metadata.devportal.AppReader;

public class MetaCacheUtils {
    public static void removeDistributeCache(String[] appNumbers) {
        if (appNumbers == null) {
            return;
        }
        List<String> numbers = Arrays.asList(appNumbers);
        AppReader.ID_CACHE.keySet().removeAll(numbers);
        AppReader.META_CACHE.values().removeIf(m -> numbers.contains(m.getNumber()));
    }
}
