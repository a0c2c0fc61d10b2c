/*
 * Runs one JSON API call off the main thread and passes the outcome to a listener. A subclass
 * usually calls setRequestInfo in its constructor to set the path, method and parameters. A caller
 * then invokes start, which builds the full URL and either shows a retry alert when offline or
 * runs an ApiAsyncTask. In the background the task executes the request through HttpConnection.
 * Back on the main thread it derives an APIStatus from the response's "result" field and lets the
 * subclass parse the body through parseJSONContents. It then either opens the closed or
 * maintenance screen or calls the listener, which reads the parsed subclass fields from the loader
 * it is given.
 */
package com.norvatia.shop29cm.net;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.norvatia.shop29cm.ClosedPopupActivity;
import com.norvatia.shop29cm.MaintenancePopupActivity;
import com.norvatia.shop29cm.R;
import com.norvatia.shop29cm.data.Popup;
import com.norvatia.shop29cm.net.HttpRequest.HttpMethod;
import com.norvatia.shop29cm.util.DebugLog;
import com.norvatia.shop29cm.util.UserSetting;
import com.norvatia.shop29cm.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpLoader {
    public Context mContext;
    public LoadFinishListener loadFinishListener;
    protected String mUrl;
    private HttpMethod mType;
    private List<NameValuePair> mParams;
    private String mCookie;
    /**
     * When true, the URL comes from buildChannelUrl and the status is forced to OK without reading
     * a "result" field.
     */
    private boolean isChannelRequest;
    /**
     * Only passed to buildUrl for non-channel requests.
     */
    private boolean isCaching = false;
    private int mNetworkTimeout = 0;

    public HttpLoader(Context context, LoadFinishListener loadFinishListener) {
        this(context, loadFinishListener, false);
    }

    public HttpLoader(Context context, LoadFinishListener loadFinishListener, boolean isChannelRequest) {
        mContext = context;
        this.loadFinishListener = loadFinishListener;
        this.isChannelRequest = isChannelRequest;
    }

    /**
     * Only values above 999 are used. For example, 500 falls back to 30000 ms, while 5000 is
     * applied as given.
     */
    public void setNetworkTimeout(int timoutMillis) {
        mNetworkTimeout = timoutMillis;
    }

    public void setRequestInfo(String url, HttpMethod excuteType, List<NameValuePair> value) {
        // Passes isCaching as false, so each call replaces all four request settings, including
        // any earlier caching flag.
        setRequestInfo(url, excuteType, value, false);
    }

    public void setRequestInfo(String url, HttpMethod excuteType, List<NameValuePair> value, boolean isCaching) {
        mUrl = url;
        mType = excuteType;
        mParams = value;
        // A null list becomes an empty one, so the HttpRequest always receives a list.
        if(mParams == null) {
            mParams = new ArrayList<>();
        }
        this.isCaching = isCaching;
    }

    /**
     * Must be called before start, because start copies the cookie into the request it builds.
     */
    public void setRequestInfoCookie(String value) {
        mCookie = value;
    }

    /**
     * Requires an earlier setRequestInfo, since mType and mUrl are otherwise null.
     */
    public void start() {
        String url;
        if(isChannelRequest) {
            url = ConstantInfo.buildChannelUrl(mUrl);
        } else {
            url = ConstantInfo.buildUrl(mUrl, isCaching);
        }

        // A new request is built on every call, so a retry picks up the current fields.
        HttpRequest request = new HttpRequest(mType, url);
        request.setParams(mParams);
        request.setCookie(mCookie);

        // When offline no task runs. The alert's click handler calls start again, which repeats
        // this check, so the alert returns until a connection exists.
        if (!Util.isConnectedNetwork(mContext)) {
            Util.showCommonAlert(mContext, mContext.getString(R.string.error_network_connect), false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    start();
                }
            });
        } else {
            // Each start creates a new task, because an AsyncTask instance can only be executed
            // once.
            ApiAsyncTask ApiAsyncTask = new ApiAsyncTask();
            ApiAsyncTask.execute(request);
        }
    }

    

    private class ApiAsyncTask extends AsyncTask<HttpRequest, Integer, HttpResult> {
        private HttpRequest httpRequest;

        @Override
        protected HttpResult doInBackground(HttpRequest... url) {
            HttpResult result;
            // An empty argument list yields a null result.
            if (url == null || url.length == 0) {
                result = null;
            } else {
                // The timeout is set on the instance from getInstance just before this request
                // executes.
                HttpConnection httpConnection = HttpConnection.getInstance();
                if(mNetworkTimeout > 999) {
                    httpConnection.setTimeout(mNetworkTimeout);
                } else {
                    httpConnection.setTimeout(30000);
                }

                httpRequest = url[0];
                result = httpConnection.execute(httpRequest);
            }
            return result;
        }

        @Override
        protected void onPostExecute(HttpResult result) {
            super.onPostExecute(result);

            boolean parseResult = false;
            APIStatus status;
            // Channel responses are not checked for a "result" field, so they start as OK.
            if(isChannelRequest) {
                status = new APIStatus();
                status.resultType = ResultType.OK;
            } else {
                status= new APIStatus(result);
            }

            // The subclass parser runs only when the transfer succeeded. Otherwise parseResult
            // stays false.
            if (result.isResult()) {
                try {
                    parseResult = parseJSONContents(result, status);
                } catch (JSONException e) {

                    DebugLog.error("HttpLoader.ex="+e.toString());
                    // A malformed body in a subclass parser reaches the listener as a failure.
                    parseResult = false;
                    status.resultType = ResultType.FAIL;
                }
            }

            // When the context is null or restricted, the listener is never called.
            if (mContext != null && !mContext.isRestricted()) {

                // For the closed system
                if(status.resultType != null) {
                    // CLOSED and MAINTENANCE open a popup and return, so the listener never hears
                    // about these outcomes.
                    switch (status.getResultType()) {
                        case CLOSED:
                        {
                            Popup popup = new Popup();
                            // Popup takes arrays, so the single closed image is wrapped in
                            // one-element arrays.
                            popup.imageHeights = new int[] { status.closedImageHeigth };
                            popup.imageURLs = new String[] { status.closedImageUrl };
                            // Close
                            Intent i = new Intent(mContext, ClosedPopupActivity.class);
                            i.putExtra("popup", popup);
                            i.putExtra("show_button", status.isShowClosedButton);
                            i.putExtra("button_top_margin", status.closedButtonTopMargin);
                            mContext.startActivity(i);
                        } return;
                        case MAINTENANCE:
                        {
                            // The message goes through replaceLineTag before it reaches the popup.
                            status.maintenanceMessage = Util.replaceLineTag(status.maintenanceMessage);
                            // Maintenance
                            Intent i = new Intent(mContext, MaintenancePopupActivity.class);
                            i.putExtra("msg", status.maintenanceMessage);
                            mContext.startActivity(i);
                        } return;

                        default:
                    }
                }

                // The fallback message is filled in whenever the message is empty, including on
                // OK, unless getString throws.
                if (Util.isNull(status.faileMesssage)) {
                    try {
                        status.faileMesssage = mContext.getString(R.string.error_server_json);
                    } catch (Exception e) {
                    }
                }

                if(loadFinishListener != null) {
                    // The loader itself is passed so the listener can read the fields the subclass
                    // parsed.
                    loadFinishListener.OnLoadFinishListener(HttpLoader.this, status, parseResult);
                }
            } else {
                DebugLog.error("HttpLoader.ApiAsyncTask.onPostExecute - context is null or restricted");
            }
        }
    }

    /**
     * Each origin is the lowercase text expected in the response's "result" field.
     */
    public enum ResultType {
        OK("ok"),
        FAIL("fail"),
        CLOSED("closed"),
        MAINTENANCE("maintenance")
        ;

        public final String origin;

        ResultType(String origin) {
            this.origin = origin;
        }
    }

    /**
     * Non-static inner class, so each status belongs to a loader instance.
     */
    public class APIStatus {

        public String faileMesssage;
        public String maintenanceMessage;
        public String closedImageUrl;
        public boolean isShowClosedButton;
        public int closedImageHeigth;
        public int closedButtonTopMargin;

        public ResultType resultType;

        /**
         * Leaves resultType null, and the caller sets it afterwards.
         */
        public APIStatus() {

        }

        public APIStatus(HttpResult httpResult) {
            // When the transfer failed, every field keeps its default and resultType stays null,
            // so no popup is chosen.
            if (httpResult.isResult()) {
                JSONObject contentObject;
                try {
                    contentObject = new JSONObject(httpResult.getContents());
                } catch (JSONException | NullPointerException e) {
                    // An unparseable body leaves resultType null.
                    return;
                }
                try {
                    String resultTypeString = contentObject.getString("result");
                    String str;

                    // The type is set before the other fields are read, so a missing later field
                    // keeps the type. For example, {"result":"fail"} gives FAIL with a null
                    // message, which start's fallback then fills.
                    setResultType(resultTypeString);

                    switch (getResultType()) {
                        case FAIL: {
                            faileMesssage = contentObject.getString("text");
                        }
                        break;
                        case CLOSED: {
                            JSONObject image = contentObject.getJSONObject("image");
                            closedImageHeigth = image.getInt("height");
                            closedImageUrl = image.getString("url");

                            JSONObject button = contentObject.getJSONObject("button");
                            str = button.getString("show");
                            if (Util.isNull(str)) {
                                isShowClosedButton = false;
                            } else {
                                // "Y" or "y" shows the close button, and any other text hides it.
                                str = str.toLowerCase(Locale.getDefault());
                                isShowClosedButton = str.equals("y");
                            }

                            closedButtonTopMargin = button.getInt("topmargin");
                        }
                        break;
                        case MAINTENANCE: {
                            maintenanceMessage = contentObject.getString("text");
                        }
                        break;

                        default:
                    }
                } catch (JSONException | NullPointerException e) {
                }
            }
        }

        /**
         * Matching ignores case. Any unknown text, such as "error", becomes FAIL.
         */
        public void setResultType(String resultTypeString) {
            resultTypeString = resultTypeString.toLowerCase(Locale.getDefault());
            for(ResultType type : new ResultType[]{ResultType.OK, ResultType.FAIL, ResultType.CLOSED, ResultType.MAINTENANCE}) {
                if(type.origin.equals(resultTypeString)) {
                    this.resultType = type;

                    return;
                }
            }

            this.resultType = ResultType.FAIL;
        }

        public ResultType getResultType() {
            return resultType;
        }
    }

    /**
     * Returns whether parsing succeeded. A thrown JSONException makes the status FAIL and
     * parseResult false.
     */
    public abstract boolean parseJSONContents(HttpResult result, APIStatus status) throws JSONException;

    public interface LoadFinishListener {
        void OnLoadFinishListener(HttpLoader page, APIStatus status, boolean parseResult);
    }

    /**
     * Reads the member cookie that LoginLoader stores after a successful login.
     */
    protected String getUserCookie(Context context) {
        return UserSetting.getUserSetting(context, "MemberCookie");
    }

}
