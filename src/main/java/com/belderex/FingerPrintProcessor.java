/*
 * Runs the fingerprint service. main parses options, opens the reader through LibraryUtil and
 * loads the saved employee list from a JSON file. It then performs any one-shot enroll, delete,
 * list or verify action the options ask for, and afterwards serves TCP connections forever. Each
 * accepted socket gets a started RequestHandler that shares the same reader handle, device info
 * and list. The list is a CopyOnWriteArrayList: its iterators work on a snapshot, so a scan in one
 * handler is not disturbed by adds or removals made in another.
 */
package com.belderex;

import ValdaTor.FDxSDKPro.jni.JSGFPLib;
import ValdaTor.FDxSDKPro.jni.SGDeviceInfoParam;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.ServerSocket;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.ParseException;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FingerPrintProcessor {

    public static final String FINGER_FILE_NAME = "/home/gtmuser/.fingers.dat";
    public static final int PORT = 8888;
    /**
     * Capture timeout passed through to GetImageEx.
     */
    public static final int TIMEOUT = 10000;
    /**
     * Minimum image quality passed as the last argument of GetImageEx.
     */
    public static final int IMAGE_QUALITY = 50;
    private static final Logger logger = LogManager.getLogger(FingerPrintProcessor.class);
    /**
     * Replaced by a fresh copy after the file is loaded; handlers only get it after that point,
     * since the server loop runs last.
     */
    private static List<EmpData> empList = new CopyOnWriteArrayList<>();

    public static void main(String[] args) throws ParseException, IOException {

        Gson gson = new Gson();
        CommandLine line = OptionsUtil.parseOptions(args);

        JSGFPLib sgfplib = LibraryUtil.initBioLib();
        SGDeviceInfoParam deviceInfo = LibraryUtil.getDeviceInfo(sgfplib);
        File employeeFingerPrints = new File(FINGER_FILE_NAME);

        // The length check keeps an empty file away from Gson, which yields null for empty input;
        // the list copy would then throw.
        if (employeeFingerPrints.exists() && employeeFingerPrints.length() > 0) {
            try (Reader reader = new FileReader(FINGER_FILE_NAME)) {
                List<EmpData> parsedList = gson.fromJson(reader, new TypeToken<List<EmpData>>() {
                }.getType());
                empList = new CopyOnWriteArrayList<>(parsedList);
            }
        }

        // Enrolment and deletion are saved to FINGER_FILE_NAME as requests are.
        if (line.hasOption("enroll") && !Objects.equals(line.getOptionValue("enroll"), "")) {

            // A duplicate id is logged and not enrolled again, yet the file is rewritten either
            // way.
            String empID = line.getOptionValue("enroll");

            if (EmployeeUtil.existEmpData(empID, empList)) {
                logger.info("{result : 1 , message: emp {} already exists}", empID);
            } else {
                EmployeeUtil.enrollEmp(empID, empList,
                        LibraryUtil.getFingerPrint(sgfplib, deviceInfo, TIMEOUT, IMAGE_QUALITY));
            }
            RequestHandler.writeToFile(gson, empList);
        }

        if (line.hasOption("delete") && !Objects.equals(line.getOptionValue("delete"), "")) {

            // The file is rewritten even when no record had that id.
            EmployeeUtil.deleteEmpData(line.getOptionValue("delete"), empList);
            RequestHandler.writeToFile(gson, empList);
        }

        if (line.hasOption("list")) {

            EmployeeUtil.listEmpData(empList);
        }

        if (line.hasOption("verify")) {
            // Captures one finger and scans the list for the first matching template. The found
            // id, or an empty string, is set only on this temporary record and is logged inside
            // findEmpByFinger.
            EmpData empdata = new EmpData();
            empdata.setEmp_name("");
            empdata.setSG400minutiaeBuffer(LibraryUtil.getFingerPrint(sgfplib, deviceInfo, TIMEOUT, IMAGE_QUALITY));
            if (empdata.getSG400minutiaeBuffer() == null) {

                logger.info("{result : 1 , message:  No finger print read to verify }");
            } else {
                empdata.setEmp_id(LibraryUtil.findEmpByFinger(sgfplib, empdata, empList));
            }
        }
        // If the port cannot be bound, IOException leaves main; otherwise this loop never returns.
        try (ServerSocket serverSocket = new ServerSocket(PORT)) {

            while (true)
                new RequestHandler(serverSocket.accept(), sgfplib, deviceInfo, empList).start();

        }
    }
}
