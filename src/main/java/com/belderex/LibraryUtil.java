/*
 * Wraps the JSGFPLib reader calls. initBioLib initializes and opens the device, and getDeviceInfo
 * reads the image dimensions. getFingerPrint chains capture, a quality query, template sizing and
 * template creation into one template byte array, or returns null when no image was captured.
 * findEmpByFinger and testMinutiaeMatch compare a fresh template against each stored employee.
 * Native outputs come back through single-slot arrays such as int[1] and boolean[1].
 */
package com.belderex;

import ValdaTor.FDxSDKPro.jni.JSGFPLib;
import ValdaTor.FDxSDKPro.jni.SGDeviceInfoParam;
import ValdaTor.FDxSDKPro.jni.SGFingerInfo;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Base64;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LibraryUtil {
    private static final Logger logger = LogManager.getLogger(LibraryUtil.class);

    /**
     * Failures here are logged, but the library object is still returned, so later calls run
     * against it either way.
     */
    public static JSGFPLib initBioLib() {

        byte[] kbWhichFinger = new byte[100];
        for (int i = 0; i < kbWhichFinger.length; i++)
            kbWhichFinger[i] = 0;

        long err;
        JSGFPLib sgfplib = new JSGFPLib();
        if (sgfplib == null || sgfplib.jniLoadStatus == 201) {

            logger.error("An error occurred while loading JSGFPLIB.DLL JNI Wrapper");
        }

        err = sgfplib.Init(255L);

        // Status is taken from GetLastError, not from the value Init returned.
        err = sgfplib.GetLastError();
        if (err != 0)
            logger.error("{result   : " + err + " , message : \" No bitmetric Device detected\" }");

        int[] extractorVersion = new int[1];
        int[] matcherVersion = new int[1];
        err = sgfplib.GetMinexVersion(extractorVersion, matcherVersion);

        err = sgfplib.OpenDevice(957L);
        err = sgfplib.GetLastError();
        if (err != 0)
            logger.error("{result   : " + err + " , message : \" Open device error\" }");

        return sgfplib;
    }

    /**
     * imageWidth and imageHeight filled in here size every capture buffer in getImage.
     */
    public static SGDeviceInfoParam getDeviceInfo(JSGFPLib sgfplib) {
        SGDeviceInfoParam deviceInfo = new SGDeviceInfoParam();
        sgfplib.GetDeviceInfo(deviceInfo);
        return deviceInfo;
    }

    /**
     * Allocates a buffer of the maximum template size and has the library fill it. It then writes
     * only the first size[0] bytes to a file named after the finger number, e.g. 7.sg400 in the
     * working directory for getFingerInfo's record. The full max-size buffer, trailing bytes
     * included, is returned. A file that cannot be opened is logged and the template still
     * returned; other IOExceptions from close propagate.
     */
    public static byte[] createTemplate(JSGFPLib sgfplib,
                                        SGFingerInfo fingerInfo,
                                        byte[] imageBuffer1,
                                        int[] maxSize) throws IOException {
        int[] size = new int[1];
        byte[] SG400minutiaeBuffer1 = new byte[maxSize[0]];

        long err = sgfplib.CreateTemplate(fingerInfo, imageBuffer1,
                SG400minutiaeBuffer1);
        err = sgfplib.GetTemplateSize(SG400minutiaeBuffer1, size);
        if (err == 0) {
            try {
                FileOutputStream fout = new FileOutputStream(fingerInfo.FingerNumber + ".sg400");
                PrintStream fp = new PrintStream(fout);
                fp.write(SG400minutiaeBuffer1, 0, size[0]);
                // Close the file stream (no longer needed)
                fout.close();
                fp.close();
            } catch (FileNotFoundException ex) {
                logger.error("Severe exception", ex);
            }
        }
        return SG400minutiaeBuffer1;
    }

    /**
     * Returns the library's quality score in a one-slot array.
     */
    public static int[] getImageQuality(JSGFPLib sgfplib,
                                        SGDeviceInfoParam deviceInfo,
                                        byte[] imageBuffer1) {

        int[] quality = new int[1];
        sgfplib.GetImageQuality(deviceInfo.imageWidth, deviceInfo.imageHeight,
                imageBuffer1, quality);
        return quality;
    }

    /**
     * Allocates height × width bytes, e.g. 300 × 400 gives 120000. On a nonzero GetImageEx status
     * the LED is switched off and null returned; on success the LED stays on.
     */
    public static byte[] getImage(JSGFPLib sgfplib,
                                  SGDeviceInfoParam deviceInfo,
                                  int timeout, int image_quality) {

        byte[] imageBuffer1;
        int[] quality = new int[1];
        SGFingerInfo fingerInfo = new SGFingerInfo();
        fingerInfo.FingerNumber = 7;
        fingerInfo.ImageQuality = quality[0];
        fingerInfo.ImpressionType = 0;
        fingerInfo.ViewNumber = 1;

        imageBuffer1 = new byte[deviceInfo.imageHeight * deviceInfo.imageWidth];
        long err = sgfplib.SetLedOn(true);
        err = sgfplib.GetImageEx(imageBuffer1, timeout, 0, image_quality);
        if (err == 0) {
        	err = sgfplib.GetImageQuality(deviceInfo.imageWidth, deviceInfo.imageHeight,
                    imageBuffer1, quality);
        }
        else {
        	err = sgfplib.SetLedOn(false);
        	imageBuffer1 = null;
        }
        return imageBuffer1;
    }

    /**
     * A null from getImage passes straight through, and callers read it as no finger read.
     * getMaxTemplateSize sets the SG400 format before sizing, so the buffer fits that format. If
     * createTemplate throws, the zero-filled max-size buffer is returned instead.
     */
    public static byte[] getFingerPrint(JSGFPLib sgfplib, SGDeviceInfoParam deviceInfo, int timeout , int image_quality ) {

        byte[] imageBuffer1 = getImage(sgfplib, deviceInfo, timeout, image_quality);
        if (imageBuffer1 == null) return null;
        getImageQuality(sgfplib, deviceInfo, imageBuffer1);
        int[] maxTemplateSize = getMaxTemplateSize(sgfplib);

        byte[] SG400minutiaeBuffer1 = new byte[maxTemplateSize[0]];
        try {

            SG400minutiaeBuffer1 = LibraryUtil.createTemplate(sgfplib, getFingerInfo(), imageBuffer1, maxTemplateSize);

        } catch (IOException ex) {

            logger.error("Exception", ex);

        }

        return SG400minutiaeBuffer1;
    }

    /**
     * Decodes each record's Base64 template into its byte field, changing the shared records. It
     * returns the id of the first match in list order, or an empty string when none match. Records
     * after the match are not decoded. A null Base64 string makes the decoder throw
     * NullPointerException.
     */
    public static String findEmpByFinger(JSGFPLib sgfplib, EmpData emptorec, List<EmpData> empList) {
        for (EmpData empData : empList) {
            empData.setSG400minutiaeBuffer(b64Decode(empData.getB64S400minutiaeBuffer()));
            if (testMinutiaeMatch(sgfplib, emptorec.getSG400minutiaeBuffer(), empData.getSG400minutiaeBuffer())) {
                logger.info("{result :0 , emp : \"{}\"}", empData.getEmp_id());
                return  empData.getEmp_id();
            }
        }
        logger.info("{result : 1  , emp : \"{}\"}", emptorec.getEmp_id());
        return "";
    }

    /**
     * Sets the SG400 format on the shared library object before matching. Only the matched flag
     * the library writes decides the result; the score is read but not returned.
     */
    public static boolean testMinutiaeMatch(JSGFPLib sgfplib, byte[] SG400minutiaeBuffer1,
            byte[] SG400minutiaeBuffer2) {

        boolean[] matched = new boolean[1];
        int[] score = new int[1];
        matched[0] = false;
        score[0] = 0;
        // SG400 template format
        sgfplib.SetTemplateFormat((short) 512);

        sgfplib.MatchTemplate(SG400minutiaeBuffer1, SG400minutiaeBuffer2, 5L, matched);
        sgfplib.GetMatchingScore(SG400minutiaeBuffer1,
                SG400minutiaeBuffer2, score);
         
        return matched[0];
    }

    /**
     * Sets the format first so the reported maximum is for the same SG400 format used in matching.
     */
    private static int[] getMaxTemplateSize(JSGFPLib sgfplib) {
        int[] maxSize = new int[1];
        sgfplib.SetTemplateFormat((short) 512);
        sgfplib.GetMaxTemplateSize(maxSize);

        return maxSize;
    }

    /**
     * Finger number 7 also names the file createTemplate writes.
     */
    private static SGFingerInfo getFingerInfo() {

        SGFingerInfo fingerInfo = new SGFingerInfo();
        fingerInfo.FingerNumber = 7;
        fingerInfo.ImageQuality = 0;
        fingerInfo.ImpressionType = 0;
        fingerInfo.ViewNumber = 1;
        return fingerInfo;
    }

    /**
     * Throws IllegalArgumentException on malformed Base64.
     */
    private static byte[] b64Decode(String fprint) {
        return Base64.getDecoder().decode(fprint);
    }
}
