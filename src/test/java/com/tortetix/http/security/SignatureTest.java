package com.tortetix.http.security;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * X-Auth-Token signatures against HMAC-SHA256 values computed outside the app (Python hmac).
 */
@RunWith(RobolectricTestRunner.class)
public class SignatureTest {

    @Test
    public void emptySecretSignsLikeAnEmptyHmacKey() {
        // config.json ships a blank secret: the signature must still be the empty-key HMAC.
        assertEquals("awsND3U0sd8vm0cfg0UqE8pbe-FsCQfGBsEiYyaUOis",
                Signature.getSign("/api/v4/configurations", "", "app_key=&config_names=wifi", ""));
        assertEquals(Signature.getSign("/p", "", "a=1", ""), Signature.getSign("/p", null, "a=1", null));
    }

    @Test
    public void postSignCoversTheBodyInUrlSafeBase64WithoutPadding() {
        assertEquals("HktIDlubEjxzNxOn60iup2rBGEkw_hPQgu6acYZKSDE",
                Signature.postSign("/p", "k3y", "a=1", "{\"x\":1}"));
    }
}
