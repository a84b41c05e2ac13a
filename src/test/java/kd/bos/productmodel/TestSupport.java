/*
 * Sets up and inspects test state for the product-mode blacklist feature. reset starts a new
 * request for the first configured account, empties the three blacklist tables, sets the
 * loadblacklist parameter to false, deletes every file under the runtime resources folder and
 * clears the helper and service caches. After that, putResource and putSetting write files into
 * that folder, and unzipToApp extracts an exported archive into its app subfolder. download reads
 * back bytes held by the temp-file cache, and openAppTab with column opens the app blacklist page
 * and reads its entry rows.
 */
package kd.bos.productmodel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContextCreator;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.designer.productmodel.kit.CloudBlackListSaveHelper;
import kd.bos.designer.productmodel.kit.FormBlackListSaveHelper;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.license.LicenseServiceStandIn;
import kd.bos.product.ProductSettingService;
import kd.bos.productmodel.encry.BlackListEncryHelper;
import kd.bos.service.ServiceFactory;

/**
 * 测试公用：新请求与干净的状态，写入运行时读取的资源文件，读取下载，打开页面
 */
public class TestSupport {

    /**
     * Product mode used in setting file names, cache clears and page parameters; it is kept equal
     * to the mode number passed to setModeType in reset.
     */
    public static final String MODE = "2";
    /**
     * A relative path, so it resolves against the working directory of the test run.
     */
    private static final Path RESOURCES = Paths.get("target", "test-classes", "resources");

    public static ProductSettingService service() {
        return ServiceFactory.getService(ProductSettingService.class);
    }

    /** 新请求（模式 2），清空本模块的表、写入的资源文件与缓存 */
    public static void reset() throws IOException {
        LicenseServiceStandIn.setModeType(2);
        // Takes the first configured account; an empty account list makes get(0) throw
        // IndexOutOfBoundsException.
        Account account = AccountUtils.getAllAccountsOfCurrentEnv().get(0);
        RequestContextCreator.createBatch(account.getTenantId(), account.getAccountId(), "0");
        // Deletes every row with no where clause, so no blacklist data from an earlier test
        // survives.
        for (String table : new String[]{"T_BAS_CloudBlackList", "T_BAS_AppBlackList", "T_BAS_FormBlackList"}) {
            DB.execute(DBRoute.meta, "delete from " + table);
        }
        // This only updates an existing loadblacklist row; if that row is absent, nothing is
        // inserted.
        DB.execute(DBRoute.meta, "update t_bas_publicparameter set fvalue = 'false' where fkey = 'loadblacklist'");
        if (Files.exists(RESOURCES)) {
            try (Stream<Path> files = Files.walk(RESOURCES)) {
                // Reverse path order visits each file before its parent directory, so directories
                // are already empty when deleted, and the resources folder itself is removed last.
                files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
        // Caches are cleared after the tables and files are emptied, so no cached blacklist
        // outlives the data it came from.
        CloudBlackListSaveHelper.clearCache(MODE);
        FormBlackListSaveHelper.clearCache(MODE);
        service().clearAllCache();
    }

    /** 把文件放到运行时的 /resources 下 */
    public static void putResource(String name, byte[] bytes) throws IOException {
        Path path = RESOURCES.resolve(name);
        // Creates any missing parent folders, which lets nested names such as app/x.json be
        // written.
        Files.createDirectories(path.getParent());
        Files.write(path, bytes);
    }

    /** 写入某个云的黑名单配置文件（加密） */
    public static void putSetting(String cloudNum, ProductBlackList setting) throws IOException {
        // The setting is serialized to JSON and then encrypted; for cloudNum ABC the file is named
        // blacklist_setting_ABC_2.json.
        String content = BlackListEncryHelper.EncryptContent(SerializationUtils.toJsonString(setting));
        putResource("blacklist_setting_" + cloudNum + "_" + MODE + ".json", content.getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] download(String url) throws IOException {
        // When the URL is unknown or expired, the temp-file cache returns null, and readAll then
        // throws NullPointerException.
        try (InputStream in = CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(url)) {
            return readAll(in);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads until read returns -1, so a read that returns 0 bytes does not end the loop.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** 解开导出的压缩包，放到运行时的 /resources/app/ 下，返回文件名 */
    public static List<String> unzipToApp(byte[] zip) throws IOException {
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                // While an entry is open, the zip stream reads only that entry's bytes, so readAll
                // takes exactly one entry before getNextEntry moves on.
                putResource("app/" + entry.getName(), readAll(in));
                names.add(entry.getName());
            }
        }
        // Names are returned in the order the entries appear in the archive.
        return names;
    }

    /** 打开产品模式页及其中某个云的应用黑名单页签 */
    public static FormView openAppTab(String cloudId) {
        FormShowParameter pageParameter = new FormShowParameter();
        pageParameter.setFormId("bos_productmodel");
        // The product-model page is opened first and set to MODE; the blacklist page then opens
        // with it as parent and also receives cloudid and MODE as custom parameters.
        FormView page = FormView.open(pageParameter, null);
        page.getModel().setValue("productmodel", MODE);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bos_app_black_list");
        parameter.getCustomParams().put("cloudid", cloudId);
        parameter.getCustomParams().put("productmodel", MODE);
        return FormView.open(parameter, page);
    }

    /** 分录某列的值 */
    public static List<String> column(FormView view, String key) {
        List<String> values = new ArrayList<>();
        // Values come out in entry row order, and a row whose value is missing or null adds null.
        for (DynamicObject row : view.getModel().getEntryEntity("entryentity")) {
            values.add(row.getString(key));
        }
        return values;
    }

}
