package com.peltevan.mtsdk.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Order recovery reads the saved pay info back from its JSON text. */
@RunWith(RobolectricTestRunner.class)
public class MtPayInfoTest {

    @Test
    public void payInfoSurvivesItsJsonText() {
        MtPayInfo saved = MtPayInfo.Builder().setServerName("s1").setProductId("gem_60")
                .setProductName("60 gems").setPrice(600).setCurrency("CNY").setTradeNo("T-42");

        MtPayInfo read = MtPayInfo.string2Object(saved.toString());

        assertEquals("s1", read.getServerName());
        assertEquals("gem_60", read.getProductId());
        assertEquals("60 gems", read.getProductName());
        assertEquals(600, read.getPrice());
        assertEquals("CNY", read.getCurrency());
        assertEquals("T-42", read.getTradeNo());
        assertNull(read.getExtra());
    }
}
