/*
 * Wraps a native WSQ image codec loaded from jnisgwsqlib when the class is first initialized. Each
 * method returns a native status value as a long, and takes Java arrays for the values the native
 * side reports back: the two size methods take an int array for a size, and decode takes int
 * arrays for width, height, bit depth, ppi and the lossy flag.
 */
package ValdaTor.FDxSDKPro.jni;

public class SGWSQLib {
    private long jniLoadStatus;
    static {
        System.loadLibrary("jnisgwsqlib");
    }
    /**
     * Bitrate values for the bitrate argument of the encode methods; by their names, 0.75 pairs
     * with a 15:1 ratio and 2.25 with a 5:1 ratio.
     */
    public static final float BITRATE_15_TO_1 =
            .75f;
    public static final float BITRATE_5_TO_1 =
            2.25f;


    public native long SGWSQGetDecodedImageSize(int[]wsq_size,
                                                byte[]rawdata,
                                          int datalen
    );


    public native long SGWSQDecode(byte[]buffer,
                                        int[] width,
                                        int[] height,
                                        int[] bitdepth,
                                        int[] ppi,
                                        int[] lossy,
                                        byte[]rawdata,
                                        int datalen
    );

    public native long SGWSQGetEncodedImageSize(int[]buffer,
                                          float bitrate,
                                        byte[]rawdata,
                                        int width,
                                        int height,
                                        int bitdepth,
                                        int ppi
    );

    public native long SGWSQEncode(byte[]buffer,
                       float bitrate,
                       byte[]rawdata,
                       int width,
                       int height,
                       int bitdepth,
                       int ppi);
}
