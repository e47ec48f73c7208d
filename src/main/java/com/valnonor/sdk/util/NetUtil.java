package com.valnonor.sdk.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class NetUtil {
    public static NetUtil instance;
    /**
     * Shared by every instance and tied to the main Looper, so every callback runs on the UI
     * thread.
     */
    private static Handler handler;

    /**
     * 数据的压缩
     *
     * @param zippedFile 压缩的文件流
     * @param out        压缩后的数据
     * @throws IOException IOException
     */
    public static void compress(InputStream zippedFile, OutputStream out)
            throws IOException {
        GZIPOutputStream gout = new GZIPOutputStream(out);
        byte[] buf = new byte[1024];
        int num;
        // Copies in 1024-byte chunks until read returns -1; the input stream is left open here.
        while ((num = zippedFile.read(buf, 0, buf.length)) != -1) {
            gout.write(buf, 0, num);
        }
        // finish writes the remaining deflated data and the gzip trailer, and closing gout also
        // closes out.
        gout.finish();
        gout.close();
    }

    /**
     * 数据的压缩
     *
     * @param str 压缩的数据
     * @return 压缩后的数据
     */
    public static byte[] compress(byte[] str) {

        try {
            ByteArrayInputStream zipStream = new ByteArrayInputStream(str);
            ByteArrayOutputStream compressStream = new ByteArrayOutputStream();
            // The whole gzip stream is built in memory; any exception is logged and the method
            // returns null.
            compress(zipStream, compressStream);
            byte[] result = compressStream.toByteArray();
            compressStream.flush();
            compressStream.close();
            zipStream.close();
            return result;
        } catch (Exception e) {
            Logger.msg("数据压缩异常!");
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 将文本中的 \\uXXXX 转义序列还原为字符
     */
    private String decode(String name) {

        if (name == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        int i, len = name.length();
        char c;
        for (i = 0; i < len; i++) {
            c = name.charAt(i);
            if ((c == '\\') && (i < len - 5)
                    && ((c = name.charAt(i + 1)) == 'u' || c == 'U')) {
                try {
                    sb.append((char) Integer.parseInt(
                            name.substring(i + 2, i + 6), 16));
                    // c was overwritten by the condition, so the else branch appends
                    // name.charAt(i) rather than c to keep the backslash.
                    i += 5;
                } catch (NumberFormatException e) {
                    sb.append(name.charAt(i));
                }
            } else
                sb.append(name.charAt(i));
        }
        return sb.toString();
    }

    private void fail(final Exception e, final ValnonorCallback callback) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                callback.onFail(e);
            }
        };
        // Runs onFail on the main thread, so handler must already exist from getInstance.
        handler.post(runnable);
    }

    /**
     * 解压加密数据
     *
     * @param in 加密数据的数据流
     * @return 加密数据
     */
    public static String getEncryptResult(InputStream in) {
        if (in == null) {
            return null;
        }
        // An IOException leaves this empty string as the result, while null input returns null.
        String ret = "";
        try {
            GZIPInputStream gzip = new GZIPInputStream(new BufferedInputStream(
                    in));
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int num;
            while ((num = gzip.read(buf)) > 0) {
                baos.write(buf, 0, num);
            }
            gzip.close();
            baos.close();
            // baos.toString uses the platform default charset before the text goes to
            // Encrypt.decode.
            ret = Encrypt.decode(baos.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static synchronized NetUtil getInstance() {
        if (instance == null) {
            synchronized (NetUtil.class) {
                // The handler is created together with the instance, so both become available on
                // the first call. The method holds the class lock too, so a second caller waits
                // and then sees both.
                instance = new NetUtil();
                handler = new Handler(Looper.getMainLooper());
            }
        }
        return instance;
    }

    /**
     * Encrypted mode serialises the map as a JSON object and passes it through Encrypt.encode;
     * plain mode joins entries in keySet order with each value URL-encoded as UTF-8, e.g.
     * {a=1, b=x&y} becomes "a=1&b=x%26y&" with a trailing '&'; null params give "".
     */
    public static String getParam(Map<String, Object> params, boolean encrypt) throws UnsupportedEncodingException {
        String param = "";
        if (params != null) {
            if (encrypt) {
                JSONObject data = new JSONObject(params);
                param = Encrypt.encode(data.toString());
            } else {
                for (String str : params.keySet()) {
                    param += str + "=" + URLEncoder.encode(String.valueOf(params.get(str)), "UTF-8") + "&";
                }
            }
        }
        return param;
    }

    private void post(final String address, final Map<String, Object> params, final boolean encrypt,
                      final ValnonorCallback callback) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                String result = null;
                int code = 0;
                long post_spend = 0;
                try {
                    URL url = new URL(address);
                    HttpURLConnection connection;
                    if (address.startsWith("https"))
                        connection = (HttpsURLConnection) url.openConnection();
                    else
                        connection = (HttpURLConnection) url
                                .openConnection();
                    // Only a read timeout is set, 5000 ms.
                    connection.setReadTimeout(5000);
                    connection.setRequestMethod("POST");
                    connection
                            .setRequestProperty("Content-Type",
                                    "application/x-www-form-urlencoded");
                    // The body is built after connect; getOutputStream then sends it as the
                    // request body.
                    connection.connect();
                    String param = getParam(params, encrypt);
                    OutputStream out = connection.getOutputStream();
                    // Encrypted bodies are the gzip of the encoded text's bytes, and plain bodies
                    // are sent as they are, both in the default charset.
                    if (encrypt)
                        out.write(compress(param.getBytes()));
                    else
                        out.write(param.getBytes());
                    out.flush();
                    // post_spend first holds the time after flushing and is later replaced by the
                    // milliseconds elapsed until the response code arrived.
                    post_spend = System.currentTimeMillis();
                    out.close();
                    code = connection.getResponseCode();
                    String content = "";
                    // Only status 200 reads a body; any other code leaves result null, which leads
                    // to fail below.
                    if (code == 200) {
                        post_spend = System.currentTimeMillis()
                                - post_spend;
                        if (!encrypt) {
                            BufferedReader reader = new BufferedReader(
                                    new InputStreamReader(
                                            connection.getInputStream()));
                            String line;
                            // readLine drops line endings, so each line gets "\n" again and the
                            // content always ends with one.
                            while ((line = reader.readLine()) != null) {
                                content += line;
                                content += "\n";
                            }
                            reader.close();
                        } else {
                            content = unzip(connection.getInputStream());
                        }
                        // Both the plain and the unzipped replies go through decode.
                        result = decode(content);
                    } else {
                        post_spend = System.currentTimeMillis()
                                - post_spend;
                    }
                    connection.disconnect();

                    if (encrypt) {
                        Logger.msg("Valnonor connect result encrypt"
                                + "\n" + address + "\nparams = "
                                + params.toString() + "\ncode = "
                                + code + "\nresult = " + result
                                + "\n耗时 = " + post_spend + "ms");
                    } else {
                        Logger.msg("Valnonor connect result" + "\n"
                                + address + "?" + param
                                + "\ncode = " + code
                                + "\nresult = " + result + "\n耗时 = "
                                + post_spend + "ms");
                    }
                    // An empty result fails, a String target gets the raw text, and any other
                    // mType is parsed by Gson, whose exceptions are also routed to fail.
                    if (TextUtils.isEmpty(result)) {
                        fail(new Exception("返回为空1"),
                                callback);
                    } else if (callback.mType == String.class) {
                        success(result,
                                callback);
                    } else {
                        try {
                            Gson gson = new Gson();
                            Object data = gson.fromJson(result,
                                    callback.mType);
                            success(data, callback);
                        } catch (Exception e) {
                            fail(e, callback);
                        }
                    }
                } catch (MalformedURLException e) {
                    // Errors from the URL, connection or stream are reported through fail on the
                    // main thread.
                    fail(e, callback);
                } catch (IOException e) {
                    fail(e, callback);
                }
            }
        };
        // The whole exchange runs on a ThreadPoolManager task, so post returns at once.
        ThreadPoolManager.getInstance().addTask(task);
    }

    private void success(final Object result, final ValnonorCallback callback) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // A null value, for example when Gson yields null for the reply, is reported as a
                // failure rather than passed to onSuccess.
                if (result == null) {
                    callback.onFail(new Exception("返回为空2"));
                } else {
                    callback.onSuccess(result);
                }
            }
        };
        handler.post(runnable);
    }

    /**
     * 解压并解密数据
     *
     * @param in 文件数据流
     * @return 返回解密文件内容
     */
    public static String unzip(InputStream in) {

        String desc = "";

        try {
            // Null input is logged and returns null.
            if (in == null) {
                Logger.msg("没有输入流========");
                return null;
            }
            GZIPInputStream gip = new GZIPInputStream(
                    new BufferedInputStream(in));

            Logger.msg("文件解压成功");

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int num;
            while ((num = gip.read(buf)) > 0) {
                baos.write(buf, 0, num);
            }
            gip.close();

            baos.close();
            // Bytes are decoded with the platform default charset and then passed through
            // Encrypt.decode.
            desc = new String(baos.toByteArray());

            desc = Encrypt.decode(desc);

        } catch (IOException e) {
            Logger.msg("解压文件异常:" + e.getMessage());
            e.printStackTrace();
            // An IOException returns null, so post reports the request as failed.
            return null;
        }
        return desc;
    }

    /**
     * 发送数据
     *
     * @param ct       接口的地址
     * @param params    上传的数据
     * @param callback 返回信息
     */
    public void request(String ct, final Map<String, Object> params, final ValnonorCallback callback) {
        // The "http" prefix also covers "https"; any other value such as "user/login" becomes
        // UConstants.BASE_URL2 + "user/login" with no separator added.
        final String address = ct.startsWith("http") ? ct : UConstants.BASE_URL2 + ct;
        post(address, params, false, callback);
    }

    /**
     * 发送数据加密
     *
     * @param address  接口的地址
     * @param params   上传的数据
     * @param callback 返回信息
     */
    public void requestEncrypt(String address, final Map<String, Object> params, final ValnonorCallback callback) {
        // The same address completion as request, but the body is encoded and gzipped and the
        // reply is unzipped.
        address = address.startsWith("http") ? address : UConstants.BASE_URL2 + address;
        post(address, params, true, callback);
    }
}
