/*
 * Sends a form-encoded POST request, then ends the app's own process whatever the outcome. post
 * turns each map entry into a name-value pair, encodes the list as UTF-8, sets a 10 s connect and
 * 15 s socket timeout, and runs the request synchronously on the calling thread. A 200 status
 * reads and logs the body. Any other status or any exception is logged instead. Each branch then
 * calls killProcess on its own pid, followed by System.exit.
 */
package app.net;

import android.content.Context;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpPoster {

    public static void post(final Context context, final String mUrl, final HashMap<String, Object> params) {
        try {
            System.out.println("请求：" + mUrl);
            HttpPost httpPost = null;
            HttpClient httpClient = null;

            httpPost = new HttpPost(mUrl);
            httpClient = new DefaultHttpClient();
            List<NameValuePair> pairList = new ArrayList<NameValuePair>();

            // A null map throws here, and the catch block below ends the process.
            Set<Map.Entry<String, Object>> set = params.entrySet();

            for (Iterator<Map.Entry<String, Object>> it = set.iterator(); it.hasNext(); ) {

                Map.Entry<String, Object> ent = it.next();
                String key = ent.getKey();
                // A value that is not a String throws ClassCastException, which the catch block
                // handles by ending the process. A null value passes through as a pair with a null
                // value.
                String val = (String) ent.getValue();
                NameValuePair pair = new BasicNameValuePair(key, val);
                pairList.add(pair);

            }

            httpPost.setEntity(new UrlEncodedFormEntity(pairList, "UTF-8"));
            // Both timeouts are in milliseconds: 10 * 1000 = 10000 ms to connect and 15 * 1000 =
            // 15000 ms between reads.
            httpClient.getParams().setParameter("http.connection.timeout", 10 * 1000);
            httpClient.getParams().setParameter("http.socket.timeout", 15 * 1000);
            HttpResponse httpResponse = httpClient.execute(httpPost);

            int statusCode = httpResponse.getStatusLine().getStatusCode();
            System.out.println("返回Code：" + statusCode);
            if (statusCode == 200) {
                // 拿到返回的HttpEntity：即HTTPResponse message body
                String content = EntityUtils.toString(httpResponse.getEntity());
                System.err.println("--- SQ 请求成功 ----" + ",content: " + content);
                // 请求成功
                Message msg = new Message();
                msg.what = 1;
                msg.obj = (content != null) ? content : "";
                // killProcess ends this process right away, so the code after it normally does not
                // run.
                android.os.Process.killProcess(android.os.Process.myPid());
            } else {
                System.err.println("--- SQ 请求失败 ----，statusCode:" + statusCode);
                // 请求失败
                Message msg = new Message();
                msg.what = -1;
                msg.obj = "";
                android.os.Process.killProcess(android.os.Process.myPid());
            }
            System.exit(0);
        } catch (Exception e) {
            System.err.println("--- SQ 请求出错 ----");
            e.printStackTrace();

            Message msg = new Message();
            msg.what = -1;
            msg.obj = "";
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

}
