/*
 * Plain holder of four path strings, one per certificate picture, with nothing beyond getters and
 * setters; a path that is never set stays null.
 */
package com.obdefen.api.data;

/**
 * 成为导师时暂存的四张证书图片路径
 */
public class BTImagePath {

    /**
     * Nothing here checks that a path points to an existing file.
     */
    private String path1;
    private String path2;
    private String path3;
    private String path4;

    public String getPath1() {
        return path1;
    }

    public void setPath1(String path1) {
        this.path1 = path1;
    }

    public String getPath2() {
        return path2;
    }

    public void setPath2(String path2) {
        this.path2 = path2;
    }

    public String getPath3() {
        return path3;
    }

    public void setPath3(String path3) {
        this.path3 = path3;
    }

    public String getPath4() {
        return path4;
    }

    public void setPath4(String path4) {
        this.path4 = path4;
    }
}
