/*
 * Stand-in for the alf library, which no registry serves: only what the game calls.
 */
package alf.util;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class NIOUtils {

    public static boolean getBoolean(ByteBuffer bb) {
        return bb.get() != 0;
    }

    public static void putBoolean(ByteBuffer bb, boolean value) {
        bb.put((byte) (value ? 1 : 0));
    }

    /** A length of -1 stands for null. */
    public static String getStr(ByteBuffer bb) {
        int length = bb.getInt();
        if (length < 0)
            return null;
        byte[] bytes = new byte[length];
        bb.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public static void putStr(ByteBuffer bb, String s) {
        if (s == null) {
            bb.putInt(-1);
            return;
        }
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        bb.putInt(bytes.length);
        bb.put(bytes);
    }
}
