package com.kakao;

import android.content.Context;

/**
 * Stand-in for the Kakao SDK's KakaoLink: not served here; sendMessage sends nothing and opens
 * nothing.
 */
public class KakaoLink {

    private KakaoLink() {
    }

    public static KakaoLink getKakaoLink(Context context) throws KakaoParameterException {
        return new KakaoLink();
    }

    public KakaoTalkLinkMessageBuilder createKakaoTalkLinkMessageBuilder() {
        return new KakaoTalkLinkMessageBuilder();
    }

    public void sendMessage(String linkMessage, Context context) throws KakaoParameterException {
    }
}
