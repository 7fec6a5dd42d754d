package com.peltevan.domian.repository.convert.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.peltevan.domian.repository.passport.NetResponseBean;
import com.peltevan.presenter.model.passport.LoginBean;
import com.peltevan.storage.MTCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Login replies come AES-encrypted for this device (PassportTest reads them from the stand-in);
 * anything else is refused, with the reply's message where it has one, else a generic one.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginDataConvertTest {

    @Before
    public void setUp() {
        MTCache.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aPlainReplyIsRefused() {
        NetResponseBean<LoginBean> plain = new LoginDataConvert().parseResponse(
                "{\"code\":0,\"data\":{\"lk\":\"lk-1\"}}");
        assertEquals(-1, plain.code);
        assertEquals("Unknown error, please try again later.", plain.errorInfo);
        assertNull(plain.data);
    }

    @Test
    public void aPlainErrorReplyGivesTheServersMessage() {
        NetResponseBean<LoginBean> plain = new LoginDataConvert().parseResponse(
                "{\"code\":-1,\"msg\":\"the server is busy\"}");
        assertEquals(-1, plain.code);
        assertEquals("the server is busy", plain.errorInfo);
    }
}
