package com.iflytek.cloud;

import android.os.Bundle;

/**
 * 识别回调监听接口
 * <p>
 * 客户端可通过{@link RecognizerListener}监听识别结果、连续语音识别音量变化、错误及会话的结束，处理识别回调信息。
 * <p>
 */
public interface RecognizerListener {

    /**
     * 音量值回调函数
     * <p>
     * 回调语音录音音量大小。
     *
     * @param volume - 当前录音的音量大小
     */
    public void onVolumeChanged(int volume);

    /**
     * 开始录音
     * <p>
     * 说话前回调此函数。
     */
    public void onBeginOfSpeech();

    /**
     * 结束录音
     * <p>
     * 每当检测到音频末尾，停止录音时将回调此函数。
     */
    public void onEndOfSpeech();

    /**
     * 识别结果回调函数
     * <p>
     * 每当识别服务端返回结果时，将回调此函数，返回识别结果。
     *
     * @param results - 识别后的结果
     * @param isLast  - 是否最后一条结果
     */
    public void onResult(RecognizerResult results, boolean isLast);

    /**
     * 识别出错回调函数
     * <p>
     * 识别会话出错时回调此函数，通过error返回错误码信息。
     *
     * @param error - 错误信息
     */
    public void onError(SpeechError error);

    /**
     * 会话事件回调接口
     * <p>
     * 可通过此接口实现扩展功能。
     *
     * @param eventType - 事件类型
     */
    public void onEvent(int eventType, int arg1, int arg2, Bundle obj);


}
