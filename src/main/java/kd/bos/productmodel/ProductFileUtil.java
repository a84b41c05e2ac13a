/*
 * Builds the names of blacklist and form setting resource files and loads such a file from the
 * classpath as UTF-8 text, which is then passed through BlackListEncryHelper.DecryptContent. The
 * two-argument loader joins a mode root and a file name, then delegates to the one-argument
 * loader. The name builders take the same mode number that getProductModel reads from the license
 * service. The other constants give subclasses a temp directory, zip naming and a cache timeout in
 * seconds.
 */
package kd.bos.productmodel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.license.api.ILicenseService;
import kd.bos.productmodel.encry.BlackListEncryHelper;
import kd.bos.service.ServiceFactory;

public class ProductFileUtil {
    public static final String fileEncoding = "UTF-8";
    protected static final String rootPath = "/resources";
    protected static final String appPath = "/resources/app/";

    //设置为10分钟刷新
    protected static final int tempCacheTimeOut = 600;
    protected static final String zipFileName = "formBlackList";
    protected static final String zipPostfix = ".zip";
    /**
     * Both values are read from system properties once, when the class is loaded.
     */
    protected static final String tempDir = System.getProperty("java.io.tmpdir");
    protected static final String fileSeparator = System.getProperty("file.separator");

    /**
     * 加载资源配置文件
     *
     * @param root     模式路径（基础版、标准版或旗舰版）
     * @param fileName 资源文件名
     * @return 解密后的字符串
     */
    protected static String loadFileContent(String root, String fileName) {
        // A null, empty or whitespace-only root means the file name is used as is; for example,
        // root "std" and file "a.json" give "std/a.json".
        String filePath = StringUtils.isBlank(root) ? fileName : root + "/" + fileName;
        return loadFileContent(filePath);
    }

    /**
     * 加载资源配置文件
     *
     * @param fileName 资源文件名（包含父文件夹名）
     * @return 解密后的字符串
     */
    protected static String loadFileContent(String fileName) {
        // Class.getResource reads a name without a leading slash relative to the class's package,
        // so the slash makes lookup start at the classpath root; for example, "std/a.json" becomes
        // "/std/a.json".
        if (!fileName.startsWith("/")) {
            fileName = "/" + fileName;
        }
        URL url = ProductFileServiceHelper.class.getResource(fileName);
        String jsonStr = "";
        // When the resource is absent, no exception is thrown and the decrypt helper receives the
        // empty initial string.
        if (url != null) {
            try (InputStream in = url.openConnection().getInputStream()) {
                try (ByteArrayOutputStream os = new ByteArrayOutputStream()) {
                    byte[] buffer = new byte[512];
                    int length = 0;
                    // Reads in 512-byte chunks until end of stream and decodes only once all the
                    // bytes are gathered, so a multi-byte UTF-8 character split across two chunks
                    // still decodes correctly.
                    while ((length = in.read(buffer)) != -1) {
                        os.write(buffer, 0, length);
                    }
                    jsonStr = new String(os.toByteArray(), fileEncoding);
                }
            } catch (IOException e) {
                // Any read failure becomes a KDException carrying a localized message.
                throw new KDException(BosErrorCode.bOS, ResManager.loadKDString("资源文件读取失败",
                        "ProductFileUtil_0",
                        "bos-productmodel-resource",
                        new Object[]{}), e.getCause());
            }
        }
        return BlackListEncryHelper.DecryptContent(jsonStr);
    }

    /**
     * 返回黑名单配置文件
     *
     * @param model 版本类型
     * @return 文件名
     */
    protected static String getBlackListFileName(int model) {
        // For example, model 2 gives "blacklist_setting_2.json".
        return "blacklist_setting_" + model + ".json";
    }

    /**
     * 返回清空黑名单配置文件
     *
     * @param model 版本类型
     * @return 文件名
     */
    protected static String getClearBlackListFileName(int model) {
        // For example, model 2 gives "blacklist_setting_all_cloud_2.json".
        return "blacklist_setting_all_cloud_" + model + ".json";
    }

    /**
     * 返回指定云的黑名单配置文件
     *
     * @param model   版本类型
     * @param cloudNum 指定云标识
     * @return 文件名
     */
    protected static String getBlackListFileName(int model, String cloudNum) {
        // The cloud number is lower-cased, so model 2 and cloud "FI" give
        // "blacklist_setting_fi_2.json"; a null cloudNum throws NullPointerException.
        return "blacklist_setting_" + cloudNum.toLowerCase() + "_" + model + ".json";
    }

    /**
     * 返回表单配置文件
     *
     * @param appNum  应用编号
     * @param formNum 表单编号
     * @param model   版本类型
     * @return 文件名
     */
    protected static String getFormFileName(String appNum, String formNum, int model) {
        // For example, app "ap", form "bill" and model 1 give "ap_bill_1.json".
        return appNum + "_" + formNum + "_" + model + ".json";
    }

    protected static int getProductModel() {
        // The license service is asked on every call and the result is not cached.
        ILicenseService service = ServiceFactory.getService(ILicenseService.class);
        return service.getModeType();
    }
}
