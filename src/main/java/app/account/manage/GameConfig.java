/*
 * Holds SDK and game settings with fixed defaults. Mode flags are public ints, while ids, names
 * and timing values are private fields behind getters and setters. fromProperties builds an
 * instance from a Properties object but fills only the three mode flags. Everything else keeps its
 * default until a setter changes it.
 */
package app.account.manage;

import android.content.Context;

import java.util.Properties;

public class GameConfig {
   
    /**
     * These are public, so callers may change them directly as well as through setters. The getter
     * and setter pairs for debugMode, testMode and serverDebugMode work on these same fields.
     */
    public int autoLogin = 1;
    public int sdkType = 1;
    public int debugMode = 0;
    public int loginMode = 0;
    public int serverDebugMode = 0;
    public int testMode = 0;
    public String userIp = "";
    public int screenType = 0;
    
    /**
     * Setters store any value they get, null included, and the getters return it unchanged;
     * nothing here checks or parses these strings.
     */
    private String appId = "10000";
    private String channelId = "1";
    private String subChannelId = "1";
    private String versionName = "1.0.0.0";
    private String areaId = "1";
    private String adId = "0";
    private String loginState = "0";
    /**
     * The two millisecond values start at 0 and the text form starts at "0". They are separate
     * fields, so setting one does not update another.
     */
    private long requestTimeMillis = 0;
    private long responseTimeMillis = 0;
    private String requestTimeText = "0";
    /**
     * Both start at 0 and change only through setMemoryBefore and setMemoryAfter.
     */
    private int memoryBefore = 0;
    private int memoryAfter = 0;


    /**
     * Plain strings that stay empty until set.
     */
    private String userName = "";
    private String loginResult = "";
    private String roleLevel = "";

    /**
     * Unlike serverName and appKey, the server id starts at "0" rather than empty.
     */
    private String serverId = "0";
    private String serverName = "";
    private String appKey = "";
    
    private String roleName = "";
    private String adType = "";
    
    /**
     * Held as strings, not numbers, and default to "0".
     */
    private String roleId = "0";
    private String ageFlag = "0";


    
 
    /**
     * Returns null when property is null. Otherwise it reads the keys "debug", "serverdebug" and
     * "test", treating a missing key as "0". Each value is parsed with Integer.parseInt, which
     * throws NumberFormatException on anything that is not a plain integer, such as "yes" or " 1"
     * with a leading space.
     */
    public static GameConfig fromProperties(Context context, Properties property){
        GameConfig config = null;

        if(property != null){
            config = new GameConfig();
            String strDebugMode = property.getProperty("debug");
            // For example, a Properties holding only debug=1 yields debugMode 1, with
            // serverDebugMode and testMode both 0.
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

    public String getAdId() {
		return adId;
	}
    public String getAdType() {
		return adType;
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
    public int getMemoryBefore() {
		return memoryBefore;
	}
    public int getMemoryAfter() {
		return memoryAfter;
	}
    public long getRequestTimeMillis() {
		return requestTimeMillis;
	}
    public long getResponseTimeMillis() {
		return responseTimeMillis;
	}
    public String getRequestTimeText() {
		return requestTimeText;
	}

    public String getLoginResult() {
		return loginResult;
	}
    public String getRoleLevel() {
		return roleLevel;
	}
    public String getRoleName() {
		return roleName;
	}
    public String getRoleId() {
		return roleId;
	}
    public String getServerId() {
		return serverId;
	}
    public String getLoginState() {
		return loginState;
	}
    public int getTestMode() {
		return testMode;
	}
    public String getUserIp() {
		return userIp;
	}
    public String getAreaId() {
		return areaId;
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
    public String getServerName() {
		return serverName;
	}
    public String getAppKey() {
		return appKey;
	}

    /**
     * Setters overwrite without checks. setDebugMode, setTestMode and setServerDebugMode are the
     * ones fromProperties uses to store the parsed flags.
     */
    public void setAdType(String adType) {
		this.adType = adType;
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
    public void setMemoryBefore(int memoryBefore) {
		this.memoryBefore = memoryBefore;
	}
    public void setMemoryAfter(int memoryAfter) {
		this.memoryAfter = memoryAfter;
	}
    public void setRequestTimeMillis(long requestTimeMillis) {
		this.requestTimeMillis = requestTimeMillis;
	}
    public void setResponseTimeMillis(long responseTimeMillis) {
		this.responseTimeMillis = responseTimeMillis;
	}
    public void setRequestTimeText(String requestTimeText) {
		this.requestTimeText = requestTimeText;
	}

    public void setLoginResult(String loginResult) {
		this.loginResult = loginResult;
	}
    public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}
    public void setRoleName(String roleName) {
		this.roleName = roleName;
	}
    public void setRoleId(String roleId) {
		this.roleId = roleId;
	}
    public void setServerId(String serverId) {
		this.serverId = serverId;
	}
    public void setServerName(String serverName) {
		this.serverName = serverName;
	}
    public void setLoginState(String loginState) {
		this.loginState = loginState;
	}
    public void setTestMode(int testMode) {
		this.testMode = testMode;
	}
    public void setUserIp(String userIp) {
		this.userIp = userIp;
	}
    public void setAreaId(String areaId) {
		this.areaId = areaId;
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
    public void setAdId(String adId) {
		this.adId = adId;
	}


}
