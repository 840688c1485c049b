/*
 * Carries one login's account data per instance. Next to it sit static values (account, uid,
 * token, channelCode) that every instance and caller shares.
 */
package app.account.manage;

public class LoginInfo {

    /**
     * These are static, so there is one value per process and every reader sees the last write.
     * The static token is separate from each instance's sessionToken.
     */
    public static String account = "";
    public static String uid = "0";
    public static String token = "";
    /**
     * Instance fields start null and stay null until their setters run.
     */
    private String accountId;//用户id
    private String lastLoginTime;//最后登录时间
    private String loginTime;//登录时间
    private String userName;//用户名
    private String password;//用户密码
    private String nickname;//昵称
    private String sessionToken;

    /**
     * Static even though it has an instance getter and setter, so it is shared by all LoginInfo
     * objects.
     */
    public static String channelCode = "";

    
    private String extraData;
    private String appKey;
    

    public String getAppKey() {
		return appKey;
	}
    public String getExtraData() {
		return extraData;
	}
    public String getChannelCode() {
		return channelCode;
	}
    public String getNickname() {
		return nickname;
	}
    public String getPassword() {
        return  password;
    }
    public String getUserName() {
        return userName;
    }
    public String getLoginTime() {
        return loginTime;
    }
    public String getLastLoginTime() {
        return lastLoginTime;
    }
    public String getSessionToken() {
        return sessionToken;
    }
    public String getAccountId() {
        return accountId;
    }
    
 

    public void setAppKey(String appKey) {
		this.appKey = appKey;
	}
    public void setExtraData(String extraData) {
		this.extraData = extraData;
	}
    /**
     * Writes the static field, so calling this on any instance changes what getChannelCode returns
     * on every instance.
     */
    public void setChannelCode(String channelCode) {
		LoginInfo.channelCode = channelCode;
	}
    public void setNickname(String nickname) {
		this.nickname = nickname;
	}
    public void setPassword(String password) {
        this.password = password;
    }
    public void setUserName(String userName) {
        this.userName = userName;
    }
    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }
    public void setLastLoginTime(String lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }
    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }
    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
}
