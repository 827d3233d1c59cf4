/*
 * Base for file caches. Subclasses supply the directory and the per-name path, existence check and
 * delete, while clear removes the whole directory returned by getDirectory.
 */
package com.obdefen.cache;

import com.imnjh.imagepicker.util.FileUtil;

import java.io.File;

/**
 * 缓存抽象类
 */
abstract public class Cache {
    /**
     * 清理缓存
     */
    public void clear() {
        FileUtil.deleteDirectory(getDirectory());
    }

    /**
     * 缓存目录
     */
    public abstract File getDirectory();

    /**
     * 判断缓存文件是否存在
     *
     * @return true, 存在
     * false, 不存在
     */
    public abstract boolean exist(String name);

    /**
     * 获取缓存文件路径
     */
    public abstract String getAbsolutePath(String name);

    /**
     * 删除缓存文件
     */
    public abstract boolean deleteCacheItem(String name);
}
