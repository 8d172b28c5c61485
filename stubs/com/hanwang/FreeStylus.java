/*
 * Stand-in for the device's handwriting recogniser SDK, which can't be had here. It recognises by
 * handing the strokes to Debian's zinnia (package zinnia-utils) with its Simplified Chinese model
 * (package tegaki-zinnia-simplified-chinese); the system property freestylus.model points at
 * another model file. Holds only the members that TouchHandlerPassivePen calls.
 */
package com.hanwang;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class FreeStylus {
    private static final String DEFAULT_MODEL = "/usr/share/tegaki/models/zinnia/handwriting-zh_CN.model";
    private static final int MAX_CANDIDATES = 10;
    private static final short MARK = (short) 0xffff;

    private static long[] sWorkSpace;
    private static long sWorkSpaceSize;
    private static int sMode;
    private static int sRange;
    private static List<String> sResults = new ArrayList<String>();

    public static void SetWorkSpace(long[] workSpace, long size) {
        sWorkSpace = workSpace;
        sWorkSpaceSize = size;
    }

    public static void SetRecogMode(int mode) {
        sMode = mode;
    }

    public static int GetRecogMode() {
        return sMode;
    }

    public static void SetRecogRange(int range) {
        sRange = range;
    }

    /**
     * Recognises the strokes in points as one character: x, y pairs, each stroke ended by
     * (0xffff, 0) and the buffer by (0xffff, 0xffff).
     */
    public static void Recognize(short[] points) {
        sResults = new ArrayList<String>();
        String character = toCharacter(points);
        if (character == null) {
            return;
        }
        try {
            Process zinnia = new ProcessBuilder("zinnia", "-m",
                    System.getProperty("freestylus.model", DEFAULT_MODEL), "-n", String.valueOf(MAX_CANDIDATES))
                    .redirectErrorStream(true).start();
            try (OutputStream in = zinnia.getOutputStream()) {
                in.write(character.getBytes(StandardCharsets.US_ASCII));
            }
            List<String> results = new ArrayList<String>();
            try (BufferedReader out = new BufferedReader(
                    new InputStreamReader(zinnia.getInputStream(), StandardCharsets.UTF_8))) {
                boolean answer = false;
                for (String line; (line = out.readLine()) != null; ) {
                    if (answer && !line.trim().isEmpty()) {
                        results.add(line.trim().split("\\s+")[0]);
                    }
                    answer |= line.startsWith("Answer:");
                }
            }
            if (zinnia.waitFor() == 0) {
                sResults = results;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Writes up to n candidates, best first, into buffer as UTF-16 each followed by a 0 char, and
     * returns how many it wrote.
     */
    public static int GetResult(int n, byte[] buffer) {
        int count = 0;
        int pos = 0;
        for (String result : sResults) {
            byte[] bytes = (result + "\u0000").getBytes(StandardCharsets.UTF_16BE);
            if (count == n || pos + bytes.length > buffer.length) {
                break;
            }
            System.arraycopy(bytes, 0, buffer, pos, bytes.length);
            pos += bytes.length;
            count++;
        }
        return count;
    }

    /** Zinnia's form of the character, moved and scaled into a square around its strokes. */
    private static String toCharacter(short[] points) {
        List<List<int[]>> strokes = new ArrayList<List<int[]>>();
        List<int[]> stroke = new ArrayList<int[]>();
        int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = 0, bottom = 0;
        for (int i = 0; i + 1 < points.length && !(points[i] == MARK && points[i + 1] == MARK); i += 2) {
            if (points[i] == MARK) {
                if (!stroke.isEmpty()) {
                    strokes.add(stroke);
                }
                stroke = new ArrayList<int[]>();
                continue;
            }
            int x = points[i] & 0xffff;
            int y = points[i + 1] & 0xffff;
            stroke.add(new int[] { x, y });
            left = Math.min(left, x);
            top = Math.min(top, y);
            right = Math.max(right, x);
            bottom = Math.max(bottom, y);
        }
        if (!stroke.isEmpty()) {
            strokes.add(stroke);
        }
        if (strokes.isEmpty()) {
            return null;
        }
        int size = Math.max(right - left, bottom - top) + 1;
        int offsetX = (size - (right - left)) / 2 - left;
        int offsetY = (size - (bottom - top)) / 2 - top;
        StringBuilder sb = new StringBuilder("(character (width " + size + ")(height " + size + ")(strokes ");
        for (List<int[]> s : strokes) {
            sb.append('(');
            for (int[] p : s) {
                sb.append('(').append(p[0] + offsetX).append(' ').append(p[1] + offsetY).append(')');
            }
            sb.append(')');
        }
        return sb.append("))\n").toString();
    }
}
