/*
 * Checks server and role parameters in a map before an SDK interface call. At the first bad value
 * it logs an error code and throws IllegalArgumentException.
 */
package app.account.manage;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.sdk.SdkBase;

/**
 * <p>SDK接口参数校验器</p>
 */
public class ParamValidator {

	private final int errServerId = 1001;
	private final int errServerName = 1002;
	private final int errRoleId = 1003;
	private final int errRoleName = 1004;
	private final int errRoleLevel = 1005;
	private final int errRoleCreateTime = 1006;
	private final int errRoleLevelMTime = 1007;

	private void requireNumeric(String interfaceName, String param, String paramName, int errCode){
		// An empty string must be rejected here, because the isNumeric pattern also matches empty
		// text.
		if(param == null || param.equals("") || !isNumeric(param)){
			throwError(interfaceName, paramName, errCode);
		}
	}

	private void requireNonEmpty(String interfaceName, String param, String paramName, int errCode){
		if(param == null || param.equals("")){
			throwError(interfaceName, paramName, errCode);
		}
	}

	private void requireTimestamp(String interfaceName, String param, String paramName, int errCode){
		// Accepts exactly 10 digits: "1234567890" passes, while "123456789" fails on length.
		if(param == null || param.equals("") || param.equals("0") || param.length() != 10 || !isNumeric(param)){
			throwError(interfaceName, paramName, errCode);
		}
	}

	private void throwError(String interfaceName, String paramName, int errCode){
		SdkBase.logError("error code = " + errCode);
		throw new IllegalArgumentException(interfaceName + "接口中" + paramName + "异常");
	}

	private boolean isNumeric(String str) {
		// Matches digits only, in any count. A sign, space or decimal point fails, so "-1" and
		// "1.5" are rejected.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if (!isNum.matches()) {
			return false;
		}
		return true;
	}

	public void validateParams(String interfaceName, HashMap<String,Object> map){
		// All seven keys must hold non-null values for every interface name, because each is read
		// with toString before any check. A missing key throws NullPointerException.
		String serverId = map.get("serverId").toString();
		String serverName = map.get("serverName").toString();
		String roleId = map.get("roleid").toString();
		String roleName = map.get("rolename").toString();
		String roleLevel = map.get("roleLevel").toString();
		String roleCTime = map.get("roleCTime").toString();
		String roleLevelMTime = map.get("roleLevelMTime").toString();

		requireNumeric(interfaceName, serverId, "serverId", errServerId);
		// "loginServer" also needs a server name, and "loginServerBefore" needs only the server
		// id. Any other name needs every field, checked in the order listed.
		switch (interfaceName){
			case "loginServer":
				requireNonEmpty(interfaceName, serverName, "serverName", errServerName);
				break;
			case "loginServerBefore":
				break;
			default:
				requireNonEmpty(interfaceName, serverName, "serverName", errServerName);
				requireNumeric(interfaceName, roleId, "roleid", errRoleId);
				requireNonEmpty(interfaceName, roleName, "rolename", errRoleName);
				requireTimestamp(interfaceName, roleCTime, "roleCTime", errRoleCreateTime);
				requireTimestamp(interfaceName, roleLevelMTime, "roleLevelMTime", errRoleLevelMTime);
				requireNumeric(interfaceName, roleLevel, "roleLevel", errRoleLevel);
				break;
		}
	}
}
