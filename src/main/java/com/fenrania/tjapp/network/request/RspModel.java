package com.fenrania.tjapp.network.request;

/**
 * The backend's reply: {status, msg, data, total}. Status 1 means success. data stays an Object,
 * so Gson gives a map for a JSON object and a list of maps for a JSON array.
 */
public class RspModel {

    private int status;

    private String msg;

    /**
     * With a plain Object, Gson turns JSON numbers inside data into Double.
     */
    private Object data;

    private int total;

    public boolean isOk() {
        // Any other status counts as failure. That includes 0, which is what Gson leaves when the
        // field is absent.
        return status == 1;
    }

    public String getMsg() {
        return msg;
    }

    public Object getData() {
        return data;
    }

    public int getTotal() {
        return total;
    }

    @Override
    public String toString() {
        return "RspModel{" +
                "status=" + status +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                ", total=" + total +
                '}';
    }
}
