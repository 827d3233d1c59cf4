/*
 * Immutable record of one big expression: the display name, the identity code stored on sent
 * messages so the expression can be found again, and the drawable resource id shown for it.
 */
package com.obdefen.ui.easeui.domain;

/**
 * 大表情: 名称, 识别码 (随消息发出) 和图片
 */
public class EaseEmojicon {
    private String name;
    private String identityCode;
    private int bigIcon;

    public EaseEmojicon(String name, String identityCode, int bigIcon) {
        this.name = name;
        this.identityCode = identityCode;
        this.bigIcon = bigIcon;
    }

    public String getName() {
        return name;
    }

    public String getIdentityCode() {
        return identityCode;
    }

    public int getBigIcon() {
        return bigIcon;
    }
}
