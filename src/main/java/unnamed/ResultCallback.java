/*
 * Receives an operation's outcome as an int code, an error or an object.
 */
package unnamed;

public interface ResultCallback {
	public void onInt (int code);
	
	public void onError (Exception e);

	public void onObject(Object o);
}
