/*
 * Application that configures and starts the kit, then the mail module. onCreate copies the server
 * and push hosts from the kit's existing configuration, so that configuration must already be
 * readable here. Kit init runs before super.onCreate, and MXMail.init runs last.
 */
package com.welbefen.kit.mail.k9;

import android.app.Application;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXKitConfiguration;
import com.welbefen.kit.R;
import com.welbefen.kit.mail.MXMail;

public class K9ApplicationForDev extends Application {

    @Override
    public void onCreate() {
        MXKitConfiguration configuration = new MXKitConfiguration.Builder(getApplicationContext()).hostOptions(MXKit.getInstance().getKitConfiguration().getServerHost(), MXKit.getInstance().getKitConfiguration().getPushHost()).sdCardCacheFolder(getApplicationContext().getResources().getString(R.string.client_conf_sdcard_root)).contactOcu(false).contactCompany(false).encryptCellphone("3,7").build();
        MXKit.getInstance().init(getApplicationContext(), configuration);
        super.onCreate();
        MXMail.getInstance().init(this);
    }

}
