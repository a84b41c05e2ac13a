// 金蝶平台替身（stubs/）：给查询条件加上产品模式的应用黑名单
package kd.bos.servicehelper.runmode;

import java.util.Arrays;
import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.bos.product.ProductSettingService;
import kd.bos.service.ServiceFactory;

public class RunModeServiceHelper {
    public static QFilter[] getAppIdBlacklistFilters(QFilter[] filters, String key) {
        ProductSettingService service = ServiceFactory.getService(ProductSettingService.class);
        List<String> ids = service == null ? null : service.getAppIdBlackList();
        if (ids == null || ids.isEmpty()) {
            return filters;
        }
        QFilter f = new QFilter(key, "not in", ids);
        if (filters == null) {
            return new QFilter[]{f};
        }
        QFilter[] out = Arrays.copyOf(filters, filters.length + 1);
        out[filters.length] = f;
        return out;
    }
}
