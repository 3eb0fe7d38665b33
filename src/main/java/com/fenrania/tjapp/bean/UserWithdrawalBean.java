package com.fenrania.tjapp.bean;

import java.util.Map;

import app.util.DataParseUtil;

/**
 * A withdrawal row (myWithdrawal): keys id, state ("0" = failed), gold (cents; kept as yuan text,
 * 1234 gives "12.34"), route ("alipay" or another route), aNickName, wNickName, createTime
 * (epoch milliseconds).
 */
public class UserWithdrawalBean extends Bean {

    private String state;
    private String gold;
    private String route;
    private String aNickName;
    private String wNickName;
    private String createTimeStr;

    public UserWithdrawalBean(Map map) {
        super(map);
        state = DataParseUtil.getString(map.get("state"));
        // Cents to yuan: 1234 gives "12.34" and a missing gold gives "0.00". The decimal mark
        // follows the device locale.
        gold = String.format("%.2f", DataParseUtil.toLong(map.get("gold")) * 0.01);
        route = DataParseUtil.getString(map.get("route"));
        aNickName = DataParseUtil.getString(map.get("aNickName"));
        wNickName = DataParseUtil.getString(map.get("wNickName"));
        // A row without createTime shows "".
        createTimeStr = formatTime(map.get("createTime"));
    }

    public String getState() {
        return state;
    }

    public String getGold() {
        return gold;
    }

    public String getRoute() {
        return route;
    }

    public String getaNickName() {
        return aNickName;
    }

    public String getwNickName() {
        return wNickName;
    }

    public String getCreateTimeStr() {
        return createTimeStr;
    }
}
