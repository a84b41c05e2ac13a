/*
 * Checks that blacklists saved in the designer survive export and that the runtime service answers
 * from the exported files once they are placed as resources. The first test covers the cloud
 * helper: batch and single saves, per-mode separation, deletion, reading setting files when the
 * loadblacklist parameter is on, and its cache. The second configures apps, menus, features and a
 * form in the designer, then exports the cloud files. It installs fi's file and resets the runtime
 * so the runtime reads that file. The third saves a form row directly, exports the app's zip
 * through the app tab and checks each form-level query of the service.
 */
package kd.bos.designer.productmodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.designer.productmodel.kit.BlackListCacheUtils;
import kd.bos.designer.productmodel.kit.BlackListType;
import kd.bos.designer.productmodel.kit.CloudBlackListSaveHelper;
import kd.bos.designer.productmodel.kit.FormBlackListSaveHelper;
import kd.bos.designer.productmodel.kit.ProductModelType;
import kd.bos.designer.productmodel.model.CloudBlackListInfo;
import kd.bos.designer.productmodel.model.FormBlackListInfo;
import kd.bos.form.FormView;
import kd.bos.product.ProductSettingService;
import kd.bos.productmodel.ProductBlackList;
import kd.bos.productmodel.TestSupport;
import kd.bos.productmodel.encry.BlackListEncryHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 导出：设计器保存的黑名单导出为资源文件，放到 /resources 下后运行时照此作答
 */
public class ExportRoundTripTest {

    /**
     * The runtime service under test, taken fresh from TestSupport after each reset.
     */
    private ProductSettingService service;

    @BeforeEach
    public void setUp() throws Exception {
        TestSupport.reset();
        service = TestSupport.service();
    }

    /**
     * Each call makes a new row id, so saving the same cloud twice depends on the helper replacing
     * rows by cloud id.
     */
    private static CloudBlackListInfo cloud(String cloudId, String cloudNum, boolean disable) {
        return new CloudBlackListInfo(DB.genGlobalLongId(), cloudId, cloudNum + "云", cloudNum, disable);
    }

    @Test
    public void cloudHelperSavesReadsAndFallsBackToSettingFiles() throws Exception {
        // The portal's cloud rows are the filter passed to getCloudBlackList, just as the forms
        // map is for the form helper.
        DynamicObjectCollection clouds = QueryServiceHelper.query("bos_devportal_bizcloud", "id,name,number", null);
        Map<String, CloudBlackListInfo> infos = new HashMap<>();
        infos.put("SIT_CLOUD", cloud("SIT_CLOUD", "sit", true));
        infos.put("FI_CLOUD", cloud("FI_CLOUD", "fi", false));
        CloudBlackListSaveHelper.updateToDBBatch(TestSupport.MODE, infos);
        // A second save of FI_CLOUD replaces the first, so there are still two clouds and FI_CLOUD
        // is now disabled.
        CloudBlackListSaveHelper.updateToDB(TestSupport.MODE, cloud("FI_CLOUD", "fi", true));
        Map<String, CloudBlackListInfo> saved = CloudBlackListSaveHelper.getCloudBlackList(TestSupport.MODE, clouds);
        assertEquals(2, saved.size());
        assertTrue(saved.get("FI_CLOUD").isDisable());
        // Mode '3' has no saved rows, so modes do not see each other's clouds.
        assertTrue(CloudBlackListSaveHelper.getCloudBlackList("3", clouds).isEmpty());

        // After deleteAll, and before loadblacklist is switched on, the helper returns nothing.
        CloudBlackListSaveHelper.deleteAll(TestSupport.MODE);
        assertTrue(CloudBlackListSaveHelper.getCloudBlackList(TestSupport.MODE, clouds).isEmpty());
        ProductBlackList setting = new ProductBlackList();
        setting.setCloudBlackList(Collections.singletonList("SIT_CLOUD"));
        TestSupport.putSetting("sit", setting);
        // Setting loadblacklist to true makes the helper answer from the installed setting files
        // instead of the empty table.
        DB.execute(DBRoute.meta, "update t_bas_publicparameter set fvalue = 'true' where fkey = 'loadblacklist'");
        // 运行中的配置文件：伙伴云，加上模式 2 下白名单外的人力云
        Map<String, CloudBlackListInfo> fromFiles = CloudBlackListSaveHelper.getCloudBlackList(TestSupport.MODE, clouds);
        assertEquals("伙伴云", fromFiles.get("SIT_CLOUD").getCloudName());
        assertEquals("hr", fromFiles.get("HR_CLOUD").getCloudNum());

        // UpdateToCache writes into the Standard cache entry, and clearCache('1') clears that same
        // entry, so mode '1' resolves to Standard.
        CloudBlackListSaveHelper.UpdateToCache("SIT_CLOUD", "disable", "true");
        assertTrue(BlackListCacheUtils.getFromCache(ProductModelType.Standard, BlackListType.Cloud).contains("SIT_CLOUD"));
        CloudBlackListSaveHelper.clearCache("1");
        assertNull(BlackListCacheUtils.getFromCache(ProductModelType.Standard, BlackListType.Cloud));
    }

    @Test
    public void exportedCloudFileDrivesTheRuntime() throws Exception {
        // 在设计器中：禁用应用 ar，总账禁用菜单与特性，禁用表单 gl_report
        FormView tab = TestSupport.openAppTab("FI_CLOUD");
        // Row 0 is ar and row 1 is gl, matching the grid order checked in BlackListPagesTest.
        tab.selectRows(0);
        tab.editCell("disable", 0, true);
        tab.selectRows(1);
        tab.click("functions");
        tab.closeShownForm(Collections.singletonMap("Menues", "[{\"menuId\":\"GL_M2\",\"menuName\":\"账簿\"}]"));
        tab.click("features");
        tab.closeShownForm(Collections.singletonMap("features", "[{\"featureNumber\":\"gl_voucher_audit\",\"featureName\":\"凭证审核\"}]"));
        tab.click("forms");
        // The forms view is the last child opened; its row 0 is gl_report.
        FormView forms = tab.getShownView(tab.getShownForms().get(tab.getShownForms().size() - 1));
        forms.selectRows(0);
        forms.editCell("disable", 0, true);
        // SIT_CLOUD is saved as a disabled cloud so that the all-clouds export has a cloud entry
        // to contain.
        CloudBlackListSaveHelper.updateToDB(TestSupport.MODE, cloud("SIT_CLOUD", "sit", true));

        // Only fi's file is installed as a resource; the all-clouds file is decrypted in place to
        // check that it contains SIT_CLOUD, and the clear file is checked only by name.
        String url = CloudBlackListSaveHelper.exportResourceFile(TestSupport.MODE, cloud("FI_CLOUD", "fi", false));
        assertTrue(url.endsWith("blacklist_setting_fi_2.json"));
        TestSupport.putResource("blacklist_setting_fi_2.json", TestSupport.download(url));
        String all = new String(TestSupport.download(CloudBlackListSaveHelper.exportResourceFile(TestSupport.MODE)), StandardCharsets.UTF_8);
        assertTrue(BlackListEncryHelper.DecryptContent(all).contains("SIT_CLOUD"));
        assertTrue(CloudBlackListSaveHelper.exportClearResourceFile(TestSupport.MODE).endsWith("blacklist_setting_all_cloud_2.json"));

        // Before resetBlackList the runtime has not read the new file, so AR_APP is not yet
        // blocked.
        assertFalse(service.getAppIdBlackList().contains("AR_APP"));
        CloudBlackListSaveHelper.resetBlackList(TestSupport.MODE);
        // After the reset, AR_APP comes from fi's installed file and HRB_APP from the HR cloud;
        // sorting makes the order irrelevant.
        assertEquals(Arrays.asList("AR_APP", "HRB_APP"), sorted(service.getAppIdBlackList()));
        assertEquals(Collections.singletonList("GL_M2"), service.getAppMenuBlackList("gl"));
        assertEquals(Collections.singletonList("gl_voucher_audit"), service.getFeatureBlackListByAppId("GL_APP"));
        // Menus and forms are asked for by app number gl, features by app id GL_APP.
        assertEquals(Collections.singletonList("gl_report"), service.getFormBlackListByAppId("gl"));
        // 伙伴云只在它自己的文件中
        assertEquals(Collections.singletonList("HR_CLOUD"), service.getCloudIdBlackList());
    }

    @Test
    public void exportAppGivesFormFilesForTheRuntime() throws Exception {
        // Saved directly through the helper: two controls, one form field, one list field and one
        // list control.
        FormBlackListInfo voucher = new FormBlackListInfo(DB.genGlobalLongId(), "GL_APP", "GL_VOUCHER_F", "凭证", "gl_voucher");
        voucher.setControlInner("[{\"id\":\"btnaudit\",\"key\":\"btnaudit\",\"parentId\":\"toolbarap\"},{\"id\":\"advconap\",\"key\":\"advconap\",\"parentId\":\"root\"}]");
        voucher.setFieldInner("[{\"key\":\"amount\",\"name\":\"金额\"}]");
        voucher.setListFieldInner("[{\"key\":\"billno\",\"name\":\"单据编号\"}]");
        voucher.setListCtlInner("[{\"key\":\"tblaudit\",\"name\":\"审核\",\"parentId\":\"toolbarap\"}]");
        FormBlackListSaveHelper.updateToDB(TestSupport.MODE, voucher);
        FormView tab = TestSupport.openAppTab("FI_CLOUD");
        // Row 0 (ar) has no form rows, so export gives a tip instead of a download.
        tab.selectRows(0);
        tab.invokeOperation("exportapp");
        assertTrue(tab.getNotifications().contains("该应用下没有配置表单黑名单，请配置后导出资源文件。"));
        tab.selectRows(1);
        tab.invokeOperation("exportapp");
        assertTrue(tab.getDownloads().get(0).endsWith("formBlackList.zip"));
        // The zip holds one entry per exported form, named by app number, form number and mode;
        // unzipToApp places it where the runtime reads form files.
        assertEquals(Collections.singletonList("gl_gl_voucher_2.json"), TestSupport.unzipToApp(TestSupport.download(tab.getDownloads().get(0))));

        // Controls answer both the desktop and mobile lookups in saved order, and list controls
        // answer both list lookups.
        assertEquals(Arrays.asList("btnaudit", "advconap"), service.getFormDisVistCtl("gl_voucher"));
        assertEquals(Arrays.asList("btnaudit", "advconap"), service.getMobDisVistCtl("gl_voucher"));
        assertEquals(Collections.singletonList("amount"), service.getFormDisVisitField("gl_voucher"));
        assertEquals(Collections.singletonList("billno"), service.getListDisVistField("gl_voucher"));
        assertEquals(Collections.singletonList("tblaudit"), service.getListDisVistCtl("gl_voucher"));
        assertEquals(Collections.singletonList("tblaudit"), service.getMobListDisVistCtl("gl_voucher"));
        // Parent ids survive the round trip: advconap keeps root and tblaudit keeps toolbarap.
        assertEquals("root", service.getFormCtlMetaSetting("gl_voucher").get("advconap").get("parentid"));
        assertEquals("toolbarap", service.getListCtlMetaInstruct("gl_voucher").get("tblaudit").get("parentid"));
        // The hide instructions mark btnaudit invisible; the list side has one instruction for its
        // one list control.
        List<Map<String, Object>> hide = service.getFormHideInstructions("gl_voucher");
        assertEquals("btnaudit", hide.get(0).get("key"));
        assertEquals(Boolean.FALSE, hide.get(0).get("visible"));
        assertEquals(1, service.getListHideInstructions("gl_voucher").size());
        // gl_report was not exported, so its lookups come back empty rather than null.
        assertTrue(service.getFormDisVistCtl("gl_report").isEmpty());
        assertTrue(service.getFormCtlMetaSetting("gl_report").isEmpty());

        // 表单文件变化后，清除表单缓存才会重新读取
        TestSupport.putResource("app/gl_gl_voucher_2.json", new byte[0]);
        // Still two, because the form setting stays cached; only after resetBlackList does the
        // emptied file give no controls.
        assertEquals(2, service.getFormDisVistCtl("gl_voucher").size());
        CloudBlackListSaveHelper.resetBlackList(TestSupport.MODE);
        assertTrue(service.getFormDisVistCtl("gl_voucher").isEmpty());
    }

    /**
     * Sorts in place, so the list passed in must be mutable.
     */
    private static List<String> sorted(List<String> values) {
        Collections.sort(values);
        return values;
    }
}
