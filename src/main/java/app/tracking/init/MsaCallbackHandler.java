/*
 * Receives the MSA SDK's listener call, through a dynamic proxy set up by MsaOaidTask, and stores
 * the device OAID it carries. The SDK version picked by MsaOaidTask decides which argument holds
 * the helper object, and the OAID and limit flag are read from it by reflection. Whether reading
 * succeeds or fails, the owning task is always notified afterwards.
 */
package app.tracking.init;

import app.tracking.common.IdStore;
import app.tracking.common.MsaVersion;
import app.tracking.common.TrackingLog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

class MsaCallbackHandler implements InvocationHandler {

    /**
     * Task whose notifyDone is called after the value has been stored.
     */
    final MsaOaidTask task;
    final MsaVersion version;

    MsaCallbackHandler(MsaOaidTask task, MsaVersion version) {
        this.task = task;
        this.version = version;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        TrackingLog.info("TrackingIO", "msa回调成功" + this.version);
        try{
            Object oaidHelper = null;
            // V26_ passes the helper as the first argument; every other version passes it as the
            // second.
            if (version == MsaVersion.V26_){
                oaidHelper = args[0];
            }else{
                oaidHelper = args[1];
            }
            Class oaidClass = oaidHelper.getClass();
            String oaid = (String)oaidClass.getMethod("getOAID").invoke(oaidHelper);
            // Stays false when the helper has no isLimited method or the call throws.
            boolean isLimited = false;
            try{
                isLimited = (boolean) oaidClass.getMethod("isLimited").invoke(oaidHelper);
            }catch (Exception e){
            }
            TrackingLog.info("TrackingIO", "获取oaid:" + oaid);
            IdStore.saveOaid(oaid, isLimited);
        }catch (Throwable t){
            TrackingLog.info("TrackingIO", "获取oaid失败 in callback :" + t.getMessage());
            IdStore.saveOaid("unknown", false);
        }
        // Runs on both paths, so the asynchronous branch of MsaOaidTask.run always gets its
        // completion signal.
        task.notifyDone();
        return null;
    }
}
