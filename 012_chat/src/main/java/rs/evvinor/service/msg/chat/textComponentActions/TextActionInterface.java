/*
 * Contract for a chat-text action, identified by its type string.
 */
package rs.evvinor.service.msg.chat.textComponentActions;

public interface TextActionInterface {
	
	public void run(String target,String task,String args);
	
	public String getType();

}
