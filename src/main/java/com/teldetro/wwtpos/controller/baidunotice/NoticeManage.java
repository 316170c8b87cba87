/*
 * Speaks short texts through the system TextToSpeech engine. init creates the engine and sets
 * Chinese as its language once the engine reports success. playNotice speaks only when there is
 * text, init has run and the stored "isAutoVoice" switch is on; release shuts the engine down.
 */
package com.teldetro.wwtpos.controller.baidunotice;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;

import com.teldetro.wwtpos.utils.LogUtils;
import com.teldetro.wwtpos.utils.PreferencesUtils;

import java.util.Locale;

import org.json.JSONObject;

/**
 * 语音播报管理类（系统 TextToSpeech）
 */
public class NoticeManage {
    /**
     * Created on the first getInstance call; synchronized so two threads get the same object.
     */
    private static NoticeManage manage;
    private Context mContext;
    private TextToSpeech mTts;

    private NoticeManage() {
    }

    public static synchronized NoticeManage getInstance() {
        if (manage == null) {
            manage = new NoticeManage();
        }
        return manage;
    }

    /**
     * 初始化TTS引擎，已有的引擎先释放
     */
    public void init(Context context) {
        // Releasing first means an earlier engine is stopped and shut down before the new one
        // replaces it.
        release();
        mContext = context;
        mTts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // Reads the field rather than a local, since release may have cleared it before
                // the engine reports back.
                if (status == TextToSpeech.SUCCESS && mTts != null) {
                    mTts.setLanguage(Locale.CHINA);
                } else {
                    LogUtils.i("语音引擎初始化失败 status = " + status);
                }
            }
        });
    }

    /**
     * 播报文字，语音开关(isAutoVoice)关闭时不播报
     */
    public void playNotice(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // A null context means init never ran, which is treated the same as the switch being off.
        if (mContext == null || !PreferencesUtils.getBoolean(mContext, "isAutoVoice")) {
            LogUtils.i("语音播报已关闭，不播报：" + text);
            return;
        }
        if (mTts == null) {
            LogUtils.i("语音引擎未初始化，不播报：" + text);
            return;
        }
        LogUtils.i("语音播报：" + text);
        // QUEUE_ADD puts the text after anything still being spoken instead of cutting it off.
        mTts.speak(text, TextToSpeech.QUEUE_ADD, null, null);
    }

    /**
     * 播报推送消息中的 notice 内容
     */
    public void playNotice(Context context, String pushMessageJson) {
        try {
            JSONObject jsonObject = new JSONObject(pushMessageJson);
            // A missing "notice" key gives an empty string, which the other playNotice ignores;
            // malformed JSON is caught and only printed.
            playNotice(jsonObject.optString("notice"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void release() {
        if (mTts != null) {
            // After stop and shutdown the field is nulled, so playNotice logs that the engine is
            // not initialized instead of using the closed one.
            mTts.stop();
            mTts.shutdown();
            mTts = null;
        }
    }
}
