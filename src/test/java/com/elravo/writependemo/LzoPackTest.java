/*
 * Checks LzoPack.pack in both directions. Mode 0 packs a file and mode 1 unpacks it, and at levels
 * 1 and 9 the unpacked bytes must equal the input exactly. A result of 0 means success, and every
 * bad input must give a negative result.
 */
package com.elravo.writependemo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LzoPackTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void packsAndUnpacksAtFastAndBestLevels() throws Exception {
        // The text cycles through only seven distinct lines over 500 rows, so it is highly
        // repetitive and packing must make the file smaller.
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 500; i++) {
            text.append("line ").append(i % 7).append(" of a repetitive text\n");
        }
        File in = folder.newFile();
        Files.write(in.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        for (int level : new int[] {1, 9}) {
            File packed = folder.newFile();
            File unpacked = folder.newFile();
            assertEquals(0, LzoPack.pack(in.getPath(), packed.getPath(), level, 0));
            assertTrue(packed.length() < in.length());
            assertEquals(0, LzoPack.pack(packed.getPath(), unpacked.getPath(), level, 1));
            assertArrayEquals(Files.readAllBytes(in.toPath()), Files.readAllBytes(unpacked.toPath()));
        }
    }

    @Test
    public void failuresReturnNegative() throws Exception {
        File plain = folder.newFile();
        Files.write(plain.toPath(), "never packed".getBytes(StandardCharsets.UTF_8));
        String out = new File(folder.getRoot(), "out").getPath();
        // Unpacking a file that was never packed must fail. The next two calls must also fail: one
        // reads a missing input and the other writes to a directory.
        assertTrue(LzoPack.pack(plain.getPath(), out, 1, 1) < 0);
        assertTrue(LzoPack.pack(new File(folder.getRoot(), "missing").getPath(), out, 1, 0) < 0);
        assertTrue(LzoPack.pack(plain.getPath(), folder.getRoot().getPath(), 1, 0) < 0);
    }
}
