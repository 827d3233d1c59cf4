/*
 * Sends HTTP POST requests through HttpURLConnection and returns the response body as a string.
 * One shared instance offers URL-encoded form posts (openUrl, submitPostData) and multipart posts
 * (post, completeInfo, and upload, which also streams files). Each request builds its body, writes
 * it, then reads the status and body through readResponse or read. Those decode gzip and use the
 * charset taken from the response Content-Type. The progress listener is a field of that shared
 * instance, so once set it receives progress from every upload until it is replaced.
 */
package com.obdefen.net;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

/**
 * 网络请求数据类
 */
public class HttpUtils {
    /**
     * Name is the multipart field key of the file being sent, and progress is that file's
     * percentage from 0 to 100.
     */
    public interface OnProgressUpdatedListener {
        void onProgressUpdated(String name, int progress);

    }

    private static final String HTTP_POST = "POST";

    private static final String TAG = HttpUtils.class.getSimpleName();
    /**
     * Created eagerly, and the constructor is private, so getInstance always returns this same
     * object.
     */
    private static HttpUtils instance = new HttpUtils();
    private static final String DEFAULT_CHARSET = "UTF-8";
    private static final String ACCEPT_ENCODING = "gzip";
    /**
     * Holds at most one listener. Setting a new one replaces the old, and null turns reporting off
     * because upload checks for null before each call.
     */
    private OnProgressUpdatedListener mPUListener;

    private HttpUtils() {
    }

    public static HttpUtils getInstance() {
        return instance;
    }

    public void setOnProgressUpdatedListener(OnProgressUpdatedListener listener) {
        mPUListener = listener;
    }

    /**
     * Params must be non-null, since its keySet is iterated without a check. IOException is thrown
     * for a failed connection or, through readResponse, for an error status.
     */
    public String openUrl(String url, Bundle params) throws IOException {
        HttpURLConnection conn = getConnection(url);
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(30000);
        conn.setRequestMethod(HTTP_POST);
        conn.setRequestProperty("Accept-Encoding", ACCEPT_ENCODING);
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=" + DEFAULT_CHARSET);

        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);

        StringBuilder sb = new StringBuilder();
        // The first pair gets no leading "&" and every later pair does. For example, a="1" and
        // b="x y" become "a=1&b=x+y", since URLEncoder turns a space into "+". Keys are appended
        // unencoded, and their order follows the Bundle's keySet.
        boolean isNeedAnd = false;
        for (String key : params.keySet()) {
            if (isNeedAnd) {
                sb.append("&");
            } else {
                isNeedAnd = true;
            }
            String value = params.getString(key);
            // getString returns null both for a missing value and for a non-String one, so such
            // keys, like empty strings, are sent as "key=".
            if (TextUtils.isEmpty(value)) {
                value = "";
            }

            sb.append(key).append("=").append(URLEncoder.encode(value, DEFAULT_CHARSET));
        }
        Log.d(TAG + "[openUrl]", "^o^ -- URLEncode params - " + sb.toString());

        // The body must be written and flushed before the response headers are asked for, because
        // getContentType and getHeaderField complete the request.
        OutputStream os = new BufferedOutputStream(conn.getOutputStream());
        os.write(sb.toString().getBytes(DEFAULT_CHARSET));
        os.flush();

        String charset = getResponseCharset(conn);
        String encoding = conn.getHeaderField("Content-Encoding");
        boolean isGzip = false;
        // The check lowercases the header and matches a substring, so "GZIP" or "x-gzip" also
        // switch on decompression in read.
        if (encoding != null && encoding.toLowerCase(Locale.getDefault()).contains("gzip")) {
            isGzip = true;
        }
        String response = readResponse(conn, os, charset, isGzip, "[openUrl]");

        // This close runs only on success. On failure readResponse has already closed the stream
        // and disconnected before rethrowing.
        os.close();
        Log.d(TAG + "[openUrl]", "^o^ -- Response--" + response);
        return response;
    }

    /**
     * POST方式提交表单数据
     *
     * @param strUrlPath 设置url地址
     * @param params     设置参数
     */
    public String submitPostData(String strUrlPath, Map<String, String> params) {
        // Content-Length is taken from this same byte array, which is then written, so the header
        // and the body always agree.
        byte[] data = getRequestData(params, "utf-8").toString().getBytes();
        String s;
        HttpURLConnection httpURLConnection = null;
        try {
            //1.封装成URL对象
            URL url = new URL(strUrlPath);
            //2.新建打开连接对象，并开启连接，设置超时
            httpURLConnection = (HttpURLConnection) url.openConnection();
            // Only a connect timeout is set here, so reads use the connection's default.
            httpURLConnection.setConnectTimeout(3000);
            //设置允许输出
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            //设置请求方式
            httpURLConnection.setRequestMethod("POST");
            //3.设置URL请求参数
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpURLConnection.setRequestProperty("Content-Length", String.valueOf(data.length));
            //设置参数
            OutputStream outputStream = httpURLConnection.getOutputStream();
            outputStream.write(data);
            outputStream.close();
            //4.获取响应码
            int response = httpURLConnection.getResponseCode();//访问的响应码
            // Callers get the body on 200, "-1" for any other status or an incomplete body, and
            // "err: " plus the message on an IOException.
            if (response == HttpURLConnection.HTTP_OK) {
                InputStream inptStream = httpURLConnection.getInputStream();
                s = dealResponseResult(inptStream);//处理服务器的响应结果
                inptStream.close();
                if (s == null) {
                    s = "-1";
                }
            } else {
                s = "-1";
            }
        } catch (IOException e) {
            s = ("err: " + e.getMessage());
        } finally {
            // Runs on every path, including the IOException one, so the connection is released
            // before the result string is returned.
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return s;

    }

    //封装请求参数
    public static StringBuffer getRequestData(Map<String, String> params, String encode) {
        // Builds "k1=v1&k2=v2" by appending "&" after every pair and then deleting the last
        // character.
        StringBuffer stringBuffer = new StringBuffer();        //存储封装好的请求体信息
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                stringBuffer.append(entry.getKey())
                        .append("=")
                        .append(URLEncoder.encode(entry.getValue(), encode))
                        .append("&");
            }
            // With an empty map, deleteCharAt(-1) throws and the catch returns an empty buffer.
            // Any exception inside the loop, such as a null value reaching URLEncoder.encode, ends
            // the build early. The buffer then ends in that key and "=" with its trailing "&"
            // kept.
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);    //删除最后的一个"&"
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringBuffer;
    }

    //处理服务器的响应结果（将输入流转化成字符串）
    public static String dealResponseResult(InputStream inputStream) {
        // Read errors are logged and null is returned instead of a partial result.
        String resultData = null;      //存储处理结果
        // Reads 1024-byte chunks into memory until end of stream and leaves the stream open for
        // the caller. It then decodes the bytes with the platform default charset, whatever
        // charset the server declares.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int len = 0;
        try {
            while ((len = inputStream.read(data)) != -1) {
                byteArrayOutputStream.write(data, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        resultData = new String(byteArrayOutputStream.toByteArray());

        return resultData;
    }

    /**
     * Uses two passes over the same parts. The first computes the exact body length so the request
     * can stream in fixed-length mode without buffering whole files. The second writes the parts.
     * Any change to a part header must be made in both loops, or the declared length will no
     * longer match the bytes written.
     */
    public String upload(String url, Bundle params, Bundle multiParams) throws IOException {
        String boundary = "*****";
        String prefix = "--";
        String end = "\r\n";
        HttpURLConnection conn = getConnection(url);
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(30000);
        conn.setRequestMethod(HTTP_POST);
        conn.setRequestProperty("Accept-Encoding", ACCEPT_ENCODING);
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("Charset", DEFAULT_CHARSET);
        conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);

        String contentType = conn.getRequestProperty("Content-Type");
        Log.d(TAG + "[upload]", "^o^ -- The set Content-Type--" + contentType);

        // totalLength is the length promised to the server. sendLengths tallies what is actually
        // written and is only logged.
        int totalLength = 0;
        int sendLengths = 0;
        StringBuffer paramSb = new StringBuffer();
        if (params != null) {
            for (String key : params.keySet()) {
                paramSb.append(prefix).append(boundary).append(end);
                paramSb.append("Content-Disposition: form-data; name=\"").append(key).append("\"").append(end);
                paramSb.append(end);
                paramSb.append(params.getString(key)).append(end);
            }
        }
        // Field parts are measured here with the platform default charset and written the same
        // way, so the count matches what is sent.
        totalLength += paramSb.toString().getBytes().length;

        if (multiParams != null) {
            for (String key : multiParams.keySet()) {
                // A non-File value makes this cast throw ClassCastException. A null or missing
                // entry is skipped in both passes, which keeps the counts in step.
                File file = (File) multiParams.getSerializable(key);
                if (file != null) {
                    StringBuffer mSb = new StringBuffer();
                    mSb.append(prefix).append(boundary).append(end);
                    mSb.append("Content-Disposition: form-data; name=\"").append(key).append("\"; filename=\"")
                            .append(file.getName()).append("\"").append(end);
                    mSb.append("Content-Type: application/octet-stream; charset=" + DEFAULT_CHARSET + end);
                    mSb.append(end);

                    totalLength += mSb.toString().getBytes().length;
                    // The file must keep this size until it is streamed, or the written total no
                    // longer equals the declared fixed length.
                    totalLength += file.length();
                    totalLength += end.getBytes().length;
                }
            }
        }
        // Closing delimiter "--" + "*****" + "--" + CRLF, which is 2 + 5 + 2 + 2 = 11 bytes.
        totalLength += (prefix + boundary + prefix + end).getBytes().length;

        // Must be called before getOutputStream. It lets the body stream straight to the socket
        // instead of being held in memory in full.
        conn.setFixedLengthStreamingMode(totalLength);
        DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
        dos.write(paramSb.toString().getBytes());
        sendLengths += paramSb.toString().getBytes().length;

        if (multiParams != null) {
            for (String key : multiParams.keySet()) {
                File file = (File) multiParams.getSerializable(key);
                if (file != null) {
                    StringBuffer mSb = new StringBuffer();
                    mSb.append(prefix).append(boundary).append(end);
                    mSb.append("Content-Disposition: form-data; name=\"").append(key).append("\"; filename=\"")
                            .append(file.getName()).append("\"").append(end);
                    mSb.append("Content-Type: application/octet-stream; charset=" + DEFAULT_CHARSET + end);
                    mSb.append(end);
                    dos.write(mSb.toString().getBytes());
                    sendLengths += mSb.toString().getBytes().length;

                    long fileLength = file.length();
                    int sendFileLength = 0;
                    FileInputStream fis = new FileInputStream(file);
                    try {
                        byte[] buffer = new byte[1024];
                        int length = -1;
                        while ((length = fis.read(buffer, 0, buffer.length)) != -1) {
                            dos.write(buffer, 0, length);
                            sendLengths += length;
                            sendFileLength += length;
                            if (mPUListener != null) {
                                // Progress is per file, not overall. For example, 512 of 2048
                                // bytes gives 512f / 2048 * 100 = 25, where the float division
                                // keeps the result from truncating to 0. An empty file never
                                // enters the loop, so it never divides by zero.
                                int progress = (int) (Float.valueOf(sendFileLength) / fileLength * 100);
                                mPUListener.onProgressUpdated(key, progress);
                            }
                        }
                    } finally {
                        // Closing in finally releases the file even when a write to the connection
                        // fails.
                        fis.close();
                    }
                    dos.write(end.getBytes());
                    sendLengths += end.getBytes().length;

                    // paramSb was already written at the top of the body. From here it only builds
                    // a log copy that shows "File size-N" in place of each file's content.
                    paramSb.append(prefix).append(boundary).append(end);
                    paramSb.append("Content-Disposition: form-data; name=\"").append(key).append("\"; filename=\"")
                            .append(file.getName()).append("\"").append(end);
                    paramSb.append("Content-Type: application/octet-stream; charset=" + DEFAULT_CHARSET + end);
                    paramSb.append(end);
                    paramSb.append("File size-" + file.length());
                    paramSb.append(end);
                }
            }
        }
        // Written as UTF-8 but counted with the default charset. The delimiter is plain ASCII, so
        // both byte counts are the same.
        dos.write((prefix + boundary + prefix + end).getBytes(DEFAULT_CHARSET));
        sendLengths += (prefix + boundary + prefix + end).getBytes().length;
        dos.flush();
        // When every file was read at its measured size, this total equals totalLength.
        Log.d(TAG + "[openUrl]", "^o^ -- Total send size--" + sendLengths);
        paramSb.append(prefix + boundary + prefix + end);
        Log.d(TAG + "[openUrl]", "^o^ -- Multipart params--\n" + paramSb.toString());

        String charset = getResponseCharset(conn);
        String encoding = conn.getHeaderField("Content-Encoding");
        boolean isGzip = false;
        if (encoding != null && encoding.toLowerCase(Locale.getDefault()).contains("gzip")) {
            isGzip = true;
        }
        String response = readResponse(conn, dos, charset, isGzip, "[upload]");

        dos.close();
        Log.d(TAG + "[upload]", "^o^ -- Response--" + response);
        return response;
    }

    /**
     * post请求
     */
    public String post(String url, Bundle params) throws IOException {
        // Sends only text fields as multipart/form-data in a single buffered write, without
        // fixed-length mode. A null params gives a body of just the closing delimiter.
        String boundary = "*****";
        String prefix = "--";
        String end = "\r\n";
        HttpURLConnection conn = getConnection(url);
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(30000);
        conn.setRequestMethod(HTTP_POST);
        conn.setRequestProperty("Accept-Encoding", ACCEPT_ENCODING);
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("Charset", DEFAULT_CHARSET);
        conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);

        String contentType = conn.getRequestProperty("Content-Type");
        Log.d(TAG + "[upload]", "^o^ -- The set Content-Type--" + contentType);

        StringBuffer paramSb = new StringBuffer();
        if (params != null) {
            for (String key : params.keySet()) {
                paramSb.append(prefix).append(boundary).append(end);
                paramSb.append("Content-Disposition: form-data; name=\"").append(key).append("\"").append(end);
                paramSb.append(end);
                paramSb.append(params.getString(key)).append(end);
            }
        }
        // The closing delimiter goes into the same buffer, so the whole body is encoded as UTF-8
        // and written at once.
        paramSb.append(prefix + boundary + prefix + end);
        Log.d(TAG + "[openUrl]", "^o^ -- Multipart params--\n" + paramSb.toString());

        DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
        dos.write(paramSb.toString().getBytes(DEFAULT_CHARSET));
        dos.flush();

        String charset = getResponseCharset(conn);
        String encoding = conn.getHeaderField("Content-Encoding");
        boolean isGzip = false;
        if (encoding != null && encoding.toLowerCase(Locale.getDefault()).contains("gzip")) {
            isGzip = true;
        }
        // Unlike openUrl and upload, this reads without readResponse. For an error status
        // getInputStream throws IOException, which goes straight to the caller.
        int status = conn.getResponseCode();
        Log.d(TAG + "[upload]", "^o^ -- Response http code--" + status);
        String response = read(conn.getInputStream(), charset, isGzip);

        dos.close();
        Log.d(TAG + "[upload]", "^o^ -- Response--" + response);
        return response;
    }

    /**
     * 完善资料
     */
    public String completeInfo(String url, Bundle params) throws IOException {
        // Builds and sends the same request as post: the same headers, body layout and response
        // handling. A change made to one of them is not reflected in the other.
        String boundary = "*****";
        String prefix = "--";
        String end = "\r\n";
        HttpURLConnection conn = getConnection(url);
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(30000);
        conn.setRequestMethod(HTTP_POST);
        conn.setRequestProperty("Accept-Encoding", ACCEPT_ENCODING);
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("Charset", DEFAULT_CHARSET);
        conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
        //指定为输入和输出流
        conn.setDoInput(true);
        conn.setDoOutput(true);
        //禁用缓存
        conn.setUseCaches(false);

        String contentType = conn.getRequestProperty("Content-Type");
        Log.d(TAG + "[upload]", "^o^ -- The set Content-Type--" + contentType);

        StringBuffer paramSb = new StringBuffer();
        if (params != null) {
            for (String key : params.keySet()) {
                paramSb.append(prefix).append(boundary).append(end);
                paramSb.append("Content-Disposition: form-data; name=\"").append(key)
                        .append("\"").append(end);
                paramSb.append(end);
                paramSb.append(params.getString(key)).append(end);
            }
        }
        paramSb.append(prefix + boundary + prefix + end);
        Log.d(TAG + "[openUrl]", "^o^ -- Multipart params--\n" + paramSb.toString());

        DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
        dos.write(paramSb.toString().getBytes(DEFAULT_CHARSET));
        dos.flush();

        String charset = getResponseCharset(conn);
        String encoding = conn.getHeaderField("Content-Encoding");
        boolean isGzip = false;
        if (encoding != null && encoding.toLowerCase(Locale.getDefault()).contains("gzip")) {
            isGzip = true;
        }
        int status = conn.getResponseCode();
        Log.d(TAG + "[upload]", "^o^ -- Response http code--" + status);
        String response = read(conn.getInputStream(), charset, isGzip);

        dos.close();
        Log.d(TAG + "[upload]", "^o^ -- Response--" + response);
        return response;
    }


    /**
     * Logs the status and reads the body. For an error status getInputStream throws IOException;
     * then the request stream is closed and the connection released before it is rethrown.
     */
    private String readResponse(HttpURLConnection conn, OutputStream out, String charset, boolean isGzip, String tag) throws IOException {
        try {
            int status = conn.getResponseCode();
            Log.d(TAG + tag, "^o^ -- Response http code--" + status);
            return read(conn.getInputStream(), charset, isGzip);
        } catch (IOException e) {
            // The nested finally disconnects even if closing the stream throws. In that case the
            // close exception propagates, and e is not rethrown.
            try {
                out.close();
            } finally {
                conn.disconnect();
            }
            throw e;
        }
    }

    /**
     * Returns an opened but unconnected connection, so the caller can still set the method,
     * headers and timeouts. A malformed URL throws MalformedURLException, which is an IOException.
     */
    private HttpURLConnection getConnection(String urls) throws IOException {
        Log.d(TAG + "[getConnection]", "^o^ -- Request URL - " + urls);
        URL url = new URL(urls);
        HttpURLConnection connection = null;
        if ("https".equals(url.getProtocol())) {
            // 使用系统默认的证书校验和主机名校验
            connection = (HttpsURLConnection) url.openConnection();
        } else {
            // Both branches return the connection as HttpURLConnection. The https cast only checks
            // its type.
            connection = (HttpURLConnection) url.openConnection();
        }
        return connection;
    }

    private String getResponseCharset(HttpURLConnection conn) {
        // Asking for the content type completes the request if it was not already complete.
        String contentType = conn.getContentType();
        String charset = DEFAULT_CHARSET;
        if (!TextUtils.isEmpty(contentType)) {
            // For example, "text/plain; charset=ISO-8859-1" splits into "text/plain" and
            // "charset=ISO-8859-1", and the pair gives "ISO-8859-1". The match is case-sensitive,
            // a later charset field overrides an earlier one, and a missing or empty value keeps
            // UTF-8.
            String[] fields = contentType.split(";");

            for (String field : fields) {
                field = field.trim();
                if (field.startsWith("charset")) {
                    String[] pair = field.split("=", 2);
                    if (pair.length == 2) {
                        if (!TextUtils.isEmpty(pair[1])) {
                            charset = pair[1].trim();
                        }

                    }
                }
            }
        }
        return charset;
    }

    private String read(InputStream is, String charset, boolean isGzip) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (isGzip) {
            is = new GZIPInputStream(is);
        }
        // An unsupported charset name makes InputStreamReader throw UnsupportedEncodingException,
        // which is an IOException.
        BufferedReader r = new BufferedReader(new InputStreamReader(is, charset), 1000);
        // readLine drops line terminators, so the lines are joined with no separator. For example,
        // "a\nb" is returned as "ab".
        for (String line = r.readLine(); line != null; line = r.readLine()) {
            sb.append(line);
        }
        // Closes the stream passed to the reader, which is the gzip wrapper when there is one.
        // Closing that wrapper also closes the connection stream beneath it.
        is.close();
        return sb.toString();
    }
}
