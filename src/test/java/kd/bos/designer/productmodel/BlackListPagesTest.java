/*
 * Drives the designer's app tab and form page through test views and checks that edits reach the
 * database for the current mode. Each test starts from a reset, then opens a cloud's app tab,
 * selects rows, edits cells or closes picker forms with return data. Afterwards it reads the rows
 * back through the save helpers. The first test covers app search, the disable flag, the menu and
 * feature pickers and a reopen; the second covers the tip shown when no row is selected; the third
 * covers the form list, the control and field pickers, operations and save-all.
 */
package kd.bos.designer.productmodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.designer.productmodel.kit.AppBlackListSaveHelper;
import kd.bos.designer.productmodel.kit.FormBlackListSaveHelper;
import kd.bos.designer.productmodel.model.AppBlackListInfo;
import kd.bos.designer.productmodel.model.FieldBlackListInfo;
import kd.bos.designer.productmodel.model.FormBlackListInfo;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.productmodel.TestSupport;

/**
 * 设计器：应用黑名单页签与表单黑名单页，按模式保存在数据库中
 */
public class BlackListPagesTest {

    /**
     * Resetting before each test keeps rows saved by another test out of the column assertions.
     */
    @BeforeEach
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /**
     * Builds the single-entry map that a closed picker returns to its parent view.
     */
    private static Map<String, Object> returnData(String key, Object value) {
        Map<String, Object> data = new HashMap<>();
        data.put(key, value);
        return data;
    }

    /**
     * The most recently opened child form; it relies on the preceding click having opened one, and
     * throws on an empty list.
     */
    private static FormShowParameter lastShown(FormView view) {
        List<FormShowParameter> shown = view.getShownForms();
        return shown.get(shown.size() - 1);
    }

    @Test
    public void appTabSavesDisableMenusAndFeatures() {
        FormView tab = TestSupport.openAppTab("FI_CLOUD");
        // 人力云被白名单排除，其应用不在此列
        assertEquals(Arrays.asList("ar", "gl"), TestSupport.column(tab, "appnum"));
        // Searching by name narrows the grid to gl and 'AR_' narrows it to ar; an empty search
        // restores both rows before editing.
        tab.search("searchblacklist", "总账");
        assertEquals(Collections.singletonList("gl"), TestSupport.column(tab, "appnum"));
        tab.search("searchblacklist", "AR_");
        assertEquals(Collections.singletonList("ar"), TestSupport.column(tab, "appnum"));
        tab.search("searchblacklist", "");

        // The disable edit needs a selected row first; without one the page shows the tip checked
        // in changeWithoutSelectedRowGivesTip.
        tab.selectRows(1);
        tab.editCell("disable", 1, true);
        // 之后的请求按页面缓存重建表格，须带着刚保存的值
        tab.search("searchblacklist", "");
        assertEquals("true", TestSupport.column(tab, "disable").get(1));
        tab.selectRows(1);
        // The menu picker receives the selected app's id; its JSON return is saved and shown as
        // names joined by commas, e.g. 凭证,账簿.
        tab.click("functions");
        FormShowParameter menuPicker = lastShown(tab);
        assertEquals("bos_function_select_edit", menuPicker.getFormId());
        assertEquals("GL_APP", menuPicker.getCustomParam("appid"));
        tab.closeShownForm(returnData("Menues", "[{\"menuId\":\"GL_M1\",\"menuName\":\"凭证\"},{\"menuId\":\"GL_M2\",\"menuName\":\"账簿\"}]"));
        tab.click("features");
        assertEquals("bos_features_blacklist", lastShown(tab).getFormId());
        tab.closeShownForm(returnData("features", "[{\"featureNumber\":\"gl_voucher_audit\",\"featureName\":\"凭证审核\"}]"));
        assertEquals("凭证,账簿", tab.getModel().getValue("functions", 1));

        // Read straight from the database, bypassing the cache, to prove the edits were saved at
        // once; model type 2 is the value stored for TestSupport.MODE.
        AppBlackListInfo saved = AppBlackListSaveHelper.getAppFromDB(TestSupport.MODE).get("GL_APP");
        assertTrue(saved.isDisable());
        assertEquals(2, saved.getModelType());
        assertTrue(saved.getFunctionInner().contains("GL_M2"));
        assertTrue(saved.getFeatureInner().contains("gl_voucher_audit"));

        // Reopening rebuilds the grid from saved rows: row 1 (gl) keeps its values while row 0
        // (ar) stays enabled.
        tab.close();
        FormView reopened = TestSupport.openAppTab("FI_CLOUD");
        assertEquals("true", TestSupport.column(reopened, "disable").get(1));
        assertEquals("凭证,账簿", TestSupport.column(reopened, "functions").get(1));
        assertEquals("凭证审核", TestSupport.column(reopened, "features").get(1));
        assertEquals("false", TestSupport.column(reopened, "disable").get(0));

        // 人力云的应用都在黑名单中：页签为空，之后的搜索也照常
        FormView empty = TestSupport.openAppTab("HR_CLOUD");
        empty.search("searchblacklist", "人力");
        assertTrue(TestSupport.column(empty, "appnum").isEmpty());
    }

    @Test
    public void changeWithoutSelectedRowGivesTip() {
        FormView tab = TestSupport.openAppTab("FI_CLOUD");
        // Editing without selecting any row is rejected with a tip instead of being saved.
        tab.editCell("disable", 0, true);
        assertTrue(tab.getNotifications().contains("请选择一条记录"));
    }

    @Test
    public void formPageListsFormsAndSavesPicks() {
        FormView tab = TestSupport.openAppTab("FI_CLOUD");
        tab.selectRows(1);
        tab.click("forms");
        FormShowParameter formsParameter = lastShown(tab);
        assertEquals("GL_APP", formsParameter.getCustomParam("appid"));
        FormView forms = tab.getShownView(formsParameter);
        // 打印模板不列出
        assertEquals(Arrays.asList("gl_report", "gl_voucher"), TestSupport.column(forms, "formnumber"));
        forms.search("searchblacklist", "凭证");
        assertEquals(Collections.singletonList("gl_voucher"), TestSupport.column(forms, "formnumber"));
        forms.search("searchblacklist", "");

        // Row 0 is gl_report, which has no entity, so the field picker is refused and no child
        // form opens.
        forms.selectRows(0);
        forms.click("fields");
        assertTrue(forms.getNotifications().contains("该表单没有实体，无需配置字段"));
        assertTrue(forms.getShownForms().isEmpty());

        forms.selectRows(1);
        forms.click("controls");
        assertEquals("bos_form_serviceeditsel", lastShown(forms).getFormId());
        assertEquals("gl_voucher", lastShown(forms).getCustomParam("formNumber"));
        // Control picks arrive as maps with id, text and parentid plus the form id; the display
        // column joins the texts, while the inner JSON keeps the ids.
        List<Map<String, Object>> controls = new ArrayList<>();
        controls.add(control("btnaudit", "审核", "toolbarap"));
        controls.add(control("advconap", "高级面板", "root"));
        Map<String, Object> picked = returnData("Fields", controls);
        picked.put("formId", "GL_VOUCHER_F");
        forms.closeShownForm(picked);
        forms.click("fields");
        assertEquals("bos_field_select_edit", lastShown(forms).getFormId());
        forms.closeShownForm(returnData("Fields", Collections.singletonList(field("amount", "金额"))));
        forms.click("listfields");
        forms.closeShownForm(returnData("Fields", Collections.singletonList(field("billno", "单据编号"))));
        forms.click("listctls");
        forms.closeShownForm(returnData("Fields", Collections.singletonList(field("tblaudit", "列表审核"))));
        forms.click("operates");
        assertEquals("bos_operate_select_edit", lastShown(forms).getFormId());
        // Operations come back as names only, and the grid shows them as given.
        forms.closeShownForm(returnData("Operations", Collections.singletonList(returnData("OpName", "审核"))));
        assertEquals("审核", forms.getModel().getValue("operates", 1));
        assertEquals("审核,高级面板", forms.getModel().getValue("controls", 1));

        // Each picker wrote its column as soon as it closed: controls, fields and list fields as
        // JSON, and list controls with their display text.
        FormBlackListInfo saved = FormBlackListSaveHelper.getFormFromDB(TestSupport.MODE).get("GL_VOUCHER_F");
        assertTrue(saved.getControlInner().contains("advconap"));
        assertTrue(saved.getFieldInner().contains("amount"));
        assertTrue(saved.getListFieldInner().contains("billno"));
        assertEquals("列表审核", saved.getListCtlDisplay());
        assertFalse(saved.isDisable());

        // Toggling disable writes to the database immediately, before any save-all.
        forms.editCell("disable", 1, true);
        assertTrue(FormBlackListSaveHelper.getFormFromDB(TestSupport.MODE).get("GL_VOUCHER_F").isDisable());
        // 搜索后全部保存：表格按页面缓存重建，不得用旧值覆盖
        forms.search("searchblacklist", "");

        // Save-all writes both grid rows, so the table then holds two forms; the clear-cache
        // button reloads the grid, which must still show the disable and field values saved above.
        forms.itemClick("tbar_main", "btnsave");
        assertTrue(forms.getNotifications().contains("保存成功！"));
        assertEquals(2, FormBlackListSaveHelper.getFormFromDB(TestSupport.MODE).size());
        forms.itemClick("tbar_main", "btnformclearcache");
        assertEquals(Arrays.asList("false", "true"), TestSupport.column(forms, "disable"));
        assertEquals("金额", TestSupport.column(forms, "fields").get(1));
    }

    private static Map<String, Object> control(String id, String text, String parentId) {
        Map<String, Object> control = returnData("id", id);
        control.put("text", text);
        control.put("parentid", parentId);
        return control;
    }

    private static FieldBlackListInfo field(String key, String name) {
        FieldBlackListInfo field = new FieldBlackListInfo();
        field.setKey(key);
        field.setName(name);
        return field;
    }
}
