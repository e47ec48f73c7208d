/*
 * Checks NetUtil's request building and transport: how parameters become a plain or encrypted
 * body, that compress and unzip round-trip the encoded text, that an encrypted reply that is not
 * gzip fails, and how relative paths and full addresses are resolved against UConstants.BASE_URL2.
 * Requests run through the harness, and game.settle lets their callbacks run before the asserts.
 */
package com.valnonor.sdk.util;

import com.cocos.game.GameCase;
import com.valnonor.sdk.domain.BaseResult;
import com.valnonor.sdk.domain.Result;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class NetUtilTest extends GameCase {

    @Test
    public void plainBodyJoinsPairsAndEncryptedBodyIsBase64OfTheJson() throws IOException {
        // A LinkedHashMap keeps insertion order, so the joined string can be compared exactly.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("z", "张三");
        params.put("c", 2);
        params.put("p", "a&b=c+d%");
        // Each value is URL-encoded as UTF-8 bytes, so "&", "=", "+" and "%" are escaped, and
        // every pair ends with "&", including the last.
        assertEquals("z=%E5%BC%A0%E4%B8%89&c=2&p=a%26b%3Dc%2Bd%25&", NetUtil.getParam(params, false));
        String encoded = NetUtil.getParam(params, true);
        // The encrypted form is the Base64 of the JSON object, with values unescaped and the
        // number 2 kept as a number.
        assertEquals("{\"z\":\"张三\",\"c\":2,\"p\":\"a&b=c+d%\"}", new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8));
        // A null map yields an empty body.
        assertEquals("", NetUtil.getParam(null, true));
    }

    @Test
    public void gzipRoundTripRestoresTheDecodedText() throws IOException {
        String json = "{\"b\":\"验证码已发送\"}";
        byte[] body = Encrypt.encode(json).getBytes(StandardCharsets.US_ASCII);
        byte[] zipped = NetUtil.compress(body);
        // compress writes standard gzip, so a plain GZIPInputStream returns the exact input bytes.
        assertArrayEquals(body, new GZIPInputStream(new ByteArrayInputStream(zipped)).readAllBytes());
        // unzip both inflates and decodes, giving back the JSON that went into Encrypt.encode.
        assertEquals(json, NetUtil.unzip(new ByteArrayInputStream(zipped)));
    }

    @Test
    public void encryptedReplyThatIsNotGzipFails() throws IOException {
        String[] got = new String[1];
        // The server answers plain "{}" bytes, which are not gzip, so requestEncrypt must call
        // onFail.
        NetUtil.getInstance().requestEncrypt(replying("{}".getBytes()) + "pay/getcoupons", new LinkedHashMap<>(), new ValnonorCallback<String>() {
            public void onSuccess(String r) { got[0] = r; }
            public void onFail(Exception e) { got[0] = "failed"; }
        });
        game.settle();
        assertEquals("failed", got[0]);
    }

    @Test
    public void pathsGetTheBaseUrlAndHttpAddressesAreKept() {
        String[] got = new String[3];
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("sj", "1");
        // A bare path such as "Sdkhome/yzm" gets BASE_URL2 put in front.
        UConstants.BASE_URL2 = game.server().baseUrl();
        NetUtil.getInstance().request("Sdkhome/yzm", params, new ValnonorCallback<BaseResult>() {
            public void onSuccess(BaseResult r) { got[0] = r.getB(); }
            public void onFail(Exception e) { got[0] = e.toString(); }
        });
        game.settle();
        // Port 9 is unreachable, so the next two calls succeed only if a full http address is used
        // as given.
        UConstants.BASE_URL2 = "http://127.0.0.1:9/";
        NetUtil.getInstance().request(game.server().baseUrl() + "Sdkhome/yzm", params, new ValnonorCallback<BaseResult>() {
            public void onSuccess(BaseResult r) { got[1] = r.getB(); }
            public void onFail(Exception e) { got[1] = e.toString(); }
        });
        NetUtil.getInstance().requestEncrypt(game.server().baseUrl() + "login/oneRegister", params, new ValnonorCallback<Result>() {
            public void onSuccess(Result r) { got[2] = r.getD(); }
            public void onFail(Exception e) { got[2] = e.toString(); }
        });
        game.settle();
        // Both yzm calls get the same message back for the phone value "1", and the encrypted
        // register call succeeds.
        assertArrayEquals(new String[]{"请输入正确的手机号", "请输入正确的手机号", "获取成功"}, got);
    }
}
