// 金蝶平台替身（stubs/）：本环境的账套列表，来自设置 kd.accounts
package kd.bos.dc.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dc.api.model.Account;

public class AccountUtils {
    public static List<Account> getAllAccountsOfCurrentEnv() {
        List<Account> list = new ArrayList<>();
        for (String item : System.getProperty("kd.accounts", "kingdee:productmodel").split(",")) {
            String[] p = item.trim().split(":", 2);
            if (p.length == 2) {
                list.add(new Account(p[0].trim(), p[1].trim()));
            }
        }
        return list;
    }
}
