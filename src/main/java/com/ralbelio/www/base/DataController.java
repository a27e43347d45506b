package com.ralbelio.www.base;

/**
 * setCallback takes a raw LoadCallback, so the data type is not checked at compile time.
 */
public interface DataController {

    /**
     * 刷新数据
     */
    void refresh();

    /**
     * 加载下一页数据
     */
    void loadMore();

    /**
     * 取消加载
     */
    void cancel();

    /**
     * 释放资源
     */
    void release();

    /**
     * 设置回调函数 
     * 
     * @param callback
     *            回调函数
     */
    void setCallback(LoadCallback callback);
}
