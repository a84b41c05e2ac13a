// 金蝶平台替身（stubs/）：为后台任务创建请求上下文
package kd.bos.context;

public class RequestContextCreator {
    public static RequestContext createBatch(String tenantId, String accountId, String userId) {
        RequestContext rc = new RequestContext(tenantId, accountId, userId);
        RequestContext.set(rc);
        return rc;
    }
}
