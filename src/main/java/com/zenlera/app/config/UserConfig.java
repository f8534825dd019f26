package com.zenlera.app.config;

import com.zenlera.myim.entity.AccountBean;

/**
 * The signed-in account; null while nobody is signed in.
 */
public class UserConfig {
    private static volatile AccountBean accountBean;

    public static AccountBean getAccountBean() {
        return accountBean;
    }

    public static void setAccountBean(AccountBean account) {
        accountBean = account;
    }

    public static int getUserId() {
        return accountBean.getId();
    }
}
