/*
 * Declares native NFIQ scoring entry points backed by the jnisgnfiqlib library, which the static
 * block loads when the class is first initialized.
 */
package ValdaTor.FDxSDKPro.jni;

public class SGNFIQLib {
    private long jniLoadStatus;
    static {
        System.loadLibrary("jnisgnfiqlib");
    }

    public native long SGComputeNFIQ(byte[]rawdata,
                                      long width,
                                      long height
    );

    public native long SGComputeNFIQEx(byte[]rawdata,
                                       long width,
                                       long height,
                                       long format
    );
}
