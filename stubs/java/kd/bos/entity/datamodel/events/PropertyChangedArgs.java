// 金蝶平台替身（stubs/）：字段值改变事件参数
package kd.bos.entity.datamodel.events;

public class PropertyChangedArgs {
    private final Property property;

    public PropertyChangedArgs(String propertyName) {
        this.property = new Property(propertyName);
    }

    public Property getProperty() {
        return property;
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
