package com.jallatec.hmi.handler.media;

import android.content.Context;

import com.jallatec.hmi.ext.IHandler;

/**
 * Media-center hook for one build variant. onVolumeChange is optional and ignores its arguments by
 * default.
 */
public interface IMediaControl extends IHandler {
    /**
     * 初始化媒体控制
     *
     * @param context
     */
    void init(Context context);

    /**
     * 更新音乐播放状态
     *
     * @param playState 播放状态
     */
    void updatePlayMusicState(int playState);
    
    /**
     * 监听音量变更
     * @param zone
     * @param volume
     */
    default void onVolumeChange(String zone, int volume) {
    }
    
    /**
     * Releases whatever init registered.
     */
    void deInit();
}
