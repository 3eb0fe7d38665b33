package com.fenrania.tjapp.bean;

import java.util.Map;

import app.util.DataParseUtil;

/**
 * A game of the catalogue (queryGameForMe, myGameList), built from the row map. Keys: gameId,
 * name, desc, images (icon URL), firstPrize, maxPrize, total, packageName, platform ("jxw" or
 * "yw"), jxwGameId, ywGameId. Every value is kept as text; whole numbers have no ".0".
 */
public class AppBean {

    private String gameId;
    private String name;
    private String desc;
    private String icon;
    private String firstPrize;
    private String maxPrize;
    private String total;
    private String packageName;
    private String platform;
    private String jxwGameId;
    private String ywGameId;

    /**
     * A missing key gives "" rather than null, so every getter returns text. Gson numbers drop
     * their ".0": gameId 101.0 becomes "101". The icon URL comes from the "images" key.
     */
    public AppBean(Map map) {
        gameId = DataParseUtil.getString(map.get("gameId"));
        name = DataParseUtil.getString(map.get("name"));
        desc = DataParseUtil.getString(map.get("desc"));
        icon = DataParseUtil.getString(map.get("images"));
        firstPrize = DataParseUtil.getString(map.get("firstPrize"));
        maxPrize = DataParseUtil.getString(map.get("maxPrize"));
        total = DataParseUtil.getString(map.get("total"));
        packageName = DataParseUtil.getString(map.get("packageName"));
        platform = DataParseUtil.getString(map.get("platform"));
        jxwGameId = DataParseUtil.getString(map.get("jxwGameId"));
        ywGameId = DataParseUtil.getString(map.get("ywGameId"));
    }

    public String getGameId() {
        return gameId;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getIcon() {
        return icon;
    }

    public String getFirstPrize() {
        return firstPrize;
    }

    public String getMaxPrize() {
        return maxPrize;
    }

    public String getTotal() {
        return total;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPlatform() {
        return platform;
    }

    public String getJxwGameId() {
        return jxwGameId;
    }

    public String getYwGameId() {
        return ywGameId;
    }
}
