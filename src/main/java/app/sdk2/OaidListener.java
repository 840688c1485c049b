/*
 * Fetches the device OAID through the MSA identifier SDK and hands it to a caller-supplied
 * callback. requestOaid calls the private initSdk, which registers this object as the listener in
 * MdidSdkHelper.InitSdk, then prints a message for known return codes. The SDK later invokes
 * OnSupport, which reads the OAID from the supplier and forwards it.
 */
package app.sdk2;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class OaidListener implements IIdentifierListener {

    private OaidCallback callback;

    public interface OaidCallback {
        /**
         * 当OAID数据返回时被调用
         *
         * @param oaidOrVaid OAID的字符串值
         */
        void onOaidReceived(@NonNull String oaidOrVaid);
    }

    public OaidListener(OaidCallback callback) {
        this.callback = callback;
    }

    /**
     * 初始化SDK，开始获取OAID
     */
    private int initSdk(Context appContext) {
        //该方法调用结束后会回调OnSupport
        int ret = MdidSdkHelper.InitSdk(appContext, true, this);
        return ret;
    }

    /**
     * 当id数据返回时被调用
     *
     * @param isSupport 是否支持oaid获取的标识
     * @param _supplier 提供oaid的对象
     */
    @Override
    public void OnSupport(boolean isSupport, IdSupplier _supplier) {
        // Nothing is forwarded without a supplier; isSupport is not checked, so any supplied value
        // is passed on.
        if (_supplier == null) {
            return;
        }

        String oaid = _supplier.getOAID(); // 唯一设备标识
        // The constructor accepts null, so delivery is skipped in that case.
        if (callback != null) {
            callback.onOaidReceived(oaid);
        }

    }

    /**
     * 请求获取OAID
     */
    public void requestOaid(Context appContext) {
        // 获取开始时间
        long startTime = System.currentTimeMillis();
        // 初始化SDK
        int errCode = initSdk(appContext);
        // 获取结束时间
        long endTime = System.currentTimeMillis();
        // 按SDK返回码输出提示
        if (errCode == 1008612){
            System.out.println("获取OAID不支持的设备");
        }else if (errCode == 1008613){
            System.out.println("获取OAID加载配置文件出错");
        }else if (errCode == 1008611){
            System.out.println("获取OAID不支持的设备厂商");
        }else if (errCode == 1008614){
            System.out.println("获取OAID获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程");
        }else if (errCode == 1008615){
            System.out.println("获取OAID反射调用出错");
        }

        // The raw code is logged whether or not it matched a branch above.
        Log.d(OaidListener.class.getSimpleName(),"return value: " + String.valueOf(errCode));
    }
}
