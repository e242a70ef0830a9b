/*
 * A checked exception raised before a service call, as when getKurs refuses a currency that has no
 * service code. It only passes its message and cause to Exception.
 */
package rs.evvinor.webservice.client.nbs;

public class NBSException extends Exception {
	 
	private static final long serialVersionUID = -3922352779488267804L;
	
	public NBSException() {
		super();
	}
    public NBSException(String message) {
    	super(message);
    }
    public NBSException(String message, Throwable cause) {
    	super(message, cause);
    }	    

}
