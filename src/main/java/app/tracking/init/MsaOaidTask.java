/*
 * Reads the device OAID through the MSA SDK, which is reached entirely by reflection, and stores
 * the result with IdStore. run picks an SDK variant from the classes and methods that exist, may
 * install a certificate, then calls InitSdk with a proxy listener backed by MsaCallbackHandler.
 * Completion reaches the CompletionCallback through notifyDone. This happens either directly here,
 * when setup fails or InitSdk returns a failure code, or later from the handler when the SDK
 * answers through the listener. Failures store "unknown".
 */
package app.tracking.init;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import app.tracking.common.IdStore;
import app.tracking.common.MsaVersion;
import app.tracking.common.TrackingLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

class MsaOaidTask implements Runnable {
    /**
     * Name of the certificate that TrackingLog.readCert reads before it is handed to InitCert.
     */
    private String certName;
    /**
     * Optional native library name; a null value skips loading it.
     */
    private String libName;
    private CompletionCallback callback;

    public MsaOaidTask(String libName, String certName, CompletionCallback cb) {
        this.libName = libName;
        this.certName = certName;
        this.callback = cb;
    }

    /**
     * Shared by run and MsaCallbackHandler; with a null callback it does nothing.
     */
    final void notifyDone() {
        if (callback != null) {
            callback.onComplete();
        }
    }

    public void run() {
        TrackingLog.info("TrackingIO", "start MSA!!");
        // Returns without notifyDone, so the callback gets no completion signal in this case.
        if (TrackingSdk.context == null) {
            TrackingLog.warn("TrackingIO", "context is null! app may be destroyed");
            return;
        }
        // Below API 29 nothing is read or stored; only the callback runs.
        if (Build.VERSION.SDK_INT >= 29) {
            if (libName != null) {
                try {
                    System.loadLibrary(libName);
                } catch (UnsatisfiedLinkError e) {
                    // Without the library the MSA calls below fail, and that failure ends the task.
                    TrackingLog.warn("TrackingIO", e.getMessage());
                }
            }
            Class iidCallbackIntf = null;
            Class idHelperClass = null;
            // Kept when the newer listener interface loads and no InitCert is found; the steps
            // below may change it to V13_V21 or V26_.
            MsaVersion version = MsaVersion.V22_V25;
            try {
                iidCallbackIntf = Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener");
            } catch (Exception e) {
                // older SDKs ship the listener in another package
                try {
                    iidCallbackIntf = Class.forName("com.bun.supplier.IIdentifierListener");
                    version = MsaVersion.V13_V21;
                } catch (ClassNotFoundException e2) {
                }
            }
            // MdidSdkHelper is needed by every version, because it provides InitSdk.
            try {
                idHelperClass = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            } catch (ClassNotFoundException e) {
            }
            if (idHelperClass != null) {
                try {
                    // The presence of InitCert marks the V26_ SDK. The version is set before the
                    // call, so it stays V26_ even if installing the certificate throws.
                    Method initCert = idHelperClass.getMethod("InitCert", Context.class, String.class);
                    if (initCert != null) {
                        version = MsaVersion.V26_;
                        // InitCert is static, hence the null receiver; the certificate content
                        // comes from readCert.
                        initCert.invoke(null, TrackingSdk.context, TrackingLog.readCert(TrackingSdk.context, certName));
                    }
                } catch (java.lang.IllegalAccessException e) {
                    TrackingLog.warn("TrackingIO", e.getMessage() + " oaid读取证书失败");
                } catch (java.lang.reflect.InvocationTargetException e) {
                    TrackingLog.warn("TrackingIO", e.getMessage() + " oaid读取证书失败");
                } catch (NoSuchMethodException e) {
                }
            }

            // If either class is missing, no OAID can be read: "unknown" is stored and the task ends.
            if (iidCallbackIntf != null && idHelperClass != null) {
                try {
                    // Only V13_V21 needs JLibrary.InitEntry before InitSdk; the other versions go
                    // straight on.
                    switch (version) {
                        case V13_V21:
                            Class jLibraryClass = Class.forName("com.bun.miitmdid.core.JLibrary");
                            Method initEntry = jLibraryClass.getMethod("InitEntry", Context.class);
                            initEntry.invoke(null, TrackingSdk.context);
                            break;
                    }
                    // Every call on the listener interface is routed to MsaCallbackHandler, which
                    // reads its arguments according to version.
                    Object listener = Proxy
                        .newProxyInstance(iidCallbackIntf.getClassLoader(),
                            new Class[] { iidCallbackIntf },
                            new MsaCallbackHandler(this, version));
                    long start = System.currentTimeMillis();
                    int ret;
                    // Tries the three-argument InitSdk first. Any exception, including one thrown
                    // inside that call, falls through to the six-argument form with all four flags
                    // set to true.
                    try {
                        Method InitSdk = idHelperClass
                                .getMethod("InitSdk", Context.class, boolean.class, iidCallbackIntf);
                        ret = (int) InitSdk.invoke(null, TrackingSdk.context, true, listener);
                    } catch (Exception e) {
                        Method InitSdk = idHelperClass
                                .getMethod("InitSdk", Context.class, boolean.class, boolean.class,
                                        boolean.class, boolean.class, iidCallbackIntf);
                        ret = (int) InitSdk
                                .invoke(null, TrackingSdk.context, true, true, true, true, listener);
                    }

                    long end = System.currentTimeMillis();
                    // The elapsed time is only logged.
                    long t = end - start;
                    // These failure codes store "unknown" and finish at once. Their logs name an
                    // unsupported device, a config load error, an unsupported vendor, a reflection
                    // error or a certificate problem.
                    if (ret == 1008612) {
                        Log.e("TrackingIO", "不支持的设备");
                        IdStore.saveOaid("unknown", false);
                        this.notifyDone();
                    } else if (ret == 1008613) {
                        Log.e("TrackingIO", "加载配置文件出错");
                        IdStore.saveOaid("unknown", false);
                        this.notifyDone();
                    } else if (ret == 1008611) {
                        Log.e("TrackingIO", "不支持的设备厂商");
                        IdStore.saveOaid("unknown", false);
                        this.notifyDone();
                    } else if (ret == 1008615) {
                        Log.e("TrackingIO", "反射调用出错");
                        IdStore.saveOaid("unknown", false);
                        this.notifyDone();
                    } else if (ret == 1008614) {
                        Log.e("TrackingIO", "获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程!!!");
                    } else if (ret == 1008616) {
                        Log.e("TrackingIO", "oaid证书异常");
                        IdStore.saveOaid("unknown", false);
                        this.notifyDone();
                    } else if (ret == 1008610) {
                        Log.e("TrackingIO", "oaid INIT_INFO_RESULT_OK");
                    } else {
                        Log.e("TrackingIO", "unknown code of msa init:" + ret);
                        this.notifyDone();
                    }
                    Log.d("TrackingIO", "consume time:" + t + "ms");
                    Log.d("TrackingIO", "return value: " + ret);
                } catch (Throwable e) {
                    TrackingLog.warn("TrackingIO", e.getMessage());
                    e.printStackTrace();
                    IdStore.saveOaid("unknown", false);
                    this.notifyDone();
                }
            } else {
                IdStore.saveOaid("unknown", false);
                this.notifyDone();
            }
        } else {
            TrackingLog.warn("TrackingIO", "is not emui and android int < 29");
            this.notifyDone();
        }
    }

}
