/*
 * Carries bytes read over Bluetooth. message decodes only the first bytes entries of buffer, using
 * the default charset.
 */
package printing.services;

public class BtMsgReadEvent {
    public String message;
    public byte[] buffer;
    public int bytes;

    public BtMsgReadEvent(int bytes, byte[] buffer){
        this.buffer = buffer;
        this.bytes = bytes;
        this.message = new String(buffer, 0 , bytes);
    }
}
