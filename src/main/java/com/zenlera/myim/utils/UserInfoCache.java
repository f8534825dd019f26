/*
 * Keeps up to 50 user profile entries (id, icon, name) in memory and mirrors them as JSON in
 * RxCacheUtil under the key "UserInfoCache". init replaces the in-memory pool with the stored copy
 * when one exists. The add methods insert only ids not yet held whose avatar is non-empty, then
 * write the whole pool back. UserPools holds two parallel lists, profiles and ids, that stay
 * aligned by index. Lookups scan the id list, and the oldest insertion is dropped once the pool is
 * full.
 */
package com.zenlera.myim.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zenlera.myim.entity.ProfileLiteBean;
import com.zenlera.myim.entity.VisitorPageBean;

import java.util.ArrayList;
import java.util.List;

// 用户信息缓存
public class UserInfoCache {
    /**
     * Capacity of the pool: adding a new id when 50 entries are held evicts index 0 first, so the
     * size never grows past this value.
     */
    private static int maxCount = 50;
    private static UserPools userPools = new UserPools();

    public static void init() {
        // When nothing is stored, the empty pool from the field initializer stays; until init
        // runs, reads see only entries added in this process.
        String obj = RxCacheUtil.readData("UserInfoCache");
        if (!TextUtils.isEmpty(obj)) {
            userPools = new Gson().fromJson(obj, UserPools.class);
        }
    }

    // 读取缓存信息
    public static ProfileLiteBean readUserInfoById(int userId) {
        // The index comes from userIds and is used on users, which relies on both lists sharing
        // positions.
        int cachePosition = userPools.searchUserInfoById(userId);
        if (cachePosition >= 0) {
            return userPools.getUsers().get(cachePosition);
        }
        return null;
    }

    public static void addUserInfo(VisitorPageBean msgBean) {
        // Known ids are left unchanged here and entries without an avatar are skipped, yet the
        // pool is saved in every case.
        if (userPools.searchUserInfoById(msgBean.getData().getAccount().getId()) == -1) {
            if (!TextUtils.isEmpty(msgBean.getData().getAccount().getAvatar())) {
                userPools.addUser(msgBean);
            }
        }
        Gson gson = new Gson();
        RxCacheUtil.writeDataWithTime("UserInfoCache", gson.toJson(userPools), -1L);
    }

    public static void addUserInfoList(List<ProfileLiteBean> profileLiteBeans) {
        for (int i = 0; i < profileLiteBeans.size(); i++) {
            if (userPools.searchUserInfoById(profileLiteBeans.get(i).getUserId()) == -1) {
                if (!TextUtils.isEmpty(profileLiteBeans.get(i).getUserIcon())) {
                    userPools.addUser(profileLiteBeans.get(i));
                }
            }
        }
        Gson gson = new Gson();
        RxCacheUtil.writeDataWithTime("UserInfoCache", gson.toJson(userPools), -1L);
    }


    public static class UserPools{

        /**
         * users and userIds are parallel: userIds[i] is the id of users[i], and every insert and
         * eviction touches both lists.
         */
        private List<ProfileLiteBean> users = new ArrayList<>();
        private List<Integer> userIds = new ArrayList<>();

        public UserPools(){ }

        public void setUsers(List<ProfileLiteBean> users) {
            this.users = users;
        }

        public List<ProfileLiteBean> getUsers() {
            return this.users;
        }

        public void setUserIds(List<Integer> userIds) {
            this.userIds = userIds;
        }

        public List<Integer> getUserIds() {
            return this.userIds;
        }

        public void addUser(VisitorPageBean msgBean) {
            ProfileLiteBean profileLiteBean = new ProfileLiteBean();
            profileLiteBean.setUserId(msgBean.getData().getAccount().getId());
            if (!TextUtils.isEmpty(msgBean.getData().getAccount().getAvatar())) {
                profileLiteBean.setUserIcon(msgBean.getData().getAccount().getAvatar());
            }
            if (!TextUtils.isEmpty(msgBean.getData().getAccount().getNickname())) {
                profileLiteBean.setUserName(msgBean.getData().getAccount().getNickname());
            }
            int position = searchUserInfoById(profileLiteBean.getUserId());
            if (position >= 0) {
                users.get(position).setUserName(profileLiteBean.getUserName());
                users.get(position).setUserIcon(profileLiteBean.getUserIcon());
            } else {
                // Example: with 50 entries, adding a new id removes users[0] and userIds[0], then
                // appends, leaving 50.
                if (users.size() >= maxCount) {
                    users.remove(0);
                    userIds.remove(0);
                }
                users.add(profileLiteBean);
                userIds.add(profileLiteBean.getUserId());
            }
        }

        public void addUser(ProfileLiteBean profileLiteBean) {
            int position = searchUserInfoById(profileLiteBean.getUserId());
            if (position >= 0) {
                users.get(position).setUserName(profileLiteBean.getUserName());
                users.get(position).setUserIcon(profileLiteBean.getUserIcon());
            } else {
                if (users.size() >= maxCount) {
                    users.remove(0);
                    userIds.remove(0);
                }
                users.add(profileLiteBean);
                userIds.add(profileLiteBean.getUserId());
            }
        }

        /**
         * Linear scan that returns the first matching index, or -1 when the list is null or empty
         * or holds no match.
         */
        public int searchUserInfoById(int userId) {
            // 判断集合是否为空
            if (userIds != null && userIds.size() > 0) {
                for (int i = 0; i < userIds.size(); i++) {
                    // The null check guards against unboxing a null Integer.
                    if (userIds.get(i) != null && userId == userIds.get(i)) {
                        return i;
                    }
                }
            }
            return -1;
        }
    }
}
