// Stand-in for the fingerprint scanner and its native SDK, not the device itself: a capture reads
// the finger from the file named by the system property "finger.image", read anew at each
// capture; no such file means no finger. Quality and templates are computed from that image.
package ValdaTor.FDxSDKPro.jni;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class JSGFPLib {
    private static final int IMAGE_WIDTH = 260;
    private static final int IMAGE_HEIGHT = 300;
    /** An SG400 template here is the mean brightness of this many equal stretches of the image. */
    private static final int TEMPLATE_SIZE = 400;
    private static final long NO_FINGER = 1;

    /** 0: the SDK is loaded; the stand-in has no native library to miss. */
    public long jniLoadStatus = 0;
    private long lastError = 0;

    private long status(long err) {
        lastError = err;
        return err;
    }

    /**
     * Always succeeds here, and no device is looked for; the real SDK returns an error when none
     * is attached.
     */
    public long Init(long deviceName) {
        return status(0);
    }

    public long OpenDevice(long devicePort) {
        return status(0);
    }

    public long GetLastError() {
        return lastError;
    }

    public long GetMinexVersion(int[] extractorVersion, int[] matcherVersion) {
        extractorVersion[0] = 0;
        matcherVersion[0] = 0;
        return status(0);
    }

    public long GetDeviceInfo(SGDeviceInfoParam deviceInfo) {
        deviceInfo.imageWidth = IMAGE_WIDTH;
        deviceInfo.imageHeight = IMAGE_HEIGHT;
        return status(0);
    }

    public long SetLedOn(boolean on) {
        return status(0);
    }

    public long SetTemplateFormat(short format) {
        return status(0);
    }

    /**
     * The timeout and quality are ignored here, and the file is read at once; the real SDK waits
     * up to the timeout for a finger.
     */
    public long GetImageEx(byte[] buffer, long timeout, long dispWnd, long quality) {
        String name = System.getProperty("finger.image");
        if (name == null) return status(NO_FINGER);
        try {
            byte[] image = Files.readAllBytes(Paths.get(name));
            System.arraycopy(image, 0, buffer, 0, Math.min(image.length, buffer.length));
            return status(0);
        } catch (IOException e) {
            return status(NO_FINGER);
        }
    }

    /** Quality 0 to 100 from the image's contrast: a blank image is 0. */
    public long GetImageQuality(long width, long height, byte[] image, int[] quality) {
        int pixels = (int) (width * height);
        double sum = 0, squares = 0;
        for (int i = 0; i < pixels; i++) {
            int value = image[i] & 0xFF;
            sum += value;
            squares += value * value;
        }
        double mean = sum / pixels;
        quality[0] = (int) Math.min(100, Math.sqrt(squares / pixels - mean * mean) * 100 / 64);
        return status(0);
    }

    public long GetMaxTemplateSize(int[] size) {
        size[0] = TEMPLATE_SIZE;
        return status(0);
    }

    public long CreateTemplate(SGFingerInfo fingerInfo, byte[] image, byte[] template) {
        int stretch = image.length / TEMPLATE_SIZE;
        for (int t = 0; t < TEMPLATE_SIZE; t++) {
            int sum = 0;
            for (int i = t * stretch; i < (t + 1) * stretch; i++) sum += image[i] & 0xFF;
            template[t] = (byte) (sum / stretch);
        }
        return status(0);
    }

    public long GetTemplateSize(byte[] template, int[] size) {
        size[0] = TEMPLATE_SIZE;
        return status(0);
    }

    /** Score 0 to 100: the correlation of the two templates; unrelated images score near 0. */
    public long GetMatchingScore(byte[] template1, byte[] template2, int[] score) {
        int n = Math.min(template1.length, template2.length);
        double sum1 = 0, sum2 = 0, squares1 = 0, squares2 = 0, products = 0;
        for (int i = 0; i < n; i++) {
            int a = template1[i] & 0xFF, b = template2[i] & 0xFF;
            sum1 += a;
            sum2 += b;
            squares1 += a * a;
            squares2 += b * b;
            products += a * b;
        }
        double spread = Math.sqrt((n * squares1 - sum1 * sum1) * (n * squares2 - sum2 * sum2));
        score[0] = spread == 0 ? 0 : (int) Math.max(0, 100 * (n * products - sum1 * sum2) / spread);
        return status(0);
    }

    /** Matched when the score reaches ten times the security level. */
    public long MatchTemplate(byte[] template1, byte[] template2, long securityLevel, boolean[] matched) {
        int[] score = new int[1];
        GetMatchingScore(template1, template2, score);
        matched[0] = score[0] >= securityLevel * 10;
        return status(0);
    }
}
