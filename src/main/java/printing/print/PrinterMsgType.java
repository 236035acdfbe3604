/*
 * Holds the integer codes that mark a message as a state change or a toast.
 */
package printing.print;

public class PrinterMsgType {
        public static final int MESSAGE_STATE_CHANGE = 1;
        public static final int MESSAGE_TOAST = 2;
}
