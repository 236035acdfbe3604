/*
 * Robolectric tests cover Bluetooth receipt printing on the Result, Final_Result, Bill_result and
 * Initializing screens, and the PrintPic raster encoder. Before each test, pairPrinter turns
 * printing on in "myprefs", enables the adapter, bonds one device at PRINTER and points that
 * device's socket at a piped stream, so the bytes a screen writes can be read back as paper. Tests
 * bind through a DeviceListActivity result or a saved "Address" preference, press print, wait for
 * the screen's printing threads to end, then compare the paper with PrintPic's current raster.
 * NATIVE graphics mode makes bitmaps hold real pixels, which the raster checks need.
 */
package printing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;

import com.sellevel.one.AppTestBase;
import com.sellevel.one.Bill_result;
import com.sellevel.one.Final_Result;
import com.sellevel.one.R;
import com.sellevel.one.Result;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

import printing.print.PrintPic;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintingTest extends AppTestBase {

    /**
     * Address of the only bonded device; the list row, the bind result and the saved preference
     * all use it.
     */
    private static final String PRINTER = "00:11:22:AA:BB:CC";
    private static final String NO_PRINTER = "يجب توصيل طابعة";

    /**
     * adapter, paper and socket are set per test by pairPrinter, and paper and socket are replaced
     * by newSocket whenever a fresh connection is needed.
     */
    private BluetoothAdapter adapter;
    private PipedInputStream paper;
    private BluetoothSocket socket;

    @Before
    public void pairPrinter() throws IOException {
        // "printchek" set to "true" shows the print controls; printerButtonsHiddenWhenPrintingOff
        // sets "false".
        app.getSharedPreferences("myprefs", Context.MODE_PRIVATE).edit().putString("printchek", "true").commit();
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(PRINTER);
        shadowOf(device).setName("XP-58");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        newSocket();
    }

    /** Robolectric hands out one socket for every device; a printer hands out a new one per connect. */
    private void newSocket() throws IOException {
        // Resetting the shadow's static state makes the next createRfcommSocketToServiceRecord
        // call hand out a new socket.
        ShadowBluetoothDevice.reset();
        // A 1 MiB pipe buffer holds a whole receipt, 8 + 48 × 820 raster bytes plus 41 more, so
        // the writing thread never blocks waiting for a reader.
        paper = new PipedInputStream(1 << 20);
        socket = adapter.getRemoteDevice(PRINTER)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        shadowOf(socket).setOutputStream(new PipedOutputStream(paper));
    }

    // Guards job 22 on the card receipt: pick the printer in DeviceListActivity, print the receipt with the pin on its row, disconnect.
    @Test
    public void cardReceiptPrintsThroughPickedPrinter() throws IOException {
        Result screen = Robolectric.buildActivity(Result.class, cardExtras()).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.print_card).getVisibility());
        Intent picker = pressBind(screen, R.id.bind_card);
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, picker).setup().get();
        ListView rows = list.findViewById(R.id.paired_devices);
        // Each paired-device row reads as the device name, a newline and the address.
        assertEquals("XP-58\n" + PRINTER, rows.getAdapter().getItem(0));
        // Clicking the row sets the list's result and finishes it; the result is then handed back
        // to the receipt by receiveResult.
        shadowOf(rows).performItemClick(0);
        assertTrue(list.isFinishing());
        shadowOf(screen).receiveResult(picker, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        waitFor(() -> "DeviceConnected".equals(ShadowToast.getTextOfLatestToast()));
        // Once connected, the card receipt hides its bind button.
        assertEquals(View.GONE, screen.findViewById(R.id.bind_card).getVisibility());

        assertReceiptRaster(print(screen, R.id.print_card));
        byte[] raster = PrintPic.getInstance().printDraw();
        // Rows 430 to 459, left 29 bytes (232 dots), must carry ink where the pin sits.
        assertTrue("pin beside its label", inked(raster, 430, 460, 0, 29));
        // Rows 480 to 509 across all 48 bytes must be blank.
        assertFalse("seventh row blank", inked(raster, 480, 510, 0, 48));
        disconnect(screen, R.id.disc_card, R.id.bind_card, R.id.print_card);
        // Disconnecting on this screen also turns Bluetooth off.
        assertFalse(adapter.isEnabled());
    }

    // Guards job 22 on the top-up receipt: bind, print the receipt raster once with the date on its row, disconnect.
    @Test
    public void rechargeReceiptPrints() throws IOException {
        Final_Result screen = Robolectric.buildActivity(Final_Result.class, rechargeExtras()).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.print_recharge).getVisibility());
        // The connected toast text differs between screens, so each call passes the one it
        // expects.
        bindPrinter(screen, R.id.bind_recharge, "تم ربط الطابعة");
        assertReceiptRaster(print(screen, R.id.print_recharge));
        byte[] raster = PrintPic.getInstance().printDraw();
        assertTrue("date beside its label", inked(raster, 580, 610, 0, 29));
        assertFalse("below the date blank", inked(raster, 630, 660, 0, 29));
        disconnect(screen, R.id.disc, R.id.bind_recharge, R.id.print_recharge);
        assertFalse(adapter.isEnabled());
    }

    // Guards job 22 on bill receipts: a printer bound on one receipt still prints the next receipt without binding again.
    @Test
    public void billReceiptsPrintWithPrinterBoundEarlier() throws IOException {
        Bill_result first = Robolectric.buildActivity(Bill_result.class, billExtras()).setup().get();
        assertEquals(View.VISIBLE, first.findViewById(R.id.print_bill).getVisibility());
        bindPrinter(first, R.id.bind_bill, "DeviceConnected");
        assertReceiptRaster(print(first, R.id.print_bill));

        Bill_result next = Robolectric.buildActivity(Bill_result.class, billExtras()).setup().get();
        // The second bill receipt finds the earlier connection and shows its bind button as
        // INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, next.findViewById(R.id.bind_bill).getVisibility());
        assertReceiptRaster(print(next, R.id.print_bill));
        // Printing closes the socket afterwards, even though the printer stays bound.
        assertFalse("print socket closed", socket.isConnected());
        disconnect(next, R.id.disc_bill, R.id.bind_bill, R.id.print_bill);
    }

    // Guards job 22 on a report row: bind, print the report raster, disconnect turns Bluetooth off.
    @Test
    public void reportRowPrints() throws IOException {
        Initializing screen = Robolectric.buildActivity(Initializing.class, reportExtras()).setup().get();
        bindPrinter(screen, R.id.bind, "DeviceConnected");
        assertReceiptRaster(print(screen, R.id.print));
        screen.findViewById(R.id.disconnect).performClick();
        assertFalse(adapter.isEnabled());
    }

    // Guards job 22 with a printer saved on an earlier screen: each print connects, writes the receipt once, closes.
    @Test
    public void savedPrinterPrintsOnceAndClosesSocket() throws IOException {
        // A saved address removes the bind step; each print connects on its own.
        app.getSharedPreferences("Address", Context.MODE_PRIVATE).edit().putString("mDeviceAddress", PRINTER).commit();
        Activity[] screens = {Robolectric.buildActivity(Result.class, cardExtras()).setup().get(),
                Robolectric.buildActivity(Final_Result.class, rechargeExtras()).setup().get(),
                Robolectric.buildActivity(Initializing.class, reportExtras()).setup().get()};
        int[] prints = {R.id.print_card, R.id.print_recharge, R.id.print};
        for (int i = 0; i < screens.length; i++) {
            assertReceiptRaster(print(screens[i], prints[i]));
            assertFalse("print socket closed", socket.isConnected());
            // The previous socket is closed, so the next screen needs a fresh one.
            newSocket();
        }
    }

    // Guards job 22 when the picked printer cannot be reached: the blocking "Connecting..." dialog goes away.
    @Test
    public void failedConnectDismissesDialog() throws IOException {
        // Closing the socket before any connect means the screens' connect attempt cannot succeed.
        socket.close();
        Activity[] screens = {Robolectric.buildActivity(Final_Result.class, rechargeExtras()).setup().get(),
                Robolectric.buildActivity(Initializing.class, reportExtras()).setup().get()};
        int[] binds = {R.id.bind_recharge, R.id.bind};
        for (int i = 0; i < screens.length; i++) {
            Intent picker = pressBind(screens[i], binds[i]);
            shadowOf(screens[i]).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("DeviceAddress", PRINTER));
            // The connecting dialog must appear at once and then close after the failure, checked
            // on both screens.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        }
    }

    // Guards the Settings switch: with printing off the receipts hide print, bind and disconnect.
    @Test
    public void printerButtonsHiddenWhenPrintingOff() {
        // With "printchek" set to "false", the print, bind and disconnect controls are GONE on all
        // three receipt kinds.
        app.getSharedPreferences("myprefs", Context.MODE_PRIVATE).edit().putString("printchek", "false").commit();
        Activity card = Robolectric.buildActivity(Result.class, cardExtras()).setup().get();
        Activity topup = Robolectric.buildActivity(Final_Result.class, rechargeExtras()).setup().get();
        Activity bill = Robolectric.buildActivity(Bill_result.class, billExtras()).setup().get();
        for (int id : new int[] {R.id.print_card, R.id.bind_card, R.id.disc_card}) {
            assertEquals(View.GONE, card.findViewById(id).getVisibility());
        }
        for (int id : new int[] {R.id.print_recharge, R.id.bind_recharge, R.id.disc}) {
            assertEquals(View.GONE, topup.findViewById(id).getVisibility());
        }
        for (int id : new int[] {R.id.print_bill, R.id.bind_bill, R.id.disc_bill}) {
            assertEquals(View.GONE, bill.findViewById(id).getVisibility());
        }
    }

    // Guards PrintPic's GS v 0 raster: header, row padding to whole bytes, MSB-first dots, darkness over white paper.
    @Test
    public void printPicRasterOfKnownBitmap() {
        // Worked raster: the 10-dot width pads to 2 bytes per row. After the GS v 0 header (1D 76
        // 30 00), 2,0 gives the width in bytes and 2,0 the row count. Row 0 inks dots 0, 2 and 5
        // (black, grey 127, half-alpha black) in byte 0, giving 1010 0100 = 0xA4, and dot 9 in
        // byte 1 as bit 6, giving 0x40. Grey 128 and transparent stay white.
        Bitmap bitmap = Bitmap.createBitmap(10, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        bitmap.setPixel(0, 0, Color.BLACK);
        bitmap.setPixel(2, 0, Color.rgb(127, 127, 127));
        bitmap.setPixel(3, 0, Color.rgb(128, 128, 128));
        bitmap.setPixel(4, 0, Color.TRANSPARENT);
        bitmap.setPixel(5, 0, Color.argb(128, 0, 0, 0));
        bitmap.setPixel(9, 0, Color.BLACK);
        // Row 1 is all black except dot 1, whose alpha 127 over white is light enough to stay
        // white: 1011 1111 = 0xBF, then dots 8 and 9 give 0xC0.
        for (int x = 0; x < 10; x++) {
            bitmap.setPixel(x, 1, x == 1 ? Color.argb(127, 0, 0, 0) : Color.BLACK);
        }
        PrintPic.getInstance().init(bitmap);
        assertArrayEquals(new byte[] {0x1D, 0x76, 0x30, 0x00, 2, 0, 2, 0, (byte) 0xA4, 0x40, (byte) 0xBF, (byte) 0xC0},
                PrintPic.getInstance().printDraw());
        // A recycled bitmap gives an empty raster.
        bitmap.recycle();
        PrintPic.getInstance().init(bitmap);
        assertEquals(0, PrintPic.getInstance().printDraw().length);
    }

    /**
     * getNextStartedActivityForResult returns the picker intent the bind button started, which
     * must target DeviceListActivity.
     */
    private Intent pressBind(Activity screen, int bind) {
        screen.findViewById(bind).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(DeviceListActivity.class.getName(), picker.getComponent().getClassName());
        return picker;
    }

    /**
     * Skips the device list and answers the picker directly with RESULT_OK and a "DeviceAddress"
     * extra, then waits for the screen's connected toast.
     */
    private void bindPrinter(Activity screen, int bind, String connected) {
        Intent picker = pressBind(screen, bind);
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("DeviceAddress", PRINTER));
        waitFor(() -> connected.equals(ShadowToast.getTextOfLatestToast()));
    }

    private byte[] print(Activity screen, int print) throws IOException {
        screen.findViewById(print).performClick();
        // Printing runs on threads whose class is nested in the screen's class, so the wait lasts
        // until none of them is alive before the paper is read.
        String threads = screen.getClass().getName() + "$";
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.isAlive() && t.getClass().getName().startsWith(threads)));
        // Every byte written so far is read back; the assertion checks that read returned all of
        // them in one call.
        byte[] sent = new byte[paper.available()];
        assertEquals(sent.length, paper.read(sent));
        return sent;
    }

    /**
     * After disconnect, the saved address is gone, bind is VISIBLE again and a new print attempt
     * only shows the no-printer toast.
     */
    private void disconnect(Activity screen, int disc, int bind, int print) {
        screen.findViewById(disc).performClick();
        assertNull(app.getSharedPreferences("Address", Context.MODE_PRIVATE).getString("mDeviceAddress", null));
        assertEquals(View.VISIBLE, screen.findViewById(bind).getVisibility());
        screen.findViewById(print).performClick();
        assertEquals(NO_PRINTER, ShadowToast.getTextOfLatestToast());
    }

    private static void assertReceiptRaster(byte[] sent) {
        byte[] raster = PrintPic.getInstance().printDraw();
        // 48 bytes per row (384 dots) × 820 rows plus the 8-byte header gives 39368 bytes.
        assertEquals(8 + 48 * 820, raster.length);
        // The paper holds the raster plus 41 more bytes, so a second copy of the raster would
        // break the length check.
        assertEquals("receipt written once", raster.length + 41, sent.length);
        // Header bytes 48,0 give a width of 48 bytes, and 0x34,0x03 give the height 0x0334 = 820
        // rows, both low byte first.
        assertArrayEquals(new byte[] {0x1D, 0x76, 0x30, 0x00, 48, 0, 0x34, 0x03}, Arrays.copyOf(sent, 8));
        assertArrayEquals(raster, Arrays.copyOf(sent, raster.length));
        // The top 170 rows must be blank and rows 170 to 209 inked.
        assertFalse(inked(raster, 0, 170, 0, 48));
        assertTrue(inked(raster, 170, 210, 0, 48));
    }

    /**
     * Checks rows fromRow up to toRow and bytes fromByte up to toByte, both ends exclusive, at
     * offset 8 + y × 48 + b, so it assumes the 8-byte header and 48-byte rows asserted above.
     */
    private static boolean inked(byte[] raster, int fromRow, int toRow, int fromByte, int toByte) {
        for (int y = fromRow; y < toRow; y++) {
            for (int b = fromByte; b < toByte; b++) {
                if (raster[8 + y * 48 + b] != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Extras for a card receipt, with pin codes, serial, tax and total in the types the screen
     * reads.
     */
    private Intent cardExtras() {
        return new Intent(app, Result.class).putExtra("Title", "كارت فودافون 10").putExtra("amount", 10f)
                .putExtra("transaction", "17").putExtra("charge_code", "123456789012")
                .putExtra("short_code", "*858*123456789012#").putExtra("long_code", "1234-5678-9012")
                .putExtra("serial", "SN000017").putExtra("added_tax", 1.4f).putExtra("total", 11.4f)
                .putExtra("pos", 1001).putExtra("date", "2026-12-17 11:02:00");
    }

    private Intent rechargeExtras() {
        return new Intent(app, Final_Result.class).putExtra("Title", "etisalat").putExtra("amount", 25f)
                .putExtra("status", 1).putExtra("pos", 1001).putExtra("phone", "01112345678")
                .putExtra("msg", "تمت العملية بنجاح").putExtra("service", "شحن اتصالات")
                .putExtra("transaction", "18").putExtra("date", "2026-12-17 11:03:00")
                .putExtra("added_tax", 3.5f).putExtra("total", 28.5f);
    }

    private Intent reportExtras() {
        return new Intent(app, Initializing.class).putExtra("title", "41").putExtra("body", "1001")
                .putExtra("type", "شحن فودافون").putExtra("opdate", "2026-12-17 11:02:00")
                .putExtra("client", "01001234567").putExtra("price", "50.00");
    }

    private Intent billExtras() {
        return new Intent(app, Bill_result.class).setAction("Bill_Result").putExtra("service", "فاتورة فودافون")
                .putExtra("customer", "أحمد علي").putExtra("phone", "01001234567").putExtra("amount", 120f)
                .putExtra("fees", 2f).putExtra("total", 122f).putExtra("pos", 1001)
                .putExtra("date", "2026-12-17 11:04:00");
    }
}
