package com.kakao;

import android.content.Context;

/**
 * Stand-in for the Kakao SDK's KakaoLink: not served here; sendMessage opens nothing and only keeps
 * the message it was handed in {@link #sent}, so a test can see what would have been sent.
 */
public class KakaoLink {

    /** The message the last sendMessage was handed. */
    public static String sent;

    private KakaoLink() {
    }

    public static KakaoLink getKakaoLink(Context context) throws KakaoParameterException {
        return new KakaoLink();
    }

    public KakaoTalkLinkMessageBuilder createKakaoTalkLinkMessageBuilder() {
        return new KakaoTalkLinkMessageBuilder();
    }

    public void sendMessage(String linkMessage, Context context) throws KakaoParameterException {
        sent = linkMessage;
    }
}
