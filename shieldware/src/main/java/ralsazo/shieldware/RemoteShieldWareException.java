/*
 * Turns an error report from a remote peer into a Java exception. A map with keys such as Name,
 * Description, Function, File, Line, Item and TraceStack is either given directly or decoded from
 * bytes by the shared ShieldWareSerializer, and pullData copies its entries into public fields.
 * The printStackTrace overrides first write the remote frames built from those fields, then the
 * ordinary local trace, and getMessage joins the name with the optional item.
 */
package ralsazo.shieldware;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Map;

public class RemoteShieldWareException extends Exception {

    static protected ShieldWareSerializer serializer = new ShieldWareSerializer();
  
    public Object item;  // opt
    public String clazz; // opt
    public String name;   // man
    /**
     * Each element is read back as a map with Function, File and Line entries by
     * writeRemoteStackTrace.
     */
    public Object[] remoteStackTrace; // man
    public String function; // man
    public String file;     // man
    public Integer line;     // man
    public String description; // man

    public String getName() { return name; }
    public String getGeneralDescription() { return description; }
    
    /**
     * Each cast throws ClassCastException if the map holds another type under that key; clazz is
     * always cleared.
     */
    protected void pullData(Map data) {
    	item = data.get("Item");
    	name = (String) data.get("Name");
    	description = (String) data.get("Description");
    	function = (String) data.get("Function");
    	file = (String) data.get("File");
    	line = (Integer) data.get("Line");
    	clazz = null;
    	remoteStackTrace = (Object[]) data.get("TraceStack");
    }
    
    public RemoteShieldWareException(Map exceptionData, Throwable rethrownException) {
        if ( rethrownException != null) {
            initCause(rethrownException);
        }
        pullData(exceptionData);
    }

    public RemoteShieldWareException(Map exceptionData) {
        this(exceptionData, null);
    }
    
	public RemoteShieldWareException(byte[] serialExceptionData, Throwable rethrownException) {
	    if ( rethrownException != null) {
        	this.initCause(rethrownException);
        }
        ByteArrayInputStream byteArray = new ByteArrayInputStream(serialExceptionData);
        DataInputStream data = new DataInputStream(byteArray);
        // A version mismatch in deserialize throws a RuntimeException out of this constructor,
        // while an IOException is only printed and leaves every field null.
        try {
        	pullData( (Map) serializer.deserialize(data) );
        } catch (IOException e) {
        	System.out.println("BAD EXCEPTION SERIALAZTION");
        }
	}
	
	public RemoteShieldWareException(byte[] serialExceptionData) {
		this(serialExceptionData, null);
	}
	
    protected void writeRemoteStackTrace(BufferedWriter buffer) throws IOException {
        // toString goes through getMessage, so the first line carries the name and item; the next
        // line is the frame held in this object's own function, file and line fields.
        buffer.write(toString());
        buffer.newLine();
        buffer.write("(Remote) at " + function + "(" + file + ":" + line + ")");
        buffer.newLine();
        for ( int i = 0; i < remoteStackTrace.length; i++ ) {
        	Map where = (Map) remoteStackTrace[i];
            String f = (String) where.get("Function"); 
            String fil = (String) where.get("File"); 
            Integer ln = (Integer) where.get("Line");
            buffer.write("(Remote) at " + f + "(" + fil + ":" + ln + ")");
            buffer.newLine();
        }
        // The writer wraps the caller's stream, so without this flush the remote lines could stay
        // buffered and appear after the local trace or not at all.
        buffer.flush();
    }
    
    public void printStackTrace() {
        try {
            // Collects the remote lines in memory, then prints them to System.err ahead of the
            // local trace.
            ByteArrayOutputStream s = new ByteArrayOutputStream();
            writeRemoteStackTrace(new BufferedWriter(new OutputStreamWriter(s)));
            System.err.print(s.toString());
        } catch (IOException e) { }
        super.printStackTrace();
    }
    
    public void printStackTrace(PrintStream s) {
        try {
            writeRemoteStackTrace(new BufferedWriter(new OutputStreamWriter(s)));
        } catch (IOException e) { }
        super.printStackTrace(s);
    }
    
    public void printStackTrace(PrintWriter s) {
        try {
            writeRemoteStackTrace(new BufferedWriter(s));
        } catch (IOException e) { }
        super.printStackTrace(s);
    }
    
    public String getMessage() {
    	// With name "Timeout" and item 42 this returns "Timeout : 42"; without an item it is the
    	// name alone, possibly null.
    	if ( item != null ) {
    	    return name + " : " + item.toString();
    	} else {
    		return name;
    	}
    }
}
