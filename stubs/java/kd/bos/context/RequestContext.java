// 金蝶平台替身（stubs/）：本线程的请求上下文（租户、账套、用户）
package kd.bos.context;

import kd.bos.cache.ThreadCache;

public class RequestContext {
    private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<>();

    private final String tenantId;
    private final String accountId;
    private final String userId;

    public RequestContext(String tenantId, String accountId, String userId) {
        this.tenantId = tenantId;
        this.accountId = accountId;
        this.userId = userId;
    }

    public static RequestContext get() {
        return CURRENT.get();
    }

    public static void set(RequestContext rc) {
        CURRENT.set(rc);
        ThreadCache.clear();
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getUserId() {
        return userId;
    }
}
