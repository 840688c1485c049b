/*
 * Proxy handler for the device-ID SDK listener started by TkdnaInitTask. It dispatches on the
 * called method's name and stores the IDs it receives. It then always runs the task's callback,
 * whichever method was called.
 */
package app.tracking.init;

import app.tracking.common.IdStore;
import app.tracking.common.TrackingLog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

class TkdnaCallbackHandler implements InvocationHandler {

    final TkdnaInitTask task;

    TkdnaCallbackHandler(TkdnaInitTask task) {
        this.task = task;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        // Matching uses contains, so any method name that includes "onSuccess" takes this branch;
        // args[0] is the device ID and args[1] the other ID.
        if (method.getName().contains("onSuccess")) {
            IdStore.saveDeviceId((String) args[0]);
            IdStore.saveId((String) args[1]);
        } else if (method.getName().contains("onLocal")) {
            IdStore.saveDeviceId((String) args[0]);
            IdStore.saveId("");
        } else {
            TrackingLog.info("TrackingIO", "init MobDNA failed!!");
        }
        // Reads the task's package-private callback field directly, because the handler keeps no
        // copy of its own.
        if (task.callback != null) {
            task.callback.onComplete();
        }
        return null;
    }
}
