package com.fenrania.tjapp.bean;

import java.util.Map;

import app.util.DataParseUtil;

/**
 * An income row (getUserReceivedList): keys id, receiveRemark, receiveGold (cents; kept as yuan
 * text, 50 gives "0.50"), type ("1" = task income), createTime (epoch milliseconds).
 */
public class UserReceivedBean extends Bean {

    private String receiveRemark;
    private String receiveGold;
    private String type;
    private String timeStr;

    public UserReceivedBean(Map map) {
        super(map);
        receiveRemark = DataParseUtil.getString(map.get("receiveRemark"));
        // Cents to yuan: 50 gives "0.50" and a missing value gives "0.00". String.format takes the
        // decimal mark from the device locale.
        receiveGold = String.format("%.2f", DataParseUtil.toLong(map.get("receiveGold")) * 0.01);
        type = DataParseUtil.getString(map.get("type"));
        timeStr = formatTime(map.get("createTime"));
    }

    public String getReceiveRemark() {
        return receiveRemark;
    }

    public String getReceiveGold() {
        return receiveGold;
    }

    public String getType() {
        return type;
    }

    public String getTimeStr() {
        return timeStr;
    }
}
