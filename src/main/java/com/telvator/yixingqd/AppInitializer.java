package com.telvator.yixingqd;

import android.app.Application;

import com.telvator.yixingqd.net.RequestManager;
import com.telvator.yixingqd.session.TransportConfig;

/**
 * 应用初始化：在 Application.onCreate 中调用一次，让全局单例先拿到 Application 的 Context，
 * 而不是之后第一个使用它们的 Activity。
 */
public class AppInitializer {

    private static AppInitializer instance;

    private AppInitializer() {
    }

    public static synchronized AppInitializer getInstance() {
        if (instance == null) {
            instance = new AppInitializer();
        }
        return instance;
    }

    /**
     * The singletons keep the context they were first built with, so later calls change nothing.
     */
    public void init(Application application) {
        // 配置存储与网络请求队列
        TransportConfig.getInstance(application);
        RequestManager.getInstance(application);
    }
}
