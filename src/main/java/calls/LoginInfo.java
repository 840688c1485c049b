/*
 * Shared static login state: the channel name and the latest login payload.
 */
package calls;

import org.json.JSONObject;

public class LoginInfo {
	public static String sdkChannel = "default";
	public static JSONObject loginData = null;
}
