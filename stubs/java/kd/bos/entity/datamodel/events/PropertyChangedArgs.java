// 金蝶平台替身（stubs/）：字段值改变事件参数
package kd.bos.entity.datamodel.events;

public class PropertyChangedArgs {
    private final Property property;
    private final Object oldValue;
    private final Object newValue;
    private final int rowIndex;

    public PropertyChangedArgs(String propertyName, Object oldValue, Object newValue, int rowIndex) {
        this.property = new Property(propertyName);
        this.oldValue = oldValue;
        this.newValue = newValue;
        this.rowIndex = rowIndex;
    }

    public Property getProperty() {
        return property;
    }

    public Object getOldValue() {
        return oldValue;
    }

    public Object getNewValue() {
        return newValue;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public static class Property {
        private final String name;

        Property(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
