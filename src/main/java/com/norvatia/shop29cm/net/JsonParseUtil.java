package com.norvatia.shop29cm.net;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.norvatia.shop29cm.util.DisplayUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 공통으로 쓰는 json 파싱에 대한 유틸 함수 클래스
 */
public class JsonParseUtil {
    public static final String TAG = "29CM.util";
    private static long TIME_A_DAY = 24L * 60L * 60L * 1000L;
    private static long TIME_A_HOUR = 60L * 60L * 1000L;

    /**
     * 리스트 끝을 판별하는 파싱 함수
     *
     * @param object json object
     */
    public static boolean parseIsLast(JSONObject object) {
        boolean isLast = false;

        // A present numeric "isLast" decides directly, 1 meaning last; when the key is absent the
        // list counts as finished.
        try {
            // 1 --> 끝, 0 --> 더 있음
            if(object.has("isLast")) {
                int l = object.getInt("isLast");
                isLast = l == 1;

                return isLast;
            } else {
                return true;
            }
        } catch (Exception e) {
        }

        // Reached only when "isLast" exists but is not a number; skip 0 then means last.
        try {
            // 0 --> 끝, 그 외 --> 다음 조건 확인
            int next = object.getInt("skip");
            if (next == 0) {
                isLast = true;

                return isLast;
            }
        } catch (JSONException ex) {
        }

        // A string "1" means last; anything else falls back to reading it as a boolean.
        try {
            // 앞서의 조건에 성립이 되지 않을 경우
            // "1" --> 끝
            // 그 외 --> 더 있음
            String l = object.getString("isLast");
            isLast = l.equals("1");

            return isLast;
        } catch (Exception e) {
            isLast = object.optBoolean("isLast", false);
        }

        return isLast;
    }

    /**
     * text color를 json에서 parsing하는 함수
     *
     * @param entity json obj
     * @param def 기본적으로 쓸 color int
     */
    public static int parseColor(JSONObject entity, int def) {
        int color;
        try {
            String c = entity.getString("color");

            // Accepts colors with or without a leading '#', for example "ff0000" or "#ff0000"; any
            // failure gives def.
            if(c.contains("#")) {
                color = Color.parseColor(c);
            } else {
                color = Color.parseColor("#"+c);
            }
        } catch (Exception e) {
            color = def;
        }

        return color;
    }

    /**
     * 이미지 주소를 parsing하는 함수
     * @param iEntity image json entity
     */
    public static String parseImagePath(JSONObject iEntity) {
        String url;
        try {
            url = iEntity.getString("path");
        } catch (JSONException e) {
            url = iEntity.optString("url");
        }

        return url;
    }

    /**
     * 비율에 따른 이미지 높이값을 얻는 함수
     *
     * @param iEntity image json entity
     */
    public static int parseImageHeightByRatio(JSONObject iEntity) {
        // -1 means no size was given, so callers must handle it.
        int height = -1;
        if (iEntity != null) {
            JSONArray ratio = iEntity.optJSONArray("ratio");
            if (ratio != null) {
                int maxWidth = DisplayUtils.getDisplayWidth();
                try {
                    // Both parts are kept at least 1 to avoid division by zero; ratio [4,3] on a
                    // 1080 px screen gives 810.
                    int wid = Math.max(1, ratio.getInt(0));
                    int hei = Math.max(1, ratio.getInt(1));

                    height = (int) (maxWidth * ((float) hei / wid));
                } catch (JSONException ex) {
                    height = maxWidth;
                }
            } else {
                if (iEntity.has("height")) {
                    height = iEntity.optInt("height");
                }
            }
        }
        return height;
    }



    public static void parseJsonStructor(@Nullable JSONObject obj, int indent) throws JSONException {
        // No-op.
    }

    /**
     * JSONObject에서 Boolean 값을 parsing하는 함수
     *
     * @param obj json object
     * @param key 파싱할 key값
     * @param def 기본값
     */
    public static boolean parseBoolean(@NonNull JSONObject obj, @NonNull String key, boolean def) {
        boolean result = def;

        try {
            result = obj.getBoolean(key);
        } catch (JSONException ex) {
            String s = obj.optString(key);
            if(s != null &&
                    (s.equalsIgnoreCase("true")
                            || s.equals("1"))) {
                result = true;
            }
        }

        return result;
    }

    /**
     * getEventPeriod
     * 이벤트 종료날짜와 시작날짜를 이벤트 기간 형식( yyyy.M.d - M.d )으로 변환
     */
    @NonNull
    public static String getEventPeriod(String startStr, String endStr) {
        String period = "";
        Date sDate = getDateFromString(startStr);
        Date eDate = getDateFromString(endStr);

        if(sDate != null && eDate != null) {

            Calendar sCal = Calendar.getInstance();
            sCal.setTime(sDate);
            Calendar eCal = Calendar.getInstance();
            eCal.setTime(eDate);

            // 이벤트의 시작 년도와 끝 년도가 같을 경우 시작 년만 표시
            String syyyy = sCal.get(Calendar.YEAR) + ".";
            String eyyyy = eCal.get(Calendar.YEAR) + ".";
            // The end year is shown only when it differs, for example "2020.12.30 - 2021.1.2" but
            // "2020.3.1 - 3.5".
            String eEnd = (sCal.get(Calendar.YEAR) == eCal.get(Calendar.YEAR)) ? ("" ) : (eyyyy); // 이벤트의 시작 년도와 끝 년도가 같을 경우 시작 년만 표시

            period = syyyy
                    + (sCal.get(Calendar.MONTH) + 1) + "." + sCal.get(Calendar.DATE)
                    + " - " + eEnd + (eCal.get(Calendar.MONTH) + 1) + "." + eCal.get(Calendar.DATE);
        }

        return period;
    }

    /**
     * getPreorderPeriod
     * 이벤트 종료날짜와 시작날짜를 이벤트 기간 형식( yyyy.M.d ~ yyyy.M.d )으로 변환
     */
    @NonNull
    public static String getPreorderPeriod(String startStr, String endStr) {
        String period = "";
        Date sDate = getDateFromString(startStr);
        Date eDate = getDateFromString(endStr);

        if(sDate != null && eDate != null) {
            Calendar sCal = Calendar.getInstance();
            sCal.setTime(sDate);
            Calendar eCal = Calendar.getInstance();
            eCal.setTime(eDate);
            String syyyy = sCal.get(Calendar.YEAR) + ".";
            String eyyyy = eCal.get(Calendar.YEAR) + ".";
            period = syyyy
                    + (sCal.get(Calendar.MONTH) + 1) + "." + sCal.get(Calendar.DATE)
                    + " ~ " + eyyyy + (eCal.get(Calendar.MONTH) + 1) + "." + eCal.get(Calendar.DATE);
        }
        return period;
    }

    /**
     * 이벤트 마지막 날까지 남은 일 수를 int 형태로 리턴
     * @return (int) 만료 이벤트는 -1, 당일은 0, 그 다음날부터 남은 일수는 +1
     */
    public static int getDdayGap(String endDate) {
        int gap = -1;

        if(!TextUtils.isEmpty(endDate)) {

            Date eDate = getDateFromString(endDate);
			/*
			*  예외처리 이벤트 만료가 지난 이벤트일 경우 (D+*) 표기 안함
			*/
            if(eDate != null && eDate.getTime() - System.currentTimeMillis() > 0) {
                final Calendar nowCal = Calendar.getInstance();
                final Calendar eCal = Calendar.getInstance();
                eCal.setTimeInMillis(eDate.getTime());

                if(nowCal.get(Calendar.YEAR) == eCal.get(Calendar.YEAR)
                        && nowCal.get(Calendar.MONTH) == eCal.get(Calendar.MONTH)
                        && nowCal.get(Calendar.DATE) == eCal.get(Calendar.DATE)) {
                    gap = 0; // (D-Day)
                } else {
                    // Counts to the end of the end day, so an end time of tomorrow morning still
                    // gives 1 whole day.
                    eCal.set(Calendar.HOUR_OF_DAY, 23);
                    eCal.set(Calendar.MINUTE, 59);

                    gap = (int) Math.floor((double)(eCal.getTimeInMillis() - nowCal.getTimeInMillis()) / TIME_A_DAY);
                }
            }
        }

        return gap;
    }

    /**
     *
     * 하루 이내 남은 시간을 hh:mm:ss 으로 리턴
     * @return (String) hh:mm:ss
     */
    public static String getLeftTime(@NonNull String endDate) {
        final Calendar nowCal = Calendar.getInstance();
        Calendar eCal = Calendar.getInstance();
        Date endDateDate = getDateFromString(endDate);
        if (endDateDate != null) {
            eCal.setTime(endDateDate);
        }

        // Negative when the end time has passed, which gives negative fields; hours are not capped
        // at 24.
        long gap = (eCal.getTimeInMillis() - nowCal.getTimeInMillis()) / 1000L;
        int aHour = (int) (gap / (long)3600);
        gap -= aHour * 60L * 60L;
        int min = (int) (gap / 60L);
        gap -= min * 60L;
        int sec = (int)gap;
        String leftTimeStr = String.format("%02d", aHour)
                + ":" + String.format("%02d", min)
                + ":" + String.format("%02d", sec);
        return leftTimeStr;
    }

    /**
     * 채널 API 사용 시, result 객체가 없으므로 isLast 를 쿠키로 확인하기 위한 함수
     * @param result 채널 API 호출 결과 (채널 API의 경우 JsonObject 가 아닌 배열로 전달됨)
     * @return (boolean) true 이면 마지막 페이지
     *                   false 이면 추가 데이터 있음
     */
    public static boolean checkIsLastWithChannelApi(@NonNull HttpResult result) {
        if (result.getCookie() != null) {
            for (String cookie : result.getCookie()) {
                // A cookie equal to "next" means more pages follow; no cookies means last page.
                if (cookie.equals("next")) {
                    return false;
                }
            }
        }

        return true;
    }


    @NonNull
    public static Date getDateFromString(String startStr) {
        Date date = null;
        if(!TextUtils.isEmpty(startStr)) {
            // Input must be UTC with milliseconds, for example "2020-03-01T09:00:00.000Z"; other
            // forms give null despite the annotation.
            final SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            sf.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                date = sf.parse(startStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return date;
    }
}
