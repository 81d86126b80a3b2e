/*
 * Checks that encryptParams hides the JSON in the envelope's data entry, and that decryptData,
 * given that data and the protocol_id, returns the same JSON apart from surrounding whitespace.
 */
package com.fensatia.center.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RequestEncryptorTest {

    @Test
    public void envelopeOpensToTheSameJson() {
        String json = "{\"ct\":\"user\",\"ac\":\"login\",\"account\":\"玩家01\",\"password\":\"secret123\"}";

        Map<String, String> envelope = RequestEncryptor.encryptParams(json);

        assertNotEquals(json, envelope.get("data"));
        assertEquals(json, RequestEncryptor.decryptData(envelope.get("data"), envelope.get("protocol_id")).trim());
    }
}
