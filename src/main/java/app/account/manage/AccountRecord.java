/*
 * Holds one saved account's profile and login details; records are serializable and sort with the
 * newest login first.
 */
package app.account.manage;

import java.io.Serializable;

public class AccountRecord implements Serializable, Comparable<AccountRecord>{
    private String gender;//性别
    private String birthday;//出生日期
    private String phone;//手机号
    private String displayName;//本地显示用户名
    private String nickname;//昵称
    private String birthProvince;//出生地-省份
    private String birthCity;//出生地-城市
    private String loginTime;//最后登录时间/最新登录时间
    private String userName;//用户名
    private String password;//用户密码

    /**
     * Passed on as the "istemp" flag when the account is chosen, or when it is reported after a
     * delete.
     */
    private boolean temporary;//是否时临时账号

    //根据最新登录时间排序，最新登录的在最前面
    @Override
    public int compareTo(AccountRecord other)
    {
        // Compares the other record's loginTime with this one's, which reverses string order so
        // that later strings come first. The comparison goes character by character, so "9" sorts
        // ahead of "10". A null loginTime on either record throws NullPointerException.
        return other.loginTime.compareTo(loginTime);

    }

    public boolean isTemporary() {
        return temporary;
    }

    public String getLoginTime() {
        return loginTime;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return  password;
    }

    public void setTemporary(boolean temporary) {
        this.temporary = temporary;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }


    @Override
    public String toString() {
        return "UserInfomayi [disname=" + displayName + ", nick=" + nickname
                + ", sex=" + gender + ", phone=" + phone + ", birth=" + birthday
                + ", bp=" + birthProvince + ", bm=" + birthCity + ", loginTime="
                + loginTime + ", uname=" + userName + ", upwd=" + password + "]";
    }


}
