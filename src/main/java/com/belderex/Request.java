/*
 * Plain data holder for one client request, filled by Gson from a JSON line: a command string, an
 * employee id and the address whose reader should capture the fingerprint.
 */
package com.belderex;

public class Request {

    private String cmd;
    private String empID;
    private String ipAddr;

    public Request() {
    }

    public Request(String cmd, String empID, String ipAddr) {
        this.cmd = cmd;
        this.empID = empID;
        this.ipAddr = ipAddr;
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getEmpID() {
        return empID;
    }

    public void setEmpID(String empID) { this.empID = empID; }

    public String getIpAddr() {
        return ipAddr;
    }

    public void setIpAddr(String ipAddr) {
        this.ipAddr = ipAddr;
    }


}
