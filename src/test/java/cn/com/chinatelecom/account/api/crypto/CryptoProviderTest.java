/*
 * Checks that decrypt returns an empty string, rather than throwing, both for input that is not
 * hex and for well-formed hex that does not decrypt.
 */
package cn.com.chinatelecom.account.api.crypto;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CryptoProviderTest {

    @Test
    public void decryptFailureGivesEmptyText() {
        CryptoService crypto = new CryptoProvider();
        assertEquals("", crypto.decrypt("not hex", "password"));
        assertEquals("", crypto.decrypt("00112233", "password"));
    }
}
