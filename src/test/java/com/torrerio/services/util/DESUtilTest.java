/*
 * Checks that DES string encryption gives space-separated signed byte values that decrypt back to
 * the text, for ASCII, multi-byte Unicode and empty strings, and that input that is not a cipher
 * gives null.
 */
package com.torrerio.services.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class DESUtilTest {
    @Test
    public void encryptThenDecryptGivesTextBack() {
        for (String text : new String[] {"hello", "地图 ü € 🌍", ""}) {
            String cipher = DESUtil.encryptString(text);
            assertNotEquals(text, cipher);
            assertTrue(cipher, cipher.matches("-?\\d+( -?\\d+)*"));
            String[] nums = cipher.split(" ");
            // DES works on 8-byte blocks, so the byte count is a multiple of 8; even empty text
            // yields a padded block.
            assertEquals(0, nums.length % 8);
            for (String n : nums) {
                Byte.parseByte(n);
            }
            assertEquals(text, DESUtil.decryptString(cipher));
        }
    }

    @Test
    public void decryptingGarbageGivesNull() {
        assertNull(DESUtil.decryptString("not a cipher"));
        // Both a non-numeric string and a byte list shorter than one block give null instead of
        // throwing.
        assertNull(DESUtil.decryptString("1 2 3"));
    }
}
