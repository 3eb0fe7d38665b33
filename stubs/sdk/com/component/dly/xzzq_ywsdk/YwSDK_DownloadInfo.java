// Stand-in for the YW ("yuwan") task-wall SDK (com.component.dly.xzzq_ywsdk, a vendor AAR that no registry serves):
// YwSDK_DownloadInfo, the Gson target for the download request the task wall's page sends (key "downloadUrl").
package com.component.dly.xzzq_ywsdk;

public class YwSDK_DownloadInfo {
    private String downloadUrl;

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
