package com.kakao;

/**
 * Stand-in for the Kakao SDK's KakaoTalkLinkMessageBuilder: not served here; it takes the parts
 * the app adds and builds an empty message.
 */
public class KakaoTalkLinkMessageBuilder {

    KakaoTalkLinkMessageBuilder() {
    }

    public KakaoTalkLinkMessageBuilder addText(String text) throws KakaoParameterException {
        return this;
    }

    public KakaoTalkLinkMessageBuilder addImage(String src, int width, int height) throws KakaoParameterException {
        return this;
    }

    public KakaoTalkLinkMessageBuilder addWebLink(String text, String url) throws KakaoParameterException {
        return this;
    }

    public KakaoTalkLinkMessageBuilder addAppButton(String text, AppActionBuilder.Action appAction)
            throws KakaoParameterException {
        return this;
    }

    public String build() throws KakaoParameterException {
        return "";
    }
}
