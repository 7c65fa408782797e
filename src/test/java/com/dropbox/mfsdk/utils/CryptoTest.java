/*
 * Checks Crypto's signatures against verify, a separate implementation of the game-side check. A
 * map signed with MakeSignature2 and a UserProfile signed with MakeSignature must both pass after
 * a trip through fastjson, and changing a value after signing must make the check fail.
 */
package com.dropbox.mfsdk.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;

import org.junit.Test;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import app.model.UserProfile;
import app.net.SdkConfig;

public class CryptoTest {

    /** The game's check: drop "signature", values in sorted key order, then the key, MD5 lower case. */
    private static boolean verify(String msg) throws Exception {
        // fastjson parses the JSON object into a map, so numbers come back as numbers and are
        // appended in their plain text form.
        Map<String, Object> map = (Map<String, Object>) JSON.parse(msg);
        Object signature = map.remove("signature");
        Object[] keys = map.keySet().toArray();
        // Keys are sorted in natural String order, so "a_id", "b_token", "dv_type" are
        // concatenated in that order.
        Arrays.sort(keys);
        StringBuilder raw = new StringBuilder();
        for (Object key : keys) {
            raw.append(map.get(key));
        }
        raw.append(SdkConfig.appKey);
        byte[] md5 = MessageDigest.getInstance("MD5").digest(raw.toString().getBytes(StandardCharsets.UTF_8));
        // BigInteger with signum 1 reads the digest as unsigned, and %032x pads it to 32 hex
        // digits so that leading zeros are kept.
        return String.format("%032x", new BigInteger(1, md5)).equals(signature);
    }

    @Test
    public void signedMapsAndBeansPassTheGamesCheck() throws Exception {
        SdkConfig.appKey = "salt-1";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("b_token", "tk");
        params.put("a_id", "app");
        // The integer 0 contributes "0" to the signed string.
        params.put("dv_type", 0);
        params.put("signature", "stale");
        // The map still holds "stale" when it is signed, and verify drops the signature entry, so
        // the test passes only if MakeSignature2 leaves that entry out.
        params.put("signature", Crypto.MakeSignature2(params));
        assertTrue(verify(JSON.toJSONString(params)));

        UserProfile user = JSON.parseObject("{\"uuid\":\"u1\",\"token\":\"t\",\"status\":1}", UserProfile.class);
        user.setSignature(Crypto.MakeSignature(user));
        assertTrue(verify(JSON.toJSONString(user)));

        // Changing dv_type after signing must make the recomputed digest differ from the stored
        // one.
        params.put("dv_type", 1);
        assertFalse(verify(JSON.toJSONString(params)));
    }
}
