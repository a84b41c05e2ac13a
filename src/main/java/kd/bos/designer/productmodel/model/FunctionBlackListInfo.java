/*
 * Bean for one menu disabled in an app, identified by menu ID and shown by menu name. It has no
 * table mapping and does no checks.
 */
package kd.bos.designer.productmodel.model;

/**
 * 应用中禁用的菜单（子功能选择界面的返回值）
 */
public class FunctionBlackListInfo {

    private String menuId;
    private String menuName;

    public FunctionBlackListInfo() {
    }

    public String getMenuId() {
        return menuId;
    }

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }
}
