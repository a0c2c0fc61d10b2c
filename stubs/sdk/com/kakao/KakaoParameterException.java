package com.kakao;

/**
 * Stand-in for the Kakao SDK's KakaoParameterException: not served here; the exception the link
 * stand-ins declare, never thrown by them.
 */
public class KakaoParameterException extends Exception {

    public KakaoParameterException(String message) {
        super(message);
    }
}
