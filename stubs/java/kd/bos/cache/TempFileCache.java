// 金蝶平台替身（stubs/）：临时文件缓存，文件内容按 url 取回
package kd.bos.cache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

public class TempFileCache {
    private final ConcurrentHashMap<String, Object[]> files = new ConcurrentHashMap<>();

    TempFileCache() {
    }

    public String saveAsUrl(String name, InputStream in, int timeoutSeconds) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        try {
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            throw new KDException(e, BosErrorCode.bOS, e.getMessage());
        }
        String url = "tempfile/download.do?id=" + UUID.randomUUID() + "&name=" + name;
        long expireAt = timeoutSeconds > 0 ? System.currentTimeMillis() + timeoutSeconds * 1000L : 0L;
        files.put(url, new Object[]{out.toByteArray(), expireAt});
        return url;
    }

    public InputStream getInputStream(String url) {
        Object[] f = url == null ? null : files.get(url);
        if (f == null) {
            return null;
        }
        long expireAt = (Long) f[1];
        if (expireAt > 0 && System.currentTimeMillis() >= expireAt) {
            files.remove(url, f);
            return null;
        }
        return new ByteArrayInputStream((byte[]) f[0]);
    }
}
