/*
 * Tests the runtime ProductSettingService against setting files installed per cloud, without the
 * designer. Setup installs a file for sit that disables the whole cloud and one for fi that
 * disables ar, two gl forms, a gl menu and a gl feature. It then clears the service's cache so
 * answers come from these files. The tests cover clouds and apps, the cloud white list switch,
 * forms and query filters, menus, features, cache refresh, concurrent first reads, empty lists,
 * and the switches that make the service answer nothing. Tear-down restores both configuration
 * switches and license mode 2 so that one test's changes do not reach the next.
 */
package kd.bos.productmodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContextCreator;
import kd.bos.context.RequestContext;
import kd.bos.license.LicenseServiceStandIn;
import kd.bos.orm.query.QFilter;
import kd.bos.productmodel.FileHandler.AbstractBlackFileHandler;
import kd.bos.product.ProductSettingService;
import kd.bos.util.ConfigurationUtil;

/**
 * 运行时：ProductSettingService 按各云的配置文件与云白名单作答
 */
public class ProductSettingServiceTest {

    private ProductSettingService service;

    @BeforeEach
    public void setUp() throws Exception {
        TestSupport.reset();
        // 伙伴云整朵禁用；财务云：禁用应用 ar、总账的两个表单、总账的菜单与特性
        ProductBlackList sit = new ProductBlackList();
        sit.setCloudBlackList(Collections.singletonList("SIT_CLOUD"));
        TestSupport.putSetting("sit", sit);
        TestSupport.putSetting("fi", fiSetting(Arrays.asList("GL_VOUCHER_F", "GL_REPORT_F")));
        service = TestSupport.service();
        // Cleared after the files are installed so that no answers cached before setup survive.
        service.clearAllCache();
    }

    @AfterEach
    public void tearDown() {
        ConfigurationUtil.setProperty("sys.productmodelsetting.enable", "true");
        ConfigurationUtil.setProperty("sys.cloudwhitelist.enable", "true");
        LicenseServiceStandIn.setModeType(2);
    }

    /**
     * Builds fi's file with the given form ids, so a test can install a changed version and check
     * the cache refresh.
     */
    private static ProductBlackList fiSetting(List<String> forms) {
        ProductBlackList fi = new ProductBlackList();
        fi.setAppBlackList(Collections.singletonList("AR_APP"));
        fi.setFormBlackList(forms);
        fi.setAppMenuBlackList("GL_APP", Collections.singletonList("GL_M1"));
        fi.setFeatureBlackList("GL_APP", Collections.singletonList("gl_voucher_audit"));
        return fi;
    }

    /**
     * Compared as sets so that only membership, not order, is checked.
     */
    private static Set<String> set(List<String> values) {
        return new HashSet<>(values);
    }

    private static Set<String> set(String... values) {
        return new HashSet<>(Arrays.asList(values));
    }

    @Test
    public void cloudsAndApps() {
        // 人力云是金蝶云且不在白名单中
        assertEquals(set("SIT_CLOUD", "HR_CLOUD"), set(service.getCloudIdBlackList()));
        // Apps of disabled clouds are blocked too: SIT_APP comes from sit and HRB_APP from HR,
        // alongside AR_APP named in fi's file; the number lookup mirrors the ids.
        assertEquals(set("AR_APP", "SIT_APP", "HRB_APP"), set(service.getAppIdBlackList()));
        assertEquals(set("ar", "sitapp", "hrbase"), set(service.getAppNumBlackList()));
    }

    @Test
    public void cloudWhiteListCanBeSwitchedOff() {
        // With the white list off only the explicitly disabled cloud remains; the cache is cleared
        // so the answer is rebuilt under the new switch.
        ConfigurationUtil.setProperty("sys.cloudwhitelist.enable", "false");
        service.clearAllCache();
        assertEquals(set("SIT_CLOUD"), set(service.getCloudIdBlackList()));
    }

    @Test
    public void forms() {
        // All blocked forms, returned as numbers: the two gl forms from fi's file plus the forms
        // of blocked apps and clouds.
        assertEquals(set("gl_voucher", "gl_report", "ar_bill", "hr_person", "sit_form"), set(service.getFormBlackList()));
        assertEquals(set("gl_voucher", "gl_report"), set(service.getFormBlackListByAppId("gl")));
        assertEquals(set("GL_VOUCHER_F", "GL_REPORT_F"), set(service.getFormIdBlackListByAppId("GL_APP")));
        // This lookup also accepts the app number: ar still gives AR_BILL_F.
        assertEquals(set("AR_BILL_F"), set(service.getFormIdBlackListByAppId("ar")));
        assertTrue(service.getFormBlackListByAppId("nosuchapp").isEmpty());
        // The caller's filter is kept, and one 'not in' filter on the given field is appended
        // whose values are the full form blacklist.
        QFilter[] filters = service.getFormBlacklistFilters(new QFilter[]{new QFilter("type", "=", "0")}, "number");
        assertEquals(2, filters.length);
        assertEquals("not in", filters[1].getCP());
        assertEquals(set(service.getFormBlackList()), set((List<String>) filters[1].getValue()));
    }

    @Test
    public void menus() {
        assertEquals(Collections.singletonList("GL_M1"), service.getAppMenuBlackList("gl"));
        // 整个应用禁用时其所有菜单都不可用
        assertEquals(Collections.singletonList("AR_M1"), service.getAppMenuBlackList("AR_APP"));
        assertTrue(service.getAppMenuBlackList("nosuchapp").isEmpty());
        Map<String, String> apps = new HashMap<>();
        apps.put("GL_APP", "FI_CLOUD");
        apps.put("SIT_APP", "SIT_CLOUD");
        // The input maps app id to cloud id; SIT_APP comes back as a blocked app because its cloud
        // is disabled, while gl contributes its blocked menu.
        Map<String, List<String>> result = service.getBlackMenuAndApp(apps);
        assertEquals(Collections.singletonList("GL_M1"), result.get("blackMenus"));
        assertEquals(Collections.singletonList("SIT_APP"), result.get("blackAppIds"));
    }

    @Test
    public void features() {
        assertEquals(Collections.singletonList("gl_voucher_audit"), service.getFeatureBlackListByAppId("gl"));
        // True only for a listed feature of that same app; the same feature asked for under AR_APP
        // is false.
        assertTrue(service.hasBlackFeature("GL_APP", "gl_voucher_audit"));
        assertFalse(service.hasBlackFeature("GL_APP", "gl_other"));
        assertFalse(service.hasBlackFeature("AR_APP", "gl_voucher_audit"));
    }

    @Test
    public void clearAllCacheFollowsChangedFiles() throws Exception {
        // Changing the file alone does not change the answers; only after clearAllCache is the new
        // fi file read, leaving gl_report alone.
        assertEquals(2, service.getFormBlackListByAppId("gl").size());
        TestSupport.putSetting("fi", fiSetting(Collections.singletonList("GL_REPORT_F")));
        assertEquals(2, service.getFormBlackListByAppId("gl").size());
        service.clearAllCache();
        assertEquals(Collections.singletonList("gl_report"), service.getFormBlackListByAppId("gl"));
        // 请求上下文不受影响
        assertEquals("0", RequestContext.get().getUserId());
    }

    @Test
    public void concurrentFirstRequestsSeeTheWholeBlacklist() throws Exception {
        // Eight threads wait on one latch so that their first reads hit the just-cleared cache
        // together; five rounds alternate which lookup fills it first, and every answer must equal
        // the full lists.
        ExecutorService pool = Executors.newFixedThreadPool(8);
        try {
            for (int round = 0; round < 5; round++) {
                service.clearAllCache();
                CountDownLatch start = new CountDownLatch(1);
                List<Future<String>> answers = new ArrayList<>();
                // 轮流先问应用、先问表单：首个请求正在填充本地缓存时，其他请求不得读到未填满的数据
                boolean appsFirst = round % 2 == 0;
                for (int i = 0; i < 8; i++) {
                    answers.add(pool.submit(() -> {
                        // Each pool thread needs its own request context before it calls the
                        // service.
                        RequestContextCreator.createBatch("kingdee", "productmodel", "0");
                        start.await();
                        Set<String> apps = appsFirst ? set(service.getAppIdBlackList()) : null;
                        Set<String> forms = set(service.getFormIdBlackListByAppId("GL_APP"));
                        return forms + " " + (appsFirst ? apps : set(service.getAppIdBlackList()));
                    }));
                }
                start.countDown();
                for (Future<String> answer : answers) {
                    assertEquals(set("GL_VOUCHER_F", "GL_REPORT_F") + " " + set("AR_APP", "SIT_APP", "HRB_APP"), answer.get());
                }
            }
        } finally {
            pool.shutdown();
        }
    }

    @Test
    public void emptyListsAndListOnlyMenuSetter() {
        // 空名单写入后读回为空；只给菜单列表的设置不妨碍构建缓存数据
        ProductBlackList setting = new ProductBlackList();
        // Empty lists round-trip as empty lists, not null.
        setting.setCloudBlackList(Collections.emptyList());
        setting.setAppBlackList(Collections.emptyList());
        setting.setFormBlackList(Collections.emptyList());
        assertTrue(setting.getCloudBlackList().isEmpty());
        assertTrue(setting.getAppBlackList().isEmpty());
        assertTrue(setting.getFormBlackList().isEmpty());
        setting.setAppMenuBlackList("GL_APP", Collections.singletonList("GL_M1"));
        // A handler around the setting is given only a menu list with no app id; buildCacheData
        // must still work and keep GL_M1 under FI_CLOUD.
        AbstractBlackFileHandler.create(setting).setAppMenuBlackList(Collections.singletonList("GL_M2"));
        assertTrue(setting.buildCacheData().get("FI_CLOUD").contains("GL_M1"));
    }

    @Test
    public void answersNothingWhenOff() {
        // With the product-model switch off, every lookup is empty.
        ConfigurationUtil.setProperty("sys.productmodelsetting.enable", "false");
        assertTrue(service.getCloudIdBlackList().isEmpty());
        assertTrue(service.getFormBlackList().isEmpty());
        ConfigurationUtil.setProperty("sys.productmodelsetting.enable", "true");
        // License mode 1 with a fresh context also turns the answers off: empty lists, false for
        // features, and null rather than an empty map from getBlackMenuAndApp.
        LicenseServiceStandIn.setModeType(1);
        RequestContextCreator.createBatch("kingdee", "productmodel", "0");
        assertTrue(service.getAppIdBlackList().isEmpty());
        assertTrue(service.getAppMenuBlackList("gl").isEmpty());
        assertNull(service.getBlackMenuAndApp(Collections.singletonMap("GL_APP", "FI_CLOUD")));
        assertFalse(service.hasBlackFeature("GL_APP", "gl_voucher_audit"));
    }
}
