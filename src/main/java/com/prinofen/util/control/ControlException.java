/*
 * An unchecked exception that carries an explanation and a numeric status (0 unless given); the
 * message is built from them.
 */
package com.prinofen.util.control;

public class ControlException extends RuntimeException {

    public static short BAD_STRING_FORMAT = 1;
    public static short BAD_OBJECT_CLASS = 2;
    public static short NOT_SUPPORTED = 3;

    private String explanation = "";
    private int Status = 0;

    public ControlException() {
        super("Control");
    }

    /**
     * With a status only, the number serves as both message and explanation.
     */
    public ControlException(int status) {
        super(Integer.toString(status));
        Status = status;
        explanation = Integer.toString(status);
    }


    public ControlException(String explanation) {
        super(explanation);
        this.explanation = explanation;
    }

        public ControlException(String explanation, int status) {
        // For example, ("Bad", 2) gives the message "Bad Status=2", while getExplanation returns
        // "Bad".
        super(explanation + " Status=" + status);
        this.explanation = explanation;
        Status = status;
    }


    public String getExplanation() {
        return new String(explanation);
    }

    public int getStatus() {
        return Status;
    }

}
