package com.peltevan.domian.repository.convert.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import com.peltevan.domian.repository.passport.NetResponseBean;
import com.peltevan.presenter.model.passport.LoginBean;
import com.peltevan.storage.MTCache;
import com.peltevan.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Login replies come AES-encrypted for this device; anything else is refused with a generic message. */
@RunWith(RobolectricTestRunner.class)
public class LoginDataConvertTest {

    @Before
    public void setUp() {
        MTCache.getInstance().init(RuntimeEnvironment.getApplication());
    }

    private static String encryptForThisDevice(String json) throws Exception {
        byte[] key = Utils.MD5(Utils.getDeviceId(RuntimeEnvironment.getApplication())).getBytes("UTF-8");
        byte[] iv = new byte[16];
        String hex = "c8dda207228716be63b3baa728dc52ff";
        for (int i = 0; i < 16; i++) {
            iv[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return Base64.encodeToString(cipher.doFinal(json.getBytes("UTF-8")), Base64.DEFAULT);
    }

    @Test
    public void encryptedRepliesAreRead() throws Exception {
        NetResponseBean<LoginBean> ok = new LoginDataConvert().parseResponse(encryptForThisDevice(
                "{\"code\":0,\"msg\":\"\",\"data\":{\"lk\":\"lk-1\",\"bk\":\"bk-1\",\"uid\":42,\"nickname\":\"n\","
                        + "\"acc\":\"g-1\",\"bindmobile\":\"\",\"bindemail\":\"a@b.c\","
                        + "\"bind\":{\"google\":1,\"facebook\":0,\"twitter\":0}}}"));
        assertEquals(0, ok.code);
        assertEquals("lk-1", ok.data.mtUserInfo.getLk());
        assertEquals("42", MTCache.getInstance().mtUserInfo.getUid());
        assertEquals(1, MTCache.getInstance().mtUserInfo.getGoogle());
        assertEquals(1, MTCache.getInstance().mtUserInfo.getEmail());

        NetResponseBean<LoginBean> refused = new LoginDataConvert().parseResponse(
                encryptForThisDevice("{\"code\":-1,\"msg\":\"account locked\"}"));
        assertEquals(-1, refused.code);
        assertEquals("account locked", refused.errorInfo);
        assertNull(refused.data);
    }

    @Test
    public void aPlainReplyIsRefused() {
        NetResponseBean<LoginBean> plain = new LoginDataConvert().parseResponse(
                "{\"code\":0,\"data\":{\"lk\":\"lk-1\"}}");
        assertEquals(-1, plain.code);
        assertEquals("Unknown error, please try again later.", plain.errorInfo);
        assertNull(plain.data);
    }
}
