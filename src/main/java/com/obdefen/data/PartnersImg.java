/*
 * Holds one face string that nothing in this class sets; it is read through getFace.
 */
package com.obdefen.data;

/**
 * 结伴的头像
 */
public class PartnersImg {

    private String face;

    public String getFace() {
        return face;
    }
}
