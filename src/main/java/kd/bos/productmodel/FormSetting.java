/*
 * Holds one form's black-list settings as a map from setting type to a list of items, where each
 * item is a small map with key and parentid. addItem appends items and creates each list on
 * demand. The getters project those lists three ways: plain key lists, key-to-item maps for
 * control metadata, and hide instructions that mark each key not visible. A type with no list
 * reads as empty in every getter.
 */
package kd.bos.productmodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 单个表单的黑名单配置（应用导出的表单资源文件内容）：
 * 表单控件、表单字段、列表字段、列表控件，每项记录标识及父控件标识
 */
public class FormSetting extends HashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    public static final String KEY_CONTROLS = "controls";
    public static final String KEY_FIELDS = "fields";
    public static final String KEY_LISTFIELDS = "listfields";
    public static final String KEY_LISTCTLS = "listctls";
    /**
     * These are the item map keys. visible appears only in hide instructions, never in stored
     * items.
     */
    private static final String KEY_KEY = "key";
    private static final String KEY_PARENTID = "parentid";
    private static final String KEY_VISIBLE = "visible";

    /**
     * 添加一项不可访问的配置
     *
     * @param type     配置类型（KEY_CONTROLS、KEY_FIELDS、KEY_LISTFIELDS、KEY_LISTCTLS）
     * @param key      控件或字段标识
     * @param parentId 父控件标识
     */
    @SuppressWarnings("unchecked")
    public void addItem(String type, String key, String parentId) {
        // The stored value for a type is created here when absent, so the cast holds for lists
        // built by addItem.
        List<Map<String, Object>> items = (List<Map<String, Object>>) computeIfAbsent(type, k -> new ArrayList<>());
        // Insertion order keeps key before parentid. A null parentId is stored as a null value.
        Map<String, Object> item = new LinkedHashMap<>(2);
        item.put(KEY_KEY, key);
        item.put(KEY_PARENTID, parentId);
        items.add(item);
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> getItems(String type) {
        // A missing type gives a new empty list that is not stored, so adding to it changes
        // nothing.
        Object items = get(type);
        return items == null ? new ArrayList<>() : (List<Map<String, Object>>) items;
    }

    private List<String> getKeys(String type) {
        List<String> keys = new ArrayList<>();
        for (Map<String, Object> item : getItems(type)) {
            // The keys keep item order, and duplicates are kept.
            keys.add((String) item.get(KEY_KEY));
        }
        return keys;
    }

    /**
     * 控件元数据设置：控件标识 -> 去除该控件所需的信息（含父控件标识）
     */
    private Map<String, Map<String, Object>> getMetaSetting(String type) {
        Map<String, Map<String, Object>> setting = new LinkedHashMap<>();
        for (Map<String, Object> item : getItems(type)) {
            // Each value is a copy of the item, so editing the returned setting leaves the stored
            // items unchanged. Duplicate keys collapse to one entry holding the last item, kept in
            // the first item's position.
            setting.put((String) item.get(KEY_KEY), new HashMap<>(item));
        }
        return setting;
    }

    /**
     * 隐藏指令：每个控件一条，不可见
     */
    private List<Map<String, Object>> getHideInstructions(String type) {
        List<Map<String, Object>> instructions = new ArrayList<>();
        for (String key : getKeys(type)) {
            Map<String, Object> instruction = new HashMap<>(2);
            instruction.put(KEY_KEY, key);
            // Example: items btnok and btnsave give [{key=btnok, visible=false}, {key=btnsave,
            // visible=false}].
            instruction.put(KEY_VISIBLE, Boolean.FALSE);
            instructions.add(instruction);
        }
        return instructions;
    }

    /**
     * Example: after addItem(KEY_CONTROLS, "btnok", "bar") this returns ["btnok"], and
     * getFormCtlMetaSetting returns {btnok={key=btnok, parentid=bar}}.
     */
    public List<String> getFormDisVistCtl() {
        return getKeys(KEY_CONTROLS);
    }

    public List<String> getFormDisVisitField() {
        return getKeys(KEY_FIELDS);
    }

    public List<String> getListDisVistField() {
        return getKeys(KEY_LISTFIELDS);
    }

    public List<String> getListDisVistCtl() {
        return getKeys(KEY_LISTCTLS);
    }

    /**
     * The mobile getters read the same lists as the form controls and the list controls. There are
     * no separate mobile types.
     */
    public List<String> getMobDisVistCtl() {
        return getKeys(KEY_CONTROLS);
    }

    public List<String> getMobListDisVistCtl() {
        return getKeys(KEY_LISTCTLS);
    }

    public Map<String, Map<String, Object>> getFormCtlMetaSetting() {
        return getMetaSetting(KEY_CONTROLS);
    }

    public Map<String, Map<String, Object>> getListCtlMetaSetting() {
        return getMetaSetting(KEY_LISTCTLS);
    }

    public List<Map<String, Object>> getFormCtlHideInstructions() {
        return getHideInstructions(KEY_CONTROLS);
    }

    public List<Map<String, Object>> getListCtlHideInstructions() {
        return getHideInstructions(KEY_LISTCTLS);
    }
}
