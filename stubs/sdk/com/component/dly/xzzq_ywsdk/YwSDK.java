// Stand-in for the YW ("yuwan") task-wall SDK (com.component.dly.xzzq_ywsdk, a vendor AAR that no registry serves):
// YwSDK. The Kotlin companion is written as a Java field named Companion, so YwSDK.Companion.x() compiles as in
// the app. It keeps the app id, the oaid and the media user id and builds the task-wall query from them.
package com.component.dly.xzzq_ywsdk;

import android.content.Context;
import android.net.Uri;

public final class YwSDK {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private String appId = "";
        private String oaid = "";
        private String mediaUserId = "";

        public void init(Context context, String appId, String appSecret) {
            this.appId = appId;
        }

        public void refreshOaid(String oaid) {
            this.oaid = oaid;
        }

        public void refreshMediaUserId(String mediaUserId) {
            this.mediaUserId = mediaUserId;
        }

        /** The query the task wall needs, appended to YwSDK_WebActivity's base_url. */
        public String getSupplementUrl() {
            return "?platform=1&appId=" + Uri.encode(appId) + "&mediaUserId=" + Uri.encode(mediaUserId)
                    + "&oaid=" + Uri.encode(oaid);
        }
    }
}
