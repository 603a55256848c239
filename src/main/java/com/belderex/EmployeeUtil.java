/*
 * Provides static helpers over the shared employee list, plus one socket client.
 * clientGetFingerPrint sends a single JSON request line to a biometric server and parses the
 * one-line JSON reply into an EmpData. The list helpers change or read the caller's list in place,
 * matching records by emp_id. They log JSON-like strings where result 0 means success and 1 means
 * failure.
 */
package com.belderex;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EmployeeUtil {
    private static final Logger logger = LogManager.getLogger(EmployeeUtil.class);
    
	
	/**
	 * When the connection or any I/O fails, returns the empty EmpData made first, with every field
	 * null. If the server closes without sending a line, readLine gives null and Gson returns
	 * null, so the result can also be null.
	 */
	public static EmpData clientGetFingerPrint(String ipAddr, int port)
	{
		EmpData empData = new EmpData();
		Request req = new Request();
    	try (Socket client = new Socket(ipAddr, port)) {
    		client.setTcpNoDelay(true);
    		// Each read blocks for at most 10 seconds; a timeout raises an IOException, which
    		// lands in the catch below.
    		client.setSoTimeout(10000);
	    	BufferedReader clientIn = new BufferedReader( new InputStreamReader(client.getInputStream()));
	    	BufferedWriter clientOut = new BufferedWriter( new OutputStreamWriter(client.getOutputStream()));
	    	req.setCmd("remote_bio");
	    	Gson gson = new Gson();
	    	String tmp = gson.toJson(req, Request.class);
	    	// The newline ends the request, matching the one-JSON-object-per-line framing read
	    	// back with readLine.
	    	clientOut.write(tmp + "\n");
	    	clientOut.flush();
	    	logger.info(tmp);
	    	empData = gson.fromJson(clientIn.readLine(), EmpData.class);
	    	clientOut.close();
	        clientIn.close();
	        client.close();
    	}catch(IOException ie)
    	{
    		logger.error("Cannot open socket connection to BioMetric Server");
    	}

    	return empData;
	}

    /**
     * Stores only the Base64 form of the template, with an empty name. When fp is null the list
     * comes back unchanged. No duplicate check is done here, so main calls existEmpData first.
     */
    public static List<EmpData> enrollEmp(String empId, List<EmpData> empList , byte[] fp) {
        EmpData empdata = new EmpData();
        empdata.setEmp_id(empId);
        empdata.setEmp_name("");
        if (fp == null)
        {
            logger.info("{result : 1 , message: empID {} No finger print readed}", empId);
            return empList;
        }
        empdata.setB64S400minutiaeBuffer(b64Encode(fp));
        
        empList.add(empdata);
        logger.info("{result : 0 , message: empID {} Enrolled sucsessful}", empId);
        return empList;
    }

    public static boolean existEmpData(String empID , List<EmpData> empList ){

        // A record with a null emp_id throws NullPointerException here.
        return empList.stream().anyMatch(empData -> empData.getEmp_id().equals(empID));
    }

    public static void listEmpData(List<EmpData> empList){
        List<String> ids= empList.stream().map(empData -> empData.getEmp_id()).collect(Collectors.toList());
        logger.info(ids);
    }

    public static boolean deleteEmpData(String empID , List<EmpData> empList ){

        // removeIf drops every record with that id, so duplicates go together, and it returns true
        // if at least one was removed.
        boolean isExist = empList.removeIf(empData -> empData.getEmp_id().equals(empID));
        if (isExist) logger.info("{result : 0, message: \" empID {} deleted successful\" }", empID);
        else logger.warn("{result : 1, message:  \" empID {} not exists \"}", empID);
        return isExist;
    }

	private static String b64Encode(byte[] fprint) {
		return Base64.getEncoder().encodeToString(fprint);
	}
}
