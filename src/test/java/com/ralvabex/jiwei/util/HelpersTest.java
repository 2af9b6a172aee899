/*
 * Checks AES output against a published test vector and by round trips, then the MD5 hex digest,
 * then byte-size formatting across units, then measuring and emptying a folder tree; each test
 * builds its own inputs.
 */
package com.ralvabex.jiwei.util;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import com.ralvabex.jiwei.AppTestCase;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** AesCipher, CommonUtil.aesEncrypt/md5 and FileUtil's sizes and clearing give the right values. */
public class HelpersTest extends AppTestCase {

    /**
     * Returns hex for only the first count bytes, since the ciphertext is checked one block at a
     * time.
     */
    private static String hex(byte[] bytes, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // The mask gives a value from 0 to 255, so each byte prints as exactly two lowercase
            // hex digits.
            sb.append(String.format("%02x", bytes[i] & 0xff));
        }
        return sb.toString();
    }

    @Test
    public void aesMatchesFipsVectorAndRoundTrips() {
        // FIPS-197 C.1: with a zero IV the first CBC block is the plain AES block.
        StringBuilder key = new StringBuilder();
        byte[] plain = new byte[16];
        for (int i = 0; i < 16; i++) {
            key.append((char) i);
            plain[i] = (byte) (i * 0x11);
        }
        AesCipher cipher = new AesCipher(key.toString());
        byte[] encrypted = Base64.decode(cipher.encrypt(plain), Base64.DEFAULT);
        // A 16-byte input comes back as two 16-byte blocks, and only the first block is compared
        // with the vector.
        assertEquals(32, encrypted.length);
        assertEquals("69c4e0d86a7b0430d8cdb78070b4c55a", hex(encrypted, 16));

        AesCipher hashed = new AesCipher("任意长度的密钥", 256, "0123456789abcdef");
        assertEquals("举报内容 text", hashed.decrypt(hashed.encrypt("举报内容 text")));
    }

    @Test
    public void commonUtilAesEncryptAndMd5() {
        String key = "0123456789abcdef";
        String cipherText = CommonUtil.aesEncrypt(key, "hello 纪委");
        // The IV is built from the key: characters 5 to 12 of "0123456789abcdef" are "56789abc",
        // which gives "56789abcdyrDYW16". Decryption succeeds only if aesEncrypt uses that IV and
        // a 128-bit key.
        AesCipher same = new AesCipher(key, 128, key.substring(5, 13) + "dyrDYW16");
        assertEquals("hello 纪委", same.decrypt(cipherText));

        assertEquals("900150983cd24fb0d6963f7d28e17f72", CommonUtil.md5("abc"));
        // The test expects an empty string back for empty input.
        assertEquals("", CommonUtil.md5(""));
    }

    @Test
    public void formatSizeUnitBoundariesAndClearingAFolderWhole() throws Exception {
        assertEquals("1023.0Byte", FileUtil.formatSize(1023));
        assertEquals("1.00KB", FileUtil.formatSize(1024));
        // 1536 / 1024 = 1.5, shown with two decimals. Below 1024 the value stays in bytes with one
        // decimal.
        assertEquals("1.50KB", FileUtil.formatSize(1536));
        assertEquals("1.00MB", FileUtil.formatSize(1024 * 1024));
        assertEquals("1.00GB", FileUtil.formatSize(1024.0 * 1024 * 1024));
        assertEquals("2.00TB", FileUtil.formatSize(2.0 * 1024 * 1024 * 1024 * 1024));

        File dir = Files.createTempDirectory("size").toFile();
        File sub = new File(dir, "sub");
        sub.mkdir();
        write(new File(dir, "a"), 512);
        write(new File(sub, "b"), 1024);
        // The subfolder is counted too: 512 + 1024 = 1536 bytes, which gives 1.50KB.
        assertEquals("1.50KB", FileUtil.getFormattedSize(dir));
        FileUtil.clearPath(dir.getPath());
        // listFiles returns an array here, so the folder itself is kept and only its contents are
        // removed.
        assertEquals(0, dir.listFiles().length);
    }

    private static void write(File file, int size) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
    }
}
