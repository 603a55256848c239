/*
 * Holds one employee record: an id, a name, and the fingerprint template both as raw bytes and as
 * a Base64 string. Gson builds it through the no-arg constructor when reading the fingers file or
 * a socket reply. EmployeeUtil fills only the Base64 field on enrolment, and LibraryUtil decodes
 * it back into the byte field before matching.
 */
package com.belderex;

import java.io.Serializable;

public class EmpData implements Serializable {

    /**
     * Static, so Gson leaves it out of the JSON; it only fixes the Java serialization version.
     */
    static final long serialVersionUID = 1L;
	private String emp_id;
    private String emp_name;
    /**
     * Empty on enrolment; findEmpByFinger fills it from the Base64 field on the shared record
     * objects.
     */
    private byte [] SG400minutiaeBuffer;
    private String b64S400minutiaeBuffer;

    public EmpData (String emp_id , String emp_name,
                     byte [] SG400minutiaeBuffer,
                    String b64S400minutiaeBuffer
        ){

        this.emp_id= emp_id ;
        this.emp_name=emp_name;
        this.SG400minutiaeBuffer=SG400minutiaeBuffer;
        this.b64S400minutiaeBuffer=b64S400minutiaeBuffer;
    }

    /**
     * Package-private so Gson and the helpers in this package can create an empty record and fill
     * it through setters.
     */
    EmpData() {}

    public String getEmp_id() {
        return emp_id;
    }

    public void setEmp_id(String emp_id) {
        this.emp_id = emp_id;
    }

    public String getEmp_name() {
        return emp_name;
    }

    public void setEmp_name(String emp_name) {
        this.emp_name = emp_name;
    }

    public byte[] getSG400minutiaeBuffer() {
        return SG400minutiaeBuffer;
    }

    
    public void setSG400minutiaeBuffer(byte[] SG400minutiaeBuffer) {
        this.SG400minutiaeBuffer = SG400minutiaeBuffer;
    }

    public String getB64S400minutiaeBuffer() {
        return b64S400minutiaeBuffer;
    }

    public void setB64S400minutiaeBuffer(String b64S400minutiaeBuffer) {
        this.b64S400minutiaeBuffer = b64S400minutiaeBuffer;
    }
}
