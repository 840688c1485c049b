/*
 * Stand-in for the MSA device-id service (not part of this project). Only InitSdk(Context, boolean,
 * IIdentifierListener) is here, and no InitCert (app.tracking.init.MsaOaidTask looks both up by
 * reflection). It answers "supported" at once, with an OAID derived from the device's ANDROID_ID
 * (its MD5 in hex), and returns 1008610 (init ok).
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.lanvadex.means.ResourceHelper;

public class MdidSdkHelper {

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        listener.OnSupport(true, new Supplier(ResourceHelper.encrypt(androidId == null ? "" : androidId)));
        return 1008610;
    }

    /**
     * Public, because the tracking code reads getOAID by reflection from another package.
     */
    public static class Supplier implements IdSupplier {
        private final String oaid;

        Supplier(String oaid) {
            this.oaid = oaid;
        }

        @Override
        public String getOAID() {
            return oaid;
        }
    }
}
