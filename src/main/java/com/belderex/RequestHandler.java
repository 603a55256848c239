/*
 * Serves one client connection on its own thread: it reads one JSON line, parses it into a Request
 * and acts on substrings of its command to capture, verify, enroll, delete or list employee
 * fingerprints. Fingerprints come from the local reader through LibraryUtil, or from a remote peer
 * through EmployeeUtil when the request's address is not the loopback one. Every handler works on
 * the same employee list, which is saved to the fingerprint file after each reply that reaches the
 * shared reply step. Replies are JSON written back on the socket, and the socket is closed on
 * every path.
 */
package com.belderex;

import static com.belderex.FingerPrintProcessor.IMAGE_QUALITY;
import static com.belderex.FingerPrintProcessor.PORT;
import static com.belderex.FingerPrintProcessor.TIMEOUT;

import ValdaTor.FDxSDKPro.jni.JSGFPLib;
import ValdaTor.FDxSDKPro.jni.SGDeviceInfoParam;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.util.Base64;
import java.util.List;
import java.util.Objects;
import java.util.StringJoiner;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RequestHandler extends Thread {
    private static final String LOCALHOST = "127.0.0.1";
    private static final Logger logger = LogManager.getLogger(RequestHandler.class);

    private final Socket socket;
    private final JSGFPLib sgfplib;
    private final SGDeviceInfoParam deviceInfo;
    /**
     * Passed to EmployeeUtil and LibraryUtil for lookups, enrolment and deletion, and saved to
     * disk by writeToFile.
     */
    private final List<EmpData> empList;

    public RequestHandler(Socket socket, JSGFPLib sgfplib, SGDeviceInfoParam deviceInfo, List<EmpData> empList) {
        this.socket = socket;
        this.sgfplib = sgfplib;
        this.deviceInfo = deviceInfo;
        this.empList = empList;
    }

    @Override
    public void run() {
        Gson gson = new Gson();
        Response resp = new Response();
        // Declared outside the try so the generic error handler can put the raw line in its reply.
        String input = "";
        BufferedWriter serverOut = null;
        try {
            BufferedReader serverIn = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            serverOut = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));

            // Only the first line is read, so each connection carries exactly one request.
            input = serverIn.readLine();
            logger.info(input);
            Request req = gson.fromJson(input, Request.class);

            EmpData empdata = new EmpData();
            resp.setEmp("");
            resp.setMessage("");
            resp.setResult(0);
            // The command is matched with contains and sits outside the else-if chain below. A
            // bare remote_bio command therefore sends the captured data, then also the default
            // reply (result 0, empty fields), and the file is saved.
            if (req.getCmd().contains("remote_bio")) {
                empdata.setSG400minutiaeBuffer(LibraryUtil.getFingerPrint(sgfplib, deviceInfo, TIMEOUT, IMAGE_QUALITY));
                // The Base64 copy is set only when a capture produced bytes; otherwise both
                // buffers stay unset in the JSON.
                if (empdata.getSG400minutiaeBuffer() != null) {
                    empdata.setB64S400minutiaeBuffer(b64Encode(empdata.getSG400minutiaeBuffer()));
                }
                logger.info(gson.toJson(empdata, EmpData.class));
                // The trailing newline ends the record so a line-based reader on the other end can
                // split it off.
                serverOut.write(gson.toJson(empdata, EmpData.class) + "\n");
                serverOut.flush();
            }
            if (req.getCmd().contains("verify")) {
                empdata.setEmp_name("");
                if (!req.getIpAddr().contains(LOCALHOST)) {
                    empdata = EmployeeUtil.clientGetFingerPrint(req.getIpAddr(), PORT);
                } else {
                    empdata.setSG400minutiaeBuffer(LibraryUtil.getFingerPrint(sgfplib, deviceInfo, TIMEOUT, IMAGE_QUALITY));
                }

                if (empdata.getSG400minutiaeBuffer() == null) {
                    resp.setResult(1);
                    resp.setMessage("No finger print read to verify");
                    logger.info("{result : 1 , message:  No finger print read to verify }");
                } else {

                    // An empty id from the matcher means no enrolled print matched. It is still
                    // copied into the reply's emp field.
                    empdata.setEmp_id(LibraryUtil.findEmpByFinger(sgfplib, empdata, empList));
                    if (!Objects.equals(empdata.getEmp_id(), "")) {
                        resp.setResult(0);
                        resp.setEmp(empdata.getEmp_id());
                    } else {
                        resp.setResult(1);
                        resp.setMessage("User Not Found ");
                        resp.setEmp(empdata.getEmp_id());
                    }
                }
            } else if (req.getCmd().contains("enroll")) {
                String empID = req.getEmpID();

                // Duplicate ids are rejected before any capture. This path replies and returns at
                // once, skipping the file save.
                if (EmployeeUtil.existEmpData(empID, empList)) {
                    resp.setResult(1);
                    resp.setMessage("emp " + req.getEmpID() + " already exists");
                    logger.info("{result : 1 , message: emp {} already exists}", empID);
                    serverOut.write(gson.toJson(resp));
                    serverOut.flush();
                    return;
                }

                if (!req.getIpAddr().contains(LOCALHOST)) {
                    empdata = EmployeeUtil.clientGetFingerPrint(req.getIpAddr(), PORT);
                } else {
                    empdata.setSG400minutiaeBuffer(LibraryUtil.getFingerPrint(sgfplib, deviceInfo, TIMEOUT, IMAGE_QUALITY));
                }

                if (empdata.getSG400minutiaeBuffer() == null) {
                    resp.setResult(1);
                    resp.setMessage("No finger print read to verify");
                    logger.info("{result : 1 , message:  No finger print read to verify }");
                } else {

                    EmployeeUtil.enrollEmp(empID, empList, empdata.getSG400minutiaeBuffer());

                    resp.setResult(0);
                    resp.setMessage("emp " + req.getEmpID() + " Enrolled sucsessful");
                }
            } else if (req.getCmd().contains("delete")) {
                if (EmployeeUtil.deleteEmpData(req.getEmpID(), empList)) {
                    resp.setResult(0);
                    resp.setMessage(" emp " + req.getEmpID() + " deleted successful");
                } else {
                    resp.setResult(1);
                    resp.setMessage(" emp " + req.getEmpID() + " not exists ");
                }
            } else if (req.getCmd().contains("list")) {
                // For ids 7 and 9 this builds [{"empID" : "7"} , {"empID" : "9"}], with
                // gson.toJson quoting and escaping each id; an empty list gives []. The early
                // return means list sends no Response and does not rewrite the file.
                StringJoiner strEmpList = new StringJoiner(" , ", "[", "]");
                for (EmpData empData : empList) {
                    strEmpList.add("{\"empID\" : " + gson.toJson(empData.getEmp_id()) + "}");
                }
                serverOut.write(strEmpList.toString());
                serverOut.flush();
                return;
            }
            serverOut.write(gson.toJson(resp));
            serverOut.flush();
            // The file is saved after the reply has been flushed, for every command that reaches
            // this point, including ones that changed nothing.
            writeToFile(gson, empList);
        } catch (IOException ie) {
            logger.error("Cannot open socket");
        } catch (Exception ex) {
            resp.setResult(1);
            resp.setMessage("Error in input " + input);
            logger.error("{result : 1 , message: Error in input {}}", input);
            try {
                serverOut.write(gson.toJson(resp));
                serverOut.flush();
            } catch (IOException ie) {
                logger.error("Cannot open socket");
            }
        } finally {
            try {
                // Runs after the early returns as well, so every connection is closed.
                socket.close();
            } catch (IOException ie) {
                logger.error("Cannot close socket");
            }
        }
    }

    /**
     * The class-level lock stops concurrent handler threads from writing the file at the same
     * time. FileWriter truncates the file, and the whole list is written again as one JSON array.
     */
    static synchronized void writeToFile(Gson gson, List<EmpData> empList) {
        try (Writer writer = new FileWriter(FingerPrintProcessor.FINGER_FILE_NAME)) {
            gson.toJson(empList, writer);

        } catch (IOException ie) {
            logger.error("Cannot open file");
        }
    }

    private static String b64Encode(byte[] fprint) {
        // Uses the standard Base64 alphabet with padding, so the text can sit in a JSON string
        // without escaping.
        return Base64.getEncoder().encodeToString(fprint);
    }
}
