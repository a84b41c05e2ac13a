// 金蝶平台替身（stubs/）：元数据类别
package kd.bos.metadata.dao;

public enum MetaCategory {
    Form, Entity
}
