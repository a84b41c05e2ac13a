// 金蝶平台替身（stubs/）：页面数据模型，按页面布局保存表头字段与一个分录的行
package kd.bos.entity.datamodel;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class DataModel {
    private final Map<String, String> fields;
    private final String entry;
    private final Map<String, String> entryFields;
    private final Consumer<PropertyChangedArgs> listener;
    private final Map<String, Object> header = new HashMap<>();
    private final DynamicObjectCollection rows = new DynamicObjectCollection();
    private int currentRow = -1;
    private boolean initializing;

    /** fields/entryFields: key -> kind (text | checkbox | basedata:<entity>); listener receives propertyChanged. */
    public DataModel(Map<String, String> fields, String entry, Map<String, String> entryFields,
            Consumer<PropertyChangedArgs> listener) {
        this.fields = fields;
        this.entry = entry;
        this.entryFields = entryFields;
        this.listener = listener;
        for (Map.Entry<String, String> f : fields.entrySet()) {
            header.put(f.getKey(), "checkbox".equals(f.getValue()) ? Boolean.FALSE : null);
        }
    }

    public Object getValue(String key) {
        kind(fields, key);
        return header.get(key);
    }

    public Object getValue(String key, int row) {
        kind(entryFields, key);
        return row >= 0 && row < rows.size() ? rows.get(row).get(key) : null;
    }

    public void setValue(String key, Object value) {
        Object v = convert(kind(fields, key), value);
        header.put(key, v);
        fire(key);
    }

    public void setValue(String key, Object value, int row) {
        Object v = convert(kind(entryFields, key), value);
        if (row < 0 || row >= rows.size()) {
            throw new KDException(BosErrorCode.bOS, "entry row out of range: " + row);
        }
        rows.get(row).set(key, v);
        fire(key);
    }

    public int getEntryCurrentRowIndex(String entryKey) {
        checkEntry(entryKey);
        return currentRow;
    }

    public void setEntryCurrentRowIndex(String entryKey, int row) {
        checkEntry(entryKey);
        currentRow = row;
    }

    public int getEntryRowCount(String entryKey) {
        checkEntry(entryKey);
        return rows.size();
    }

    public void deleteEntryData(String entryKey) {
        checkEntry(entryKey);
        rows.clear();
        currentRow = -1;
    }

    public void batchCreateNewEntryRow(String entryKey, int count) {
        checkEntry(entryKey);
        for (int i = 0; i < count; i++) {
            DynamicObject row = new DynamicObject(entry, "id");
            for (Map.Entry<String, String> f : entryFields.entrySet()) {
                row.set(f.getKey(), "checkbox".equals(f.getValue()) ? Boolean.FALSE : null);
            }
            rows.add(row);
        }
    }

    public DynamicObjectCollection getEntryEntity(String entryKey) {
        checkEntry(entryKey);
        return rows;
    }

    public void beginInit() {
        initializing = true;
    }

    public void endInit() {
        initializing = false;
    }

    private void fire(String key) {
        if (!initializing && listener != null) {
            listener.accept(new PropertyChangedArgs(key));
        }
    }

    private void checkEntry(String entryKey) {
        if (entry == null || !entry.equals(entryKey)) {
            throw new KDException(BosErrorCode.bOS, "no entry entity: " + entryKey);
        }
    }

    private static String kind(Map<String, String> kinds, String key) {
        String kind = kinds.get(key);
        if (kind == null) {
            throw new KDException(BosErrorCode.bOS, "no field: " + key);
        }
        return kind;
    }

    private static Object convert(String kind, Object value) {
        if ("checkbox".equals(kind)) {
            if (value instanceof Boolean) {
                return value;
            }
            return value != null && ("true".equalsIgnoreCase(value.toString()) || "1".equals(value.toString()));
        }
        if (!kind.startsWith("basedata:") || value instanceof DynamicObject) {
            return value;
        }
        if (value == null || value.toString().trim().isEmpty()) {
            return null;
        }
        String entity = kind.substring("basedata:".length());
        Map<Object, DynamicObject> found = BusinessDataServiceHelper.loadFromCache(entity, "",
                new QFilter[] { new QFilter(ORM.pkProperty(entity), "=", value) });
        return found == null || found.isEmpty() ? null : found.values().iterator().next();
    }
}
