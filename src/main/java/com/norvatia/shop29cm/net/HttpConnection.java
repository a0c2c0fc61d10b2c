/*
 * Performs blocking HTTP work through one shared instance. execute sends GET or POST requests
 * built from an HttpRequest and packs the body, cookies and a paging marker into an HttpResult.
 * downloadImageFile decodes a remote image into a Bitmap, and uploadImageBitmap posts a JPEG as
 * multipart form data and returns the URL the server reports. The timeout set through setTimeout
 * is shared by every caller of the singleton and is the connect timeout for execute and
 * downloadImageFile. execute uses getParam to turn POST values holding JSON text into nested JSON.
 */
package com.norvatia.shop29cm.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norvatia.shop29cm.util.DebugLog;
import com.norvatia.shop29cm.util.Util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpConnection {
    private static final HttpConnection mHttpConnection = new HttpConnection();
    /**
     * Connect timeout in milliseconds, 30 seconds until setTimeout changes it for all callers.
     */
    private int mTimeout = 30000;

    private HttpConnection() {}

    public static HttpConnection getInstance() {
        return mHttpConnection;
    }

    public void setTimeout(int timeout) {
        mTimeout = timeout;
    }

    /**
     * Only GET and POST configure a connection; any other method leaves conn null, so the read
     * below throws NullPointerException, which is declared. I/O and JSON failures return a result
     * with isResult false and the exception message as contents.
     */
    public HttpResult execute(HttpRequest request) throws NullPointerException {

        DebugLog.data("url : " + request.getURL());

        URL url = null;
        HttpURLConnection conn= null;
        InputStreamReader tmp = null;
        BufferedReader br = null;
        HttpResult httpResult = null;
        try {
            switch(request.getMethod()) {
                case GET:
                    StringBuilder params = new StringBuilder(request.getURL());
                    if(request.getParams() != null) {
                        for(final NameValuePair pair : request.getParams()) {
                            params.append("&").append(pair.getName()).append("=").append(pair.getValue());
                        }
                    }

                    DebugLog.data(" params : " + params.toString());

                    url = new URL(params.toString());
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("User-Agent", "App29CM");
                    conn.setConnectTimeout(mTimeout);
                    conn.setRequestProperty("Cookie", request.getCookie());
                    break;
                case POST:
                    url = new URL(request.getURL());
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(mTimeout);
                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setRequestProperty("User-Agent", "App29CM");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn.setUseCaches(false);
                    conn.setRequestProperty("Cookie", request.getCookie());
                    conn.setRequestProperty("Cache-Control", "no-cache");

                    DebugLog.data( " Cookie : " + request.getCookie());

                    if(request.getParams() != null) {
                        JSONObject jo = new JSONObject();
                        for(final NameValuePair pair : request.getParams()) {
                            // The POST body is one JSON object rather than key=value pairs; a
                            // value holding JSON text such as {"n":1} is embedded as a nested
                            // object instead of a quoted string.
                            jo.put(pair.getName(), getParam(pair.getValue()));
                        }

                        // Getting the output stream opens the connection, so all request
                        // properties must be set before this point; when there are no params no
                        // body is written.
                        OutputStream os = conn.getOutputStream();
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                        writer.write(jo.toString());
                        writer.flush();
                        writer.close();
                        os.close();
                    }
                    break;
                default:
                    break;
            }

            String contents = null;
            // Log the error body, if the server sent one
            if(conn.getErrorStream() != null) {
                tmp = new InputStreamReader(conn.getErrorStream());

                br = new BufferedReader(tmp);
                StringBuilder sb = new StringBuilder();
                while(true) {
                    String str = br.readLine();
                    if(str == null) break;
                    sb.append(str);
                }

                DebugLog.data("Contents : " + sb.toString());
            }

            tmp = new InputStreamReader(conn.getInputStream());
            br = new BufferedReader(tmp);
            StringBuilder sb = new StringBuilder();
            while(true) {
                String str = br.readLine();
                if(str == null) break;
                sb.append(str);
            }
            contents = sb.toString();

            DebugLog.data("Contents : " + sb.toString());
            // Set-Cookie values are collected in header order, and the literal "next" is appended
            // once if any link header mentions next, so callers learn of a further page through
            // the cookie array.
            ArrayList<String> cookies = new ArrayList<String>();
            if(conn.getHeaderFields() != null) {
                if(conn.getHeaderFields().get("Set-Cookie") != null) {
                    for (int i = 0, leng = conn.getHeaderFields().get("Set-Cookie").size(); i < leng; i++) {
                        cookies.add(conn.getHeaderFields().get("Set-Cookie").get(i));
                    }
                }
                if(conn.getHeaderFields().get("link") != null) {
                    for (String str : conn.getHeaderFields().get("link")) {
                        if(str.contains("next")) {
                            cookies.add("next");
                            break;
                        }
                    }
                }
            }

            String[] retCookies = null;
            // An empty list yields a null cookie array rather than a zero-length one.
            if(!cookies.isEmpty()) {
                retCookies = cookies.toArray(new String[cookies.size()]);
            }

            httpResult = new HttpResult().setResult(true).setCookie(retCookies).setContents(contents);
        } catch(IOException e) {
            DebugLog.error("socket error " + e.getMessage());
            httpResult = new HttpResult().setResult(false).setContents(e.getLocalizedMessage());
        } catch(JSONException e) {
            httpResult = new HttpResult().setResult(false).setContents(e.getLocalizedMessage());
        } finally {
            // The reader is closed before the connection is released, and exceptions while closing
            // are ignored so they cannot replace the result.
            try {
                if(br != null) {
                    br.close();
                }
                if(tmp != null) {
                    tmp.close();
                }
                if(conn != null) {
                    conn.disconnect();
                }
            } catch(Exception e) {}
        }
        return httpResult;
    }


    /**
     * Returns a JSONObject if value parses as one, otherwise a JSONArray if it parses as that,
     * otherwise the original string; null is returned unchanged. For example "[1,2]" becomes a
     * JSONArray and "abc" stays a String.
     */
    public Object getParam(String value) {
        Object o = value;
        if(value != null) {
            try {
                o = new JSONObject(value);
            } catch (JSONException e) {
                try {
                    o = new JSONArray(value);
                } catch(JSONException ex){}
            }
        }
        return o;
    }

    public Bitmap downloadImageFile(Context context, String str, int length) {
        Bitmap bitmap = null;
        if (str != null) {
            // On screens at most 640 pixels wide the image is decoded at half width and half
            // height, so a 1000x800 image becomes 500x400, a quarter of the pixels.
            int inSampleSize = 1;
            if (Util.getScreenWidth(context) <= 640) {
                inSampleSize = 2;
            }

            InputStream inputStream = null;
            HttpURLConnection conn = null;
            // Every failure below, including running out of memory, leaves bitmap null, so callers
            // see only a null result; an OutOfMemoryError also requests garbage collection.
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = inSampleSize;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inDither = false;
                options.inPurgeable = true;
                conn = (HttpURLConnection) new URL(str).openConnection();

                conn.setConnectTimeout(mTimeout);
                conn.connect();

                inputStream = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            } catch (MalformedURLException e) {
            } catch (IOException e) {
            } catch (IllegalArgumentException e) {
            } catch (OutOfMemoryError e) {
                System.gc();
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                } catch (Exception e2) {
                }
            }
        }
        return bitmap;
    }

    /**
     * Returns the uploaded image's URL when the JSON response has result "ok", otherwise null,
     * including on any I/O or JSON failure.
     */
    public String uploadImageBitmap(Bitmap bitmap, String cookies) {

        final String lineEnd = "\r\n";
        final String twoHyphens = "--";

        try {

            // The fixed boundary must match the one named in the Content-Type header and in the
            // body delimiters below.
            String boundary = "*****";
            // The upload host comes from the shop.server system property, with the built-in
            // default used when it is unset.
            URL url = new URL(System.getProperty("shop.server", "https://upload.shop.example") + "/source/procuploadapp.asp");

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");

            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            conn.setRequestProperty("Cookie", cookies);
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            dos.writeBytes(twoHyphens + boundary + lineEnd);
            dos.writeBytes("Content-Disposition: form-data; name=\"upload\";filename=\"" + "temp.jpg" + "\"" + lineEnd);
            dos.writeBytes("Content-Type: image/jpeg\r\n");
            dos.writeBytes(lineEnd);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Quality 100 is the highest JPEG setting, so the image is uploaded with the least
            // compression loss.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            dos.write(bos.toByteArray());

            dos.writeBytes(lineEnd);
            // The closing delimiter adds two hyphens after the boundary, marking the single file
            // part as the last one.
            dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

            // Asking for the response code sends the request body; the output stream is flushed
            // and closed only after the response has been read.
            int responseCode = conn.getResponseCode();
            String responseMessage = conn.getResponseMessage();
            DebugLog.data("upload image message " + responseCode + " " + responseMessage);
            InputStreamReader input = new InputStreamReader(conn.getInputStream());
            BufferedReader br = new BufferedReader(input);
            StringBuilder sb = new StringBuilder();
            while(true) {
                String line = br.readLine();
                if(line == null) break;
                sb.append(line);
            }
            DebugLog.data("upload image message " + sb.toString());
            dos.flush();
            dos.close();
            String str = sb.toString();
            JSONObject json = new JSONObject(str);
            // A missing result or url key throws JSONException, which is logged and yields null.
            if("ok".equals(json.getString("result"))) {
                return json.getString("url");
            }

        } catch (MalformedURLException e) {
            DebugLog.error("uploadImageBitmap [MalformedURLException] " + e.getMessage());
        } catch (IOException e) {
            DebugLog.error("uploadImageBitmap [IOException] " + e.getMessage());
        } catch (JSONException e) {
            DebugLog.error("uploadImageBitmap [JSONException] " + e.getMessage());
        }

        return null;
    }

}
