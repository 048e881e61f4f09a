package renmevan.sketsa.canvas;

/**
 * Unchecked, so canvas code can throw it through Swing and Batik callbacks without declaring it.
 * Callers are not forced to catch it.
 */
public class CanvasException extends RuntimeException {
    /**
     * Constructs a new CanvasException.
     */
    public CanvasException() {
        super();
    }

    /**
     * Constructs a new CanvasException with the specified detail message.
     *
     * @param msg the detail message
     */
    public CanvasException(String msg) {
        super(msg);
    }

    /**
     * Constructs a new CanvasException with the specified detail message
     * and cause.
     *
     * @param msg the detail message
     * @param cause the cause (which is saved for later retrieval by the
     *              <code>Throwable.getCause()</code> method).
     *              (A <code>null</code> value is permitted, and indicates
     *                  that the cause is nonexistent or unknown.)
     */
    public CanvasException(String msg, Throwable cause) {
        super(msg, cause);
    }


    /**
     * Constructs a new CanvasException with the specified cause
     * and a detail message of (cause==null ? null : cause.toString())
     * (which is typically the class and detail message of cause).
     *
     * @param cause the cause (which is saved for later retrieval by the
     *              <code>Throwable.getCause()</code> method).
     *              (A <code>null</code> value is permitted, and indicates
     *                  that the cause is nonexistent or unknown.)
     */
    public CanvasException(Throwable cause) {
        // With this constructor the message comes from cause.toString(), so a null cause leaves
        // both the cause and the message null.
        super(cause);
    }
}
