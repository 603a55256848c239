/*
 * Reply fields set one by one; the tests read the service's replies as JSON objects with these
 * same names: result, message and emp.
 */
package com.belderex;

public class Response {

    private int result;
    private String message;
    private String emp;

    public void setResult(int result) {
        this.result = result;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setEmp(String emp) {
        this.emp = emp;
    }
}
