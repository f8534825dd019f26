package com.zenlera.myim.entity;

/**
 * A visitor page response: its data carries the visited user's account.
 */
public class VisitorPageBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private AccountBean account;

        public AccountBean getAccount() {
            return account;
        }
    }
}
