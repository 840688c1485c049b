/*
 * Reads game and channel settings from the ZSinfo.xml asset and passes them to an AccountListener.
 * The constructor loads the file, overwriting the built-in defaults with any matching tags, then
 * always calls onSuccess with all nine values. If loading failed, onError has already run, and
 * onSuccess still follows with the defaults or with the values read before the failure.
 */
package app.account.manage;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import app.account.manage.listener.AccountListener;

public class ZsInfoLoader {
	public static String configFileName = "ZSinfo.xml";
	public static String gameIdKey = "gameid";
	public static String channelKey = "channel";
	public static String platformKey = "platform";
	public static String versionKey = "version";
	public static String areaKey = "area";
	public static String adIdKey = "adid";
	public static String adTypeKey = "adtype";
	public static String cpIdKey = "cpid";
	public static String kpIdKey = "kpid";

	private String gameId = "10000";
	private String channel = "1";
	private String platform = "1";
	private String version = "1.0.0.0";
	private String area = "1"; 
	private String adId = "0";
	private String adType = "0";
	private String cpId = "1";
	private String kpId = "0";

	private Context context;
	private AccountListener listener;
	/**
	 * The listener must be non-null, since onSuccess is called on it without a check.
	 */
	public ZsInfoLoader(Context context,AccountListener listener ) {
		this.context = context;
		this.listener = listener;
		loadConfigFile();
		
		Bundle bundle = new Bundle();
		bundle.putString("gameid", gameId);
		bundle.putString("channel", channel);
		bundle.putString("platform", platform);
		bundle.putString("version", version);
		bundle.putString("area", area);
		bundle.putString("adid", adId);
		bundle.putString("adtype", adType);
		bundle.putString("cpid", cpId);
		bundle.putString("kpid", kpId);
		
		listener.onSuccess(bundle);
		
	}
	
	private void loadConfigFile() {
		System.out.println("////////////////////////////////");
		AssetManager assetManager = context.getAssets();
		if (assetManager == null) {
			if(listener != null){
				listener.onError("Activity参数不能为空");
			}
			return;
		}
		InputStream is = null;
		// AssetManager.open throws IOException for a missing asset, which the catch below reports
		// as a configuration error.
		try {
			is = assetManager.open(configFileName);
			if (is == null) {
				Log.e("zs", configFileName + "文件不存在");
				if(listener != null){
					listener.onError(configFileName + "文件不存在");
				}
				return;
			}

			XmlPullParserFactory fac = XmlPullParserFactory.newInstance();
			XmlPullParser par = fac.newPullParser();
			par.setInput(is, "utf-8");

			int type = par.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				// Each start tag is matched against every key by name alone, at any depth. If a
				// tag repeats, its last value wins.
				if (type == XmlPullParser.START_TAG) {

					if (par.getName().equals(gameIdKey)) {
						// nextText returns the text of an element that holds only text. An element
						// with child elements makes it throw, which ends parsing at that point.
						gameId = par.nextText().trim();
					}

					if(par.getName().equals(channelKey)){
						channel = par.nextText().trim();
					}

					if(par.getName().equals(platformKey)){
						platform = par.nextText().trim();
					}

					if(par.getName().equals(versionKey)){
						version = par.nextText().trim();
					}

					if(par.getName().equals(areaKey)){
						area = par.nextText().trim();
					}

					if(par.getName().equals(adIdKey)){
						adId = par.nextText().trim();
					}

					if(par.getName().equals(adTypeKey)){
						adType = par.nextText().trim();
					}

					if(par.getName().equals(cpIdKey)){
						cpId = par.nextText().trim();
					}

					if(par.getName().equals(kpIdKey)){
						kpId = par.nextText().trim();
					}

				}
				type = par.next();
			}

		} catch (Exception e) {
			// Values parsed before the exception keep their new values.
			if(listener != null){
				listener.onError(configFileName + "文件配置错误");
			}
			return;
		} finally {
			// The stream is closed on every path, and a failure to close it is ignored.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}


}
