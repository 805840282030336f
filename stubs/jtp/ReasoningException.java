// Stand-in for the JTP reasoner (jtp.ReasoningException), which no registry serves.
package jtp;

public class ReasoningException extends Exception {
    public ReasoningException(String message) {
        super(message);
    }

    public ReasoningException(String message, Throwable cause) {
        super(message, cause);
    }
}
