/*
 * Runs a console walk-through of the product-model black lists. It takes the first account of the
 * current environment and creates a batch request context for it before any page or service call.
 * It then opens the product-model page and the app black-list tab for the cloud and model given as
 * arguments, and prints each tab row. Finally it prints the cloud, app and form black lists from
 * ProductSettingService, followed by the per-app and per-form answers for every app and form
 * record returned by two metadata queries.
 */
package kd.bos.example;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.context.RequestContextCreator;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.product.ProductSettingService;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 示例：替平台完成它的那部分——以请求上下文打开产品模式页及其中某个云的应用黑名单页签，
 * 打印页签的行，再打印 ProductSettingService 对种子应用与表单的回答。
 * 参数：云ID（默认 FI_CLOUD）、产品模式（默认 2）。
 */
public class ProductModelExample {

    public static void main(String[] args) {
        // With no arguments the cloud is FI_CLOUD and the model is "2". One argument sets only the
        // cloud.
        String cloudId = args.length > 0 ? args[0] : "FI_CLOUD";
        String productModel = args.length > 1 ? args[1] : "2";
        // Only the first account returned is used, and any others are ignored.
        Account account = AccountUtils.getAllAccountsOfCurrentEnv().get(0);
        // Builds the request context from that account's tenant and account IDs, so the pages and
        // service calls below run under it.
        RequestContextCreator.createBatch(account.getTenantId(), account.getAccountId(), "0");

        FormShowParameter pageParameter = new FormShowParameter();
        pageParameter.setFormId("bos_productmodel");
        FormView page = FormView.open(pageParameter, null);
        // The model and cloud are set as values on the page's data model.
        page.getModel().setValue("productmodel", productModel);
        page.getModel().setValue("cloudid", cloudId);
        FormShowParameter tabParameter = new FormShowParameter();
        tabParameter.setFormId("bos_app_black_list");
        // The tab gets the same cloud and model through its custom parameters, not by reading the
        // page's model values.
        tabParameter.getCustomParams().put("cloudid", cloudId);
        tabParameter.getCustomParams().put("productmodel", productModel);
        FormView tab = FormView.open(tabParameter, page);
        System.out.println("应用黑名单（云 " + cloudId + "，产品模式 " + productModel + "）：");
        // Each entryentity row is one app. disable is printed as a boolean, and functions and
        // features are printed as their stored strings.
        for (DynamicObject row : tab.getModel().getEntryEntity("entryentity")) {
            System.out.println(String.format("  %s %s 禁用=%s 菜单=%s 特性=%s", row.getString("appnum"), row.getString("appname"),
                    row.getBoolean("disable"), row.getString("functions"), row.getString("features")));
        }

        ProductSettingService service = ServiceFactory.getService(ProductSettingService.class);
        // These three whole-list lookups are printed once. The per-app and per-form lookups below
        // run once per queried record.
        System.out.println("云黑名单：" + service.getCloudIdBlackList());
        System.out.println("应用黑名单：" + service.getAppNumBlackList());
        System.out.println("表单黑名单：" + service.getFormBlackList());
        // A null filter returns every app record with id and number. The app number is what each
        // per-app lookup receives.
        for (DynamicObject app : QueryServiceHelper.query("bos_devportal_bizapp", "id,number", null)) {
            String appNum = app.getString("number");
            System.out.println(String.format("  应用 %s：菜单 %s，特性 %s，表单 %s", appNum, service.getAppMenuBlackList(appNum),
                    service.getFeatureBlackListByAppId(appNum), service.getFormBlackListByAppId(appNum)));
        }
        for (DynamicObject form : QueryServiceHelper.query("bos_formmeta", "id,number", null)) {
            String formNum = form.getString("number");
            // The LinkedHashMap keeps the four settings in insertion order when the map is
            // printed.
            Map<String, Object> setting = new LinkedHashMap<>();
            setting.put("控件", service.getFormDisVistCtl(formNum));
            setting.put("字段", service.getFormDisVisitField(formNum));
            setting.put("列表字段", service.getListDisVistField(formNum));
            setting.put("列表控件", service.getListDisVistCtl(formNum));
            System.out.println(String.format("  表单 %s：%s", formNum, setting));
        }
    }
}
