/*
 * Starts the fingerprint service on a background thread, with one employee enrolled from the
 * command line, and checks its list, verify, enroll and delete replies. Each request opens a new
 * socket, writes one JSON line and reads the whole reply. The scanned finger is chosen through the
 * system property finger.image, which GetImageEx reads at each capture, so a test sets it before
 * any request that scans.
 */
package com.belderex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.Strictness;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs the program as its start command does and talks to it on its port, one request a connection. */
class FingerPrintProcessorTest {
    // Unique ids: when the records file's folder exists, the records of earlier runs are loaded.
    private static final String RUN = Long.toString(System.nanoTime());
    /**
     * Fills finger images with random bytes, so fingers of distinct names give templates that
     * score near 0 against each other.
     */
    private static final Random random = new Random();

    @TempDir
    static Path dir;

    @BeforeAll
    static void startService() throws Exception {
        // Must come before main: the -enroll argument makes the service capture this finger for
        // the employee cli plus RUN.
        useFinger("enrolled-at-start");
        Thread service = new Thread(() -> {
            try {
                FingerPrintProcessor.main(new String[] {"-enroll", "cli" + RUN});
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        service.setDaemon(true);
        service.start();
        send("{\"cmd\":\"list\"}"); // serving: the start-up enrolment has captured its finger
    }

    /** Makes a finger image as the scanner stand-in reads it, and puts that finger on the scanner. */
    private static void useFinger(String name) throws IOException {
        Path image = dir.resolve(name + ".raw");
        // Written only once per name, so calling useFinger again with a name puts the same finger
        // back.
        if (!Files.exists(image)) {
            // 260 by 300 bytes is the width and height GetDeviceInfo reports; random pixels have
            // enough contrast that GetImageQuality caps them at 100.
            byte[] pixels = new byte[260 * 300];
            random.nextBytes(pixels);
            Files.write(image, pixels);
        }
        System.setProperty("finger.image", image.toString());
    }

    /** Sends one request line and reads the reply to the end of the stream, as the service closes it. */
    private static String send(String request) throws Exception {
        // Up to 101 attempts, 100 ms apart, only while the connection is refused; any other I/O
        // error ends the test at once.
        for (int tries = 0; ; tries++) {
            try (Socket socket = new Socket("127.0.0.1", FingerPrintProcessor.PORT)) {
                // A reply slower than 20 s fails the read with a timeout instead of hanging the
                // test.
                socket.setSoTimeout(20000);
                OutputStream out = socket.getOutputStream();
                out.write((request + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
                InputStream in = socket.getInputStream();
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } catch (ConnectException notYetServing) {
                if (tries == 100) throw notYetServing;
                Thread.sleep(100);
            }
        }
    }

    private static JsonObject reply(String request) throws Exception {
        return JsonParser.parseString(send(request)).getAsJsonObject();
    }

    @Test
    void commandLineEnrollmentIsListed() throws Exception {
        String list = send("{\"cmd\":\"list\"}");
        // Strict parsing makes the test fail if the list reply is not well-formed JSON, not only
        // if the id is absent.
        JsonArray ids = new GsonBuilder().setStrictness(Strictness.STRICT).create().fromJson(list, JsonArray.class);
        assertTrue(ids.contains(JsonParser.parseString("{\"empID\":\"cli" + RUN + "\"}")));
    }

    @Test
    void aRequestWithoutAddressIsAnsweredWithAnError() throws Exception {
        JsonObject refused = reply("{\"cmd\":\"verify\"}");
        assertEquals(1, refused.get("result").getAsInt());
        assertEquals("Error in input {\"cmd\":\"verify\"}", refused.get("message").getAsString());
    }

    @Test
    void verifyFindsTheEnrolledFingerAndNoOther() throws Exception {
        // Put back because other tests leave their own finger on the scanner through the shared
        // property.
        useFinger("enrolled-at-start");
        JsonObject found = reply("{\"cmd\":\"verify\",\"ipAddr\":\"127.0.0.1\"}");
        assertEquals(0, found.get("result").getAsInt());
        assertEquals("cli" + RUN, found.get("emp").getAsString());

        // A fresh random image scores near 0 against the enrolled templates, so no match is found.
        useFinger("never-enrolled");
        JsonObject unknown = reply("{\"cmd\":\"verify\",\"ipAddr\":\"127.0.0.1\"}");
        assertEquals(1, unknown.get("result").getAsInt());
        assertEquals("User Not Found ", unknown.get("message").getAsString());
    }

    @Test
    void enrollThroughTheServiceAtAnotherAddress() throws Exception {
        useFinger("remote");
        String enroll = "{\"cmd\":\"enroll\",\"empID\":\"remote" + RUN + "\",\"ipAddr\":\"localhost\"}";
        assertEquals(0, reply(enroll).get("result").getAsInt());
        assertEquals("remote" + RUN, reply("{\"cmd\":\"verify\",\"ipAddr\":\"localhost\"}").get("emp").getAsString());

        JsonObject again = reply(enroll);
        assertEquals(1, again.get("result").getAsInt());
        assertEquals("emp remote" + RUN + " already exists", again.get("message").getAsString());
    }

    @Test
    void noFingerEnrollsNothing() throws Exception {
        // No file exists at this path, so GetImageEx reports no finger and the enrolment is
        // refused.
        System.setProperty("finger.image", dir.resolve("absent.raw").toString());
        JsonObject refused = reply("{\"cmd\":\"enroll\",\"empID\":\"none" + RUN + "\",\"ipAddr\":\"127.0.0.1\"}");
        assertEquals(1, refused.get("result").getAsInt());
        assertFalse(send("{\"cmd\":\"list\"}").contains("none" + RUN));
    }

    @Test
    void deleteRemovesTheRecordOnce() throws Exception {
        useFinger("deleted");
        reply("{\"cmd\":\"enroll\",\"empID\":\"gone" + RUN + "\",\"ipAddr\":\"127.0.0.1\"}");
        String delete = "{\"cmd\":\"delete\",\"empID\":\"gone" + RUN + "\"}";
        assertEquals(0, reply(delete).get("result").getAsInt());
        assertFalse(send("{\"cmd\":\"list\"}").contains("gone" + RUN));
        // The second delete no longer finds the id and says so in its message.
        assertEquals(" emp gone" + RUN + " not exists ", reply(delete).get("message").getAsString());
    }

    @Test
    void deleteRemovesEveryRecordWithTheId() {
        // Calls EmployeeUtil directly, without the service; with id 7 listed twice, both copies
        // must go, leaving only 8.
        List<EmpData> empList = new CopyOnWriteArrayList<>();
        for (String id : new String[] {"7", "8", "7"}) empList.add(new EmpData(id, "", null, ""));
        assertTrue(EmployeeUtil.deleteEmpData("7", empList));
        assertEquals(1, empList.size());
        assertEquals("8", empList.get(0).getEmp_id());
    }
}
