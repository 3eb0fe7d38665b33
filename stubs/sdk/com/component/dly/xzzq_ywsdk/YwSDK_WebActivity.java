// Stand-in for the YW ("yuwan") task-wall SDK (com.component.dly.xzzq_ywsdk, a vendor AAR that no registry serves):
// only YwSDK_WebActivity's companion property base_url, the address of the task wall. Its default is blank.
package com.component.dly.xzzq_ywsdk;

public final class YwSDK_WebActivity {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private String base_url = "";

        public String getBase_url() {
            return base_url;
        }
    }
}
