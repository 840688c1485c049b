package app.account.manage;

import android.content.Context;

import java.util.Properties;

/**
 * Holds SDK settings. Private fields start at the defaults below and change only through setters.
 */
public class GameConfig {
   
    /**
     * These public fields have no accessors here and are read and written directly. autoLogin,
     * sdkType, loginMode and screenType exist only as fields.
     */
    public int autoLogin = 1;
    public int sdkType = 1;
    public int debugMode = 0;
    public int loginMode = 0;
    public int serverDebugMode = 0;
    public int testMode = 0;
    public String extraInfo = "";
    public int screenType = 0;
    
    private String appId = "10000";
    private String channelId = "1";
    private String subChannelId = "1";
    private String versionName = "1.0.0.0";
    private String sdkVersion = "1";
    private String serverId = "0";
    private String areaId = "0";
    /**
     * Millisecond times stored as long; they stay 0 until set.
     */
    private long loginTimeMillis = 0;
    private long logoutTimeMillis = 0;
    private String roleId = "0";
    private int pageIndex = 0;
    private int pageSize = 0;


    /**
     * Credentials are plain strings and stay empty until set.
     */
    private String userName = "";
    private String password = "";
    private String token = "";

    private String adId = "0";
    private String nickname = "";
    private String appKey = "";
    
    private String bindInfo = "";
    private String loginType = "";
    
    /**
     * Flags are held as strings, not numbers, and default to "0".
     */
    private String payFlag = "0";
    private String ageFlag = "0";


    
 
    /**
     * Returns null when property is null. Only the debug, serverdebug and test keys are read, and
     * a missing key gives 0. Example: debug=1 gives debugMode 1 and leaves the other two at 0. A
     * non-numeric value throws NumberFormatException from Integer.parseInt, so no config is
     * returned.
     */
    public static GameConfig fromProperties(Context context, Properties property){
        GameConfig config = null;

        if(property != null){
            config = new GameConfig();
            String strDebugMode = property.getProperty("debug");
            strDebugMode = (strDebugMode == null) ? "0" : strDebugMode;
            config.setDebugMode(Integer.parseInt(strDebugMode));

            String strServerDebugMode = property.getProperty("serverdebug");
            strServerDebugMode = (strServerDebugMode == null) ? "0" : strServerDebugMode;
            config.setServerDebugMode(Integer.parseInt(strServerDebugMode));

            String strTestMode = property.getProperty("test");
            strTestMode = (strTestMode == null) ? "0" : strTestMode;
            config.setTestMode(Integer.parseInt(strTestMode));

        }
        return config;
    }

    public String getServerId() {
		return serverId;
	}
    public String getLoginType() {
		return loginType;
	}
    public int getDebugMode() {
		return debugMode;
	}
    public String getAppId() {
		return appId;
	}
    public String getUserName() {
		return userName;
	}
    public String getAgeFlag() {
		return ageFlag;
	}
    public int getPageIndex() {
		return pageIndex;
	}
    public int getPageSize() {
		return pageSize;
	}
    public long getLoginTimeMillis() {
		return loginTimeMillis;
	}
    public long getLogoutTimeMillis() {
		return logoutTimeMillis;
	}
    public String getRoleId() {
		return roleId;
	}

    public String getPassword() {
		return password;
	}
    public String getToken() {
		return token;
	}
    public String getBindInfo() {
		return bindInfo;
	}
    public String getPayFlag() {
		return payFlag;
	}
    public String getAdId() {
		return adId;
	}
    public String getAreaId() {
		return areaId;
	}
    public int getTestMode() {
		return testMode;
	}
    public String getExtraInfo() {
		return extraInfo;
	}
    public String getSdkVersion() {
		return sdkVersion;
	}
    public String getChannelId() {
		return channelId;
	}
    public String getSubChannelId() {
		return subChannelId;
	}
    public int getServerDebugMode() {
		return serverDebugMode;
	}
    public String getVersionName() {
		return versionName;
	}
    public String getNickname() {
		return nickname;
	}
    public String getAppKey() {
		return appKey;
	}

    public void setLoginType(String loginType) {
		this.loginType = loginType;
	}
    public void setDebugMode(int debugMode) {
		this.debugMode = debugMode;
	}
    public void setAppId(String appId) {
		this.appId = appId;
	}
    public void setUserName(String userName) {
		this.userName = userName;
	}
    public void setAgeFlag(String ageFlag) {
		this.ageFlag = ageFlag;
	}
    public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}
    public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
    public void setLoginTimeMillis(long loginTimeMillis) {
		this.loginTimeMillis = loginTimeMillis;
	}
    public void setLogoutTimeMillis(long logoutTimeMillis) {
		this.logoutTimeMillis = logoutTimeMillis;
	}
    public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

    public void setPassword(String password) {
		this.password = password;
	}
    public void setToken(String token) {
		this.token = token;
	}
    public void setBindInfo(String bindInfo) {
		this.bindInfo = bindInfo;
	}
    public void setPayFlag(String payFlag) {
		this.payFlag = payFlag;
	}
    public void setAdId(String adId) {
		this.adId = adId;
	}
    public void setNickname(String nickname) {
		this.nickname = nickname;
	}
    public void setAreaId(String areaId) {
		this.areaId = areaId;
	}
    public void setTestMode(int testMode) {
		this.testMode = testMode;
	}
    public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}
    public void setSdkVersion(String sdkVersion) {
		this.sdkVersion = sdkVersion;
	}
    public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
    public void setSubChannelId(String subChannelId) {
		this.subChannelId = subChannelId;
	}
    public void setServerDebugMode(int serverDebugMode) {
		this.serverDebugMode = serverDebugMode;
	}
    public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
    public void setServerId(String serverId) {
		this.serverId = serverId;
	}


}
