// Stand-in for the fingerprint scanner and its native SDK: what is known of the captured finger.
package ValdaTor.FDxSDKPro.jni;

public class SGFingerInfo {
    public int FingerNumber;
    public int ImageQuality;
    public int ImpressionType;
    public int ViewNumber;
}
