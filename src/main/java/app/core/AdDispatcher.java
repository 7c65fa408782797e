package app.core;

import download.RequestBuilder;

import http.HttpRequest;
import app.network.RequestQueue;
import rest.RequestListener;

public class AdDispatcher {
    private static AdDispatcher instance;
    private RequestQueue requestQueue;

    /**
     * 私有构造函数，确保外部不能创建实例
     */
    private AdDispatcher() {
        requestQueue = RequestBuilder.newRequestQueue(3);
    }

    /**
     * 获取单例实例
     */
    public static synchronized AdDispatcher getInstance() {
        // The outer lock repeats the method-level lock, so the instance is created once, on the
        // first call, and later calls only read the field.
        if (instance == null) {
            synchronized (AdDispatcher.class) {
                if (instance == null) {
                    instance = new AdDispatcher();
                }
            }
        }
        return instance;
    }

    /**
     * 把请求交给请求队列处理
     *
     * @param what       请求的整型标识
     * @param request    请求对象
     * @param callback   回调接口
     * @param <T>        请求内容类型
     */
    public <T> void dispatch(int what, HttpRequest<T> request, RequestListener callback) {
        // What, request and callback go to the queue built in the constructor unchanged.
        requestQueue.add(what, request, callback);
    }
}
