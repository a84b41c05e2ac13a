// 金蝶平台替身（stubs/）：表单显示类型
package kd.bos.form;

public enum ShowType {
    Modal, MainNewTabPage
}
