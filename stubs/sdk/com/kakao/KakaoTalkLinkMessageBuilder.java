package com.kakao;

/**
 * Stand-in for the Kakao SDK's KakaoTalkLinkMessageBuilder: not served here; it takes the parts
 * the app adds and builds a message of them, one "part: values" line each.
 */
public class KakaoTalkLinkMessageBuilder {
    private final StringBuilder parts = new StringBuilder();

    KakaoTalkLinkMessageBuilder() {
    }

    public KakaoTalkLinkMessageBuilder addText(String text) throws KakaoParameterException {
        parts.append("text: ").append(text).append('\n');
        return this;
    }

    public KakaoTalkLinkMessageBuilder addImage(String src, int width, int height) throws KakaoParameterException {
        parts.append("image: ").append(src).append(' ').append(width).append('x').append(height).append('\n');
        return this;
    }

    public KakaoTalkLinkMessageBuilder addWebLink(String text, String url) throws KakaoParameterException {
        parts.append("weblink: ").append(text).append(' ').append(url).append('\n');
        return this;
    }

    public KakaoTalkLinkMessageBuilder addAppButton(String text, AppActionBuilder.Action appAction)
            throws KakaoParameterException {
        parts.append("appbutton: ").append(text).append(' ').append(appAction).append('\n');
        return this;
    }

    public String build() throws KakaoParameterException {
        return parts.toString();
    }
}
