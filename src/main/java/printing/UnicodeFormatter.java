package printing;

/**
 * Formats bytes as hex digits for the debug output of the print screens.
 */
public class UnicodeFormatter {

    private static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

    /**
     * Returns the two hex digits of b, high nibble first. For example, 0x2C gives "2c" and -1
     * gives "ff".
     */
    public static String byteToHex(byte b) {
        char[] array = { HEX_DIGITS[(b >> 4) & 0x0f], HEX_DIGITS[b & 0x0f] };
        return new String(array);
    }
}
