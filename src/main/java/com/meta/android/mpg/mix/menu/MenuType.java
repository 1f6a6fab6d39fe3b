/*
 * Maps the menu type strings sent by the game server to constants, each flagged with whether it
 * needs a token. getMenuType scans the constants linearly and returns null for an unknown string.
 * getTypeList returns the strings in declaration order.
 */
package com.meta.android.mpg.mix.menu;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏助手菜单
 */
public enum MenuType {

    FREE_SKIN("FREE_SKIN", false), H5("H5", false), USER_CENTER("USER_CENTER", false),
    /**
     * The string for S_VIP is "SVIP", so lookups must use "SVIP" and not the constant name.
     */
    S_VIP("SVIP", true), WELFARE("WELFARE", true), LECOIN("LECOIN", true);
    /**
     * type 对应游戏服返回菜单的type
     */
    private String type;

    /**
     * 是否需要携带token
     */
    private boolean needSupportToken;

    MenuType(String type, boolean needSupportToken) {
        this.type = type;
        this.needSupportToken = needSupportToken;
    }

    /**
     * 获取游戏助手菜单枚举值
     *
     * @param type 对应游戏服返回菜单的type
     * @return
     */
    public static MenuType getMenuType(String type) {
        MenuType[] values = MenuType.values();
        for (MenuType value : values) {
            // Calling equals on the stored string means a null argument simply yields no match and
            // null instead of throwing.
            if (value.type.equals(type)) {
                return value;
            }
        }
        return null;
    }

    /**
     * 获取类型列表
     *
     * @return
     */
    public static List<String> getTypeList() {
        List<String> list = new ArrayList<>();
        MenuType[] values = MenuType.values();
        for (MenuType value : values) {
            list.add(value.getType());
        }
        return list;
    }


    public String getType() {
        return type;
    }

    public boolean isNeedSupportToken() {
        return needSupportToken;
    }
}
