// Stand-in for SpatiaLite's Java binding (jsqlite.Exception), which is not served: the checked
// exception its calls throw.
package jsqlite;

public class Exception extends java.lang.Exception {

	public Exception(String message) {
		super(message);
	}
}
