package com.ralbelio.www.base;

/**
 * onFailure's first argument has the same type T as the data passed to onSuccess. onError carries
 * both a string code and an int code.
 */
public interface LoadCallback<T> {

    /**
     * 加载新数据之前的准备工作
     */
    void onLoadStart();

    /**
     * 对于新数据的处理
     * 
     * @param data
     *            新数据
     * @param tag
     *            标识符，原样奉还，用于区分在同一个事件中不同的刷新请求
     */
    void onSuccess(T data,String tag);
    
    /**
     * 处理Error
     * 
     * @param retCode
     *            结果代码
     * @param msg
     *            返回消息（服务器或本地异常返回消息）
     */
    void onError(String retCode, int errorCode,String msg);

    /**
     * 加载动作结束后的清理工作
     */
    void onLoadEnd();

    /**
     * 表示结束请求以后的回调
     * 
     * @param response
     *            响应数据
     * @param message
     *            返回消息 （服务器或本地异常返回消息）
     */
    void onFailure(T response, String message);
}
