// Stand-in for the fingerprint scanner and its native SDK: the device information it reports.
package ValdaTor.FDxSDKPro.jni;

/**
 * Only the image size; the real class carries more device fields.
 */
public class SGDeviceInfoParam {
    public int imageWidth;
    public int imageHeight;
}
