/*
 * Static entry points that move product-mode blacklist settings between memory, encrypted files
 * and runtime caches. Each export serializes its object to JSON, encrypts the text and encodes it
 * with the inherited file encoding. It then stores the bytes in the temp file cache and returns
 * the download URL that cache gives back. Loading and cache clearing delegate to the setting cache
 * managers, while file names, the zip name, the encoding and the timeout come from
 * ProductFileUtil.
 */
package kd.bos.productmodel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.designer.productmodel.model.CloudBlackListInfo;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.productmodel.encry.BlackListEncryHelper;

/**
 * 产品模式资源文件服务：加载黑名单配置，导出加密的黑名单与表单资源文件，清除运行时缓存
 */
public class ProductFileServiceHelper extends ProductFileUtil {

    /**
     * 加载当前产品模式下各云的黑名单配置文件
     */
    public static ProductBlackList loadBlackListSetting() {
        return BlackSettingCacheManager.loadBlackListSetting();
    }

    /**
     * Returns a new empty setting on each call; callers fill it before exporting.
     */
    public static ProductBlackList createProductBlackList() {
        return new ProductBlackList();
    }

    /**
     * 导出全部黑名单配置文件
     *
     * @return 下载地址
     */
    public static String saveBlackListAsTempFile(ProductBlackList pbl, int model) {
        return saveAsTempFile(getBlackListFileName(model), pbl);
    }

    /**
     * 导出指定云的黑名单配置文件
     *
     * @return 下载地址
     */
    public static String saveBlackListAsTempFile(ProductBlackList pbl, int model, CloudBlackListInfo cloud) {
        // Differs from the full export only in the file name, which is built from the cloud
        // number, e.g. blacklist_setting_fi_2.json for cloud fi in mode 2, as the round-trip test
        // expects.
        return saveAsTempFile(getBlackListFileName(model, cloud.getCloudNum()), pbl);
    }

    /**
     * 导出清空黑名单配置文件
     *
     * @return 下载地址
     */
    public static String saveBlackListAsClearTempFile(ProductBlackList pbl, int model) {
        return saveAsTempFile(getClearBlackListFileName(model), pbl);
    }

    /**
     * 导出应用的表单资源文件压缩包
     *
     * @param appNum   应用编码
     * @param settings 表单编码 -> 表单配置
     * @param model    版本类型
     * @return 下载地址
     */
    public static String saveFormSettingAsZipFile(String appNum, Map<String, FormSetting> settings, int model) {
        // The zip is built entirely in memory; each form becomes one entry named from app number,
        // form number and mode (e.g. gl_gl_voucher_2.json) and holds the encrypted JSON of its
        // setting.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, FormSetting> entry : settings.entrySet()) {
                zip.putNextEntry(new ZipEntry(getFormFileName(appNum, entry.getKey(), model)));
                zip.write(encrypt(entry.getValue()));
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new KDException(e, BosErrorCode.bOS, ResManager.loadKDString("资源文件导出失败", "ProductFileServiceHelper_0",
                    "bos-productmodel-resource", new Object[]{}));
        }
        // The bytes are read only after try-with-resources has closed the ZipOutputStream, which
        // writes the archive's central directory; reading them earlier would give an incomplete
        // zip.
        return saveAsUrl(zipFileName + zipPostfix, out.toByteArray());
    }

    /**
     * 清除运行时黑名单缓存
     */
    public static void clearBlackListCache() {
        BlackSettingCacheManager.clearAllCacheData();
    }

    /**
     * 清除表单配置缓存
     *
     * @param formNums 表单编码，为空时清除全部
     */
    public static void clearFormCache(List<String> formNums) {
        FormSettingCacheManager.clearCache(formNums);
    }

    private static byte[] encrypt(Object content) {
        // The encrypted text becomes bytes in fileEncoding, so readers must decode with the same
        // charset before decrypting.
        return BlackListEncryHelper.EncryptContent(SerializationUtils.toJsonString(content)).getBytes(Charset.forName(fileEncoding));
    }

    private static String saveAsTempFile(String fileName, Object content) {
        return saveAsUrl(fileName, encrypt(content));
    }

    private static String saveAsUrl(String fileName, byte[] bytes) {
        // The file lives in the temp cache only for tempCacheTimeOut; the returned URL is what
        // callers download.
        return CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(fileName, new ByteArrayInputStream(bytes), tempCacheTimeOut);
    }
}
