// Stand-in for the android-ilbc codec (com.googlecode.androidilbc.Codec), a native iLBC library
// that no registry serves: it passes the 16-bit PCM through unchanged instead of compressing it.
package com.googlecode.androidilbc;

public class Codec {
    private static final Codec INSTANCE = new Codec();

    public static Codec instance() {
        return INSTANCE;
    }

    public int encode(byte[] samples, int offset, int length, byte[] data, int dataOffset) {
        System.arraycopy(samples, offset, data, dataOffset, length);
        return length;
    }

    public int decode(byte[] data, int offset, int length, byte[] samples, int samplesOffset) {
        System.arraycopy(data, offset, samples, samplesOffset, length);
        return length;
    }
}
