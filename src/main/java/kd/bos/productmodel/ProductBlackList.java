/*
 * Holds a black-list configuration file's content as a map and hands every list getter and setter
 * to a file handler built for this object. The handler is created on first use and is transient,
 * so Java serialisation leaves it out and getHandler rebuilds it when next needed. Only the file
 * version is read directly from the map, under filever.
 */
package kd.bos.productmodel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.productmodel.FileHandler.AbstractBlackFileHandler;

/**
 * 黑名单配置文件对象：以 Map 保存文件内容（cloud、app、form、appmenu、appfuncpack、feature），
 * 读写交由黑名单文件处理器完成
 */
public class ProductBlackList extends HashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    private static final String KEY_FILEVER = "filever";

    private transient AbstractBlackFileHandler handler;

    private AbstractBlackFileHandler getHandler() {
        // The handler is built only once per instance and is given this map.
        if (handler == null) {
            handler = AbstractBlackFileHandler.create(this);
        }
        return handler;
    }

    /**
     * 文件版本号
     */
    public String getFileVer() {
        Object ver = get(KEY_FILEVER);
        // Any stored type is turned into text, so a number 2 gives "2". A missing key gives null.
        return ver == null ? null : ver.toString();
    }

    public List<String> getCloudBlackList() {
        // Returns the handler's cloud ID list, not its cloud number list.
        return getHandler().getCloudIdBlackList();
    }

    public void setCloudBlackList(List<String> cloudIds) {
        getHandler().setCloudBlackList(cloudIds);
    }

    public List<String> getAppBlackList() {
        // Likewise returns app IDs rather than app numbers.
        return getHandler().getAppIdBlackList();
    }

    public void setAppBlackList(List<String> appIds) {
        getHandler().setAppBlackList(appIds);
    }

    public List<String> getFormBlackList() {
        return getHandler().getFormBlackList();
    }

    public void setFormBlackList(List<String> formIds) {
        getHandler().setFormBlackList(formIds);
    }

    public Map<String, List<String>> getAllAppMenuBlackList() {
        return getHandler().getAllAppMenuBlackList();
    }

    public void setAllAppMenuBlackList(Map<String, List<String>> map) {
        getHandler().setAllAppMenuBlackList(map);
    }

    public void setAppMenuBlackList(String appNumOrId, List<String> ids) {
        // Takes an app number or ID and passes it to the handler unchanged.
        getHandler().setAppMenuBlackList(appNumOrId, ids);
    }

    public Map<String, List<String>> getAllAppFuncPackBlackList() {
        return getHandler().getAllAppFuncPackBlackList();
    }

    public void setAllAppFuncPackBlackList(Map<String, List<String>> map) {
        getHandler().setAllAppFuncPackBlackList(map);
    }

    public Map<String, List<String>> getAllFeatureBlackList() {
        return getHandler().getAllFeatureBlackList();
    }

    public void setAllFeatureBlackList(Map<String, List<String>> map) {
        getHandler().setAllFeatureBlackList(map);
    }

    public void setFeatureBlackList(String appNumOrId, List<String> featureNums) {
        getHandler().setFeatureBlackList(appNumOrId, featureNums);
    }

    /**
     * 转换为按云分组的缓存数据
     */
    public Map<String, String> buildCacheData() {
        return getHandler().buildCacheData();
    }
}
