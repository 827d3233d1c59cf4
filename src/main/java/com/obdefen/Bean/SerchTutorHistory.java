/*
 * Same shape as the partner history, but a separate class, so LitePal stores it in its own table.
 */
package com.obdefen.Bean;

import org.litepal.crud.DataSupport;

/**
 * 搜索历史
 */
public class SerchTutorHistory extends DataSupport {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
