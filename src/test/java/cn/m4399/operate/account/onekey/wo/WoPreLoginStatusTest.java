/*
 * Checks that a parsed pre-login status stays valid only for its expires value, read in seconds.
 * With expires 1 it is valid after 300 ms and invalid after 1200 ms. A non-zero resultCode is
 * invalid even with 180 seconds left.
 */
package cn.m4399.operate.account.onekey.wo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WoPreLoginStatusTest {

    @Test
    public void aPreLoginHoldsForItsExpiryInSecondsAndAFailureNever() throws Exception {
        WoPreLoginStatus status = WoPreLoginStatus.parse(
                "{\"resultCode\":0,\"resultData\":{\"accessCode\":\"a\",\"mobile\":\"186****2222\",\"expires\":1}}");
        Thread.sleep(300);
        assertTrue(status.isValid());
        Thread.sleep(900);
        assertFalse(status.isValid());
        assertFalse(WoPreLoginStatus.parse("{\"resultCode\":2,\"resultData\":{\"expires\":180}}").isValid());
    }
}
