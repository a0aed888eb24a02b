package org.synorel.businessdata.component;

import java.io.PrintStream;

import org.synorel.util.str.StringHelper;

/**
 * ComponentIDException is thrown as an error in ComponentID methods.
 */
public class ComponentIDException extends Exception {
	// Following hold a reference to a root exception.
	private Exception rootEx;

	/**
	 * Constructor of ComponentIDException.
	 */
	public ComponentIDException() {
		this(null, null);
	}

	/**
	 * Constructor of ComponentIDException, given a String containing
	 * additional information about the error.
	 */
	public ComponentIDException(String msg) {
		this(msg, null);
	}

	/**
	 * Constructor of ComponentIDException, given a String containing
	 * additional information about the error, and a reference to a root
	 * exception.
	 */
	public ComponentIDException(String msg, Exception root) {
		super(msg);

		// Kept separately from the standard Throwable cause, so getCause() stays null for this
		// exception.
		rootEx = root;
	}

	/**
	 * Returns the root exception's reference or null if no such exception
	 * exists.
	 */
	public Exception getRootException() {
		return (this.rootEx);
	}

	/**
	 * Returns the full class location of this Exception.
	 */
	public String toString() {
		return (getClass().getName() + ":" + this.getMessage());
	}

	/**
	 * Prints this exception's stack trace output, followed by any root
	 * exception's stack information.
	 */
	public void printStackTrace(PrintStream ps) {
		super.printStackTrace(ps);

		if (getRootException() != null) {
			ps.print("Caused by ");
			getRootException().printStackTrace(ps);
		}
	}

	/**
	 * Public method to get all messages stored in a chain of exception. This
	 * method follows a chain of causes from the highest level exception that
	 * occur to the original exception and produces a stack trace
	 * 
	 * @param th
	 *            The Exception that you want to construct a message string
	 * @return A formatted string with the exceptions in order
	 */
	public static String getAllMessages(Throwable th) {
		// Follows only getCause(), not rootEx, so a root exception stored here is not included.
		return th.getClass().getName() + ":" + th.getMessage() + "\n"
				+ StringHelper.getStackTrace(th)
				+ (th.getCause() == null ? "" : "  \ncaused by "
						+ getAllMessages(th.getCause()));
	}
}
