/*
 * Shows a finished charge transaction read from the launching Intent's extras and prints it as a
 * receipt image to a Bluetooth printer. To bind a printer, the bind button may first ask to enable
 * Bluetooth, then opens DeviceListActivity; onActivityResult saves the chosen address in the
 * "Address" preferences and starts run() on a background thread to connect mBluetoothSocket, and
 * mHandler dismisses the progress dialog once connected. The print button starts a thread that
 * draws labels and values onto a drawable with defaultdrawTextToBitmap and turns the result into
 * printer bytes with getBytes. It writes those bytes either over a fresh socket to the saved
 * address or over the socket from run(). The "myprefs" preferences decide which buttons show and
 * which receipt layout and font size are used.
 */
package com.sellevel.one;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Set;
import java.util.UUID;

import printing.DeviceListActivity;
import printing.UnicodeFormatter;
import printing.print.PrintPic;
import printing.print.PrintQueue;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Implements Runnable so that onActivityResult can pass this activity to a new Thread, and run()
 * does the blocking socket connect off the UI thread.
 */
public class Result extends Activity implements Runnable {
    /**
     * Written by run() on the connect thread and read by the print thread, the disconnect button
     * and onDestroy; the print thread uses its connected state to choose a write path.
     */
    private BluetoothSocket mBluetoothSocket;
    BluetoothAdapter mBluetoothAdapter;
    /**
     * Service record UUID used to create the RFCOMM socket in both run() and the print thread's
     * fresh-socket path.
     */
    private UUID applicationUUID = UUID
            .fromString("00001101-0000-1000-8000-00805F9B34FB");
    private ProgressDialog mBluetoothConnectProgressDialog;
    private static final int REQUEST_ENABLE_BT = 2;
    BluetoothDevice mBluetoothDevice;
    SharedPreferences prefs;
    protected static final String TAG = "TAG";
    private static final int REQUEST_CONNECT_DEVICE = 1;
    /**
     * Shared output stream that each write path reassigns before writing, so it only holds the
     * stream of the most recent print.
     */
    OutputStream os;

    public String getEncoding() {
        return mEncoding;
    }

    public void setEncoding(String mEncoding) {
        this.mEncoding = mEncoding;
    }

    private String mEncoding;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The fullscreen flag and the no-title feature are set before super.onCreate and
        // setContentView, because requestFeature fails once content has been added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);


        // Sets the default font for views inflated through the context that attachBaseContext
        // wraps.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Luma-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        super.onCreate(savedInstanceState);

        setContentView(R.layout.result_layout);
        final Button bind = (Button) findViewById(R.id.bind_card);
        // initially when the app is opened this pref is false
        final SharedPreferences printer_id = getSharedPreferences("Address", Context.MODE_PRIVATE);
        // True only after onActivityResult saved a printer and run() has not reset it; it is read
        // once here to decide whether bind is hidden further down.
        boolean connected = printer_id.getBoolean("connected", false);
        bind.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The adapter is fetched on each click and stored in the field, because
                // onActivityResult later uses it to resolve the chosen address.
                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // A null default adapter means the device has no Bluetooth, so only a toast is
                // shown.
                if (mBluetoothAdapter == null) {
                    Toast.makeText(Result.this, "يجب إختيار طابعة وتوصيلها", Toast.LENGTH_LONG).show();
                } else {
                    // When Bluetooth is off, the device picker is not opened here;
                    // onActivityResult opens it under REQUEST_ENABLE_BT once the user turns
                    // Bluetooth on.
                    if (!mBluetoothAdapter.isEnabled()) {
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                    } else {
                        ListPairedDevices();
                        Intent connectIntent = new Intent(Result.this,
                                DeviceListActivity.class);
                        startActivityForResult(connectIntent,
                                REQUEST_CONNECT_DEVICE);
                    }
                }
            }

        });
        final Button disconnect = (Button) findViewById(R.id.disc_card);
        disconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter field is null if bind was never pressed in this screen, and then
                // only the socket is closed.
                if(mBluetoothAdapter!= null) {
                    mBluetoothAdapter.disable();
                }
                // Closing does not null the field, so afterwards mBluetoothSocket.isConnected() is
                // false and the print thread takes its first path.
                closeSocket(mBluetoothSocket);
                bind.setVisibility(View.VISIBLE);

                // Clearing "Address" removes both the saved address and the connected flag, so a
                // later print click shows the connect-a-printer toast and the next onCreate leaves
                // bind visible.
                SharedPreferences.Editor editor = printer_id.edit();
                editor.clear().apply();
            }
        });

        Button print = (Button) findViewById(R.id.print_card);
        print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // The extras are read again on each click, so the receipt uses the same values
                // that onCreate shows on screen.
                Bundle passedData = getIntent().getExtras();
                String currentTitle = passedData.getString("Title");
                // getFloat returns 0.0f when a key is missing; String.valueOf then gives "0.0",
                // and an amount of 10 prints as "10.0".
                Float _amount = passedData.getFloat("amount");
                Float _tax = passedData.getFloat("added_tax");
                Float _total = passedData.getFloat("total");

                String _transaction = passedData.getString("transaction");
                String _charge_code = passedData.getString("charge_code");
                String _short_code = passedData.getString("short_code");
                // The long code is never placed on the receipt. The seventh row is passed as ""
                // for both its label and its value.
                String _serial = passedData.getString("serial");
                int pos = passedData.getInt("pos");
                String date = passedData.getString("date");

                SharedPreferences printer_id = getSharedPreferences("Address", Context.MODE_PRIVATE);
                final String Device_id = printer_id.getString("mDeviceAddress", null);
                // Connecting and writing block, so both happen on this thread; it is started below
                // only when an address has been saved.
                Thread t = new Thread() {

                    public void run() {

                        // First write path. It opens a new socket to the saved address when no
                        // printer is connected in this screen, and closes it once written.
                        if (Device_id != null && (mBluetoothSocket == null || !mBluetoothSocket.isConnected())) {
                            BluetoothSocket printerSocket = null;
                            try {
                                // Connect to the saved printer on a fresh socket
                                BluetoothAdapter printerAdapter = BluetoothAdapter.getDefaultAdapter();
                                // Turns Bluetooth on if it is off, so the saved address can be
                                // reached without going through the bind flow again.
                                printerAdapter.enable();
                                BluetoothDevice printerDevice = printerAdapter
                                        .getRemoteDevice(Device_id);
                                printerSocket = printerDevice
                                        .createRfcommSocketToServiceRecord(applicationUUID);
                                // Discovery is cancelled before connect, because a running
                                // discovery slows the connection.
                                printerAdapter.cancelDiscovery();
                                printerSocket.connect();


                                os = printerSocket.getOutputStream();

                                String servicename = "الخدمة :";
                                String trans = "رقم العملية :";
                                String _card_val = "فئة الشحن :";
                                String tax = "الضريبة :";
                                String totalval = "المطلوب(شاملة) :";
                                String _card_code = "كود الكارت :";
                                String short_code = "كود مختصر :";
                                String _serial_code = "رقم السيريال :";
                                String posnum = "منفذ البيع :";
                                String transdate = "تاريخ العملية :";
                                // These strings fill the value column, drawn at x 0, while the
                                // Arabic labels above fill the column at x 235, row by row in the
                                // same order.
                                String string_amount = String.valueOf(_amount);
                                String string_tax= String.valueOf(_tax);
                                String string_total= String.valueOf(_total);
                                String string_pos= String.valueOf(pos);

                                SharedPreferences prefs = getSharedPreferences("myprefs",
                                        Context.MODE_PRIVATE);
                                // The "font" preference picks the layout. "small" or no value uses
                                // untitled4 at size 12 starting at y 200; "big" uses untitled41 at
                                // size 25 starting at y 150; any other stored value matches no
                                // branch, and nothing is written.
                                String detect_option = prefs.getString("font", null);
                                if (detect_option != null && detect_option.equals("small")) {
                                Bitmap bitmap2 = defaultdrawTextToBitmap(Result.this, R.drawable.untitled4,
                                        servicename, trans, _card_val, tax, totalval,
                                        _card_code, "", short_code, _serial_code,
                                        posnum, transdate,
                                        currentTitle, _transaction, string_amount,string_tax,string_total
                                        , _charge_code, "", _short_code, _serial, string_pos, date,
                                        12, 200);
                                byte[] bytes = getBytes(bitmap2);
                                    os.write(bytes);
                                // The separator goes after the image bytes as plain ASCII text,
                                // which sets off one receipt from the next on the paper.
                                String separator="                   \n*********************";
                                os.write(separator.getBytes());


                                } else if (detect_option != null && detect_option.equals("big")) {
                                    Bitmap bitmap2 = defaultdrawTextToBitmap(Result.this, R.drawable.untitled41,
                                            servicename, trans, _card_val, tax, totalval,
                                            _card_code, "", short_code, _serial_code,
                                            posnum, transdate,
                                            currentTitle, _transaction, string_amount, string_tax, string_total
                                            , _charge_code, "", _short_code, _serial, string_pos, date,
                                            25, 150);
                                    byte[] bytes = getBytes(bitmap2);
                                    os.write(bytes);
                                    String separator = "                   \n*********************";
                                    os.write(separator.getBytes());

                                } else if (detect_option == null) {
                                        Bitmap bitmap2 = defaultdrawTextToBitmap(Result.this, R.drawable.untitled4,
                                                servicename, trans, _card_val, tax, totalval,
                                                _card_code, "", short_code, _serial_code,
                                                posnum, transdate,
                                                currentTitle, _transaction, string_amount, string_tax, string_total
                                                , _charge_code, "", _short_code, _serial, string_pos, date,
                                                12, 200);
                                        byte[] bytes = getBytes(bitmap2);
                                        os.write(bytes);
                                        String separator = "                   \n*********************";
                                        os.write(separator.getBytes());


                                }


                            } catch (Exception e) {
                                // Connect and write failures are logged and shown to the user.
                                Log.e("Main", "Exe ", e);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(Result.this, "حدث خطأ أثناء الطباعة", Toast.LENGTH_LONG).show();
                                    }
                                });
                            } finally {
                                // The fresh socket is closed whether the write worked or not; the
                                // mBluetoothSocket from run() stays open.
                                closeSocket(printerSocket);
                            }

                        }

                        // Second write path, through mBluetoothSocket, which only run() sets. When
                        // that socket is connected, the first path is skipped and the receipt is
                        // written here. When it is null, the NullPointerException lands in the
                        // catch below and is logged.
                        try {

                            os = mBluetoothSocket.getOutputStream();
                            String servicename = "الخدمة :";
                            String trans = "رقم العملية :";
                            String _card_val = "فئة الشحن :";
                            String tax = "الضريبة :";
                            String totalval = "المطلوب(شاملة) :";
                            String _card_code = "كود الكارت :";
                            String short_code = "كود مختصر :";
                            String _serial_code = "رقم السيريال :";
                            String posnum = "منفذ البيع :";
                            String transdate = "تاريخ العملية :";
                            String string_amount = String.valueOf(_amount);
                            String string_tax= String.valueOf(_tax);
                            String string_total= String.valueOf(_total);
                            String string_pos= String.valueOf(pos);
                            SharedPreferences prefs = getSharedPreferences("myprefs",
                                    Context.MODE_PRIVATE);
                            String detect_option = prefs.getString("font", null);
                            if (detect_option != null && detect_option.equals("small")) {

                                    Bitmap bitmap2 = defaultdrawTextToBitmap(Result.this, R.drawable.untitled4,
                                            servicename, trans, _card_val, tax, totalval,
                                            _card_code, "", short_code, _serial_code,
                                            posnum, transdate,
                                            currentTitle, _transaction, string_amount, string_tax, string_total
                                            , _charge_code, "", _short_code, _serial, string_pos, date,
                                            12, 200);
                                    byte[] bytes = getBytes(bitmap2);
                                    os.write(bytes);
                                   String  separator="                   \n*********************";
                                    os.write(separator.getBytes());


                            }else
                            if (detect_option != null && detect_option.equals("big")) {
                                Bitmap bitmap2 = defaultdrawTextToBitmap(Result.this, R.drawable.untitled41,
                                        servicename, trans, _card_val, tax, totalval,
                                        _card_code, "", short_code, _serial_code,
                                        posnum, transdate,
                                        currentTitle, _transaction, string_amount, string_tax, string_total
                                        , _charge_code, "", _short_code, _serial, string_pos, date,
                                        25, 150);
                                byte[] bytes = getBytes(bitmap2);
                                os.write(bytes);
                                String  separator="                   \n*********************";
                                os.write(separator.getBytes());
                            }else
                                if (detect_option == null) {
                                    Bitmap bitmap2 = defaultdrawTextToBitmap(Result.this, R.drawable.untitled4,
                                            servicename, trans, _card_val, tax, totalval,
                                            _card_code, "", short_code, _serial_code,
                                            posnum, transdate,
                                            currentTitle, _transaction, string_amount, string_tax, string_total
                                            , _charge_code, "", _short_code, _serial, string_pos, date,
                                            12, 200);
                                    byte[] bytes = getBytes(bitmap2);
                                    os.write(bytes);
                                    String separator="                   \n*********************";
                                    os.write(separator.getBytes());
                                }

                        } catch (Exception e) {
                            Log.e("Main", "Exe ", e);
                        }

                    }

                };


                // Without a saved address the thread is not started, so neither write path runs
                // and the user is told to connect a printer.
                if (Device_id == null) {
                    Toast.makeText(Result.this, "يجب توصيل طابعة", Toast.LENGTH_LONG).show();
                } else {
                    t.start();
                }

            }

        });




        // The same preferences file that the print thread reads for "font" also holds "printchek",
        // which decides whether any printing button shows.
        prefs = getSharedPreferences("myprefs",
                Context.MODE_PRIVATE);
        String checked = prefs.getString("printchek", null);
        // Only the exact string "true" shows the three buttons; a missing or other value hides
        // them with GONE, which also frees their layout space.
        if(checked!= null && checked.equals("true")){
            print.setVisibility(View.VISIBLE);
            bind.setVisibility(View.VISIBLE);
            disconnect.setVisibility(View.VISIBLE);
        }else{
            bind.setVisibility(View.GONE);
            disconnect.setVisibility(View.GONE);
            print.setVisibility(View.GONE);
        }


        // This runs after the visibility block, so a saved connected flag makes bind INVISIBLE
        // even when printchek had set it to GONE; it keeps its space but cannot be seen.
        if (connected) {
            bind.setVisibility(View.INVISIBLE);
        }


        // getExtras may return null if the Intent carries no extras, and every read below expects
        // the caller to have supplied them.
        Bundle passedData = getIntent().getExtras();
        String currentTitle = passedData.getString("Title");
        Float _amount = passedData.getFloat("amount");


        String _transaction = passedData.getString("transaction");
        String _charge_code = passedData.getString("charge_code");
        String _short_code = passedData.getString("short_code");
        // The long code is shown on screen here, although the receipt leaves that row empty.
        String _long_code = passedData.getString("long_code");
        String _serial = passedData.getString("serial");
        int pos = passedData.getInt("pos");
        String date = passedData.getString("date");

        final TextView currentservice = (TextView) findViewById(R.id.caustomername);
        TextView transaction = (TextView) findViewById(R.id.transaction);
        TextView charge_code = (TextView) findViewById(R.id.charge_code);
        TextView short_code = (TextView) findViewById(R.id.short_code);
        TextView long_code = (TextView) findViewById(R.id.long_code);
        TextView serialnumber = (TextView) findViewById(R.id.serialnumber);
        TextView cardvalue = (TextView) findViewById(R.id.bill_value);
        TextView salesplace = (TextView) findViewById(R.id.salesplace);
        TextView optime = (TextView) findViewById(R.id.operationtime);
        TextView added_tax = (TextView) findViewById(R.id.added_tax);


        currentservice.setText(currentTitle);
        // Concatenating with "" turns the Float into text, so an amount of 5 shows as "5.0".
        cardvalue.setText("" + _amount);
        transaction.setText(_transaction);
        charge_code.setText(_charge_code);
        short_code.setText(_short_code);
        long_code.setText(_long_code);
        serialnumber.setText(_serial);
        salesplace.setText("" + pos);
        optime.setText(date);
        added_tax.setText("" + (int) (_amount * 0.000f));


        FloatingActionButton fab2 = (FloatingActionButton) findViewById(R.id.fab2);
        fab2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent back_float = new Intent(Result.this, Services.class);
                // CLEAR_TOP closes any activities above an existing Services in the task instead
                // of stacking a new one on top of this screen.
                back_float.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(back_float);
            }
        });


    }

    /**
     * Runs on the thread started in onActivityResult; it needs mBluetoothDevice and
     * mBluetoothAdapter set first, and those are assigned there before the thread starts.
     */
    public void run() {
        try {

            mBluetoothSocket = mBluetoothDevice
                    .createRfcommSocketToServiceRecord(applicationUUID);
            mBluetoothAdapter.cancelDiscovery();
            mBluetoothSocket.connect();
            // The message is handled on the thread that created mHandler, so the dialog is
            // dismissed and the toast shown from there.
            mHandler.sendEmptyMessage(0);

        } catch (IOException eConnectException) {
            Log.d(TAG, "CouldNotConnectToSocket", eConnectException);
            // On failure the progress dialog is dismissed and the connected flag set back to false.
            closeSocket(mBluetoothSocket);
            mBluetoothConnectProgressDialog.dismiss();
            getSharedPreferences("Address", Context.MODE_PRIVATE).edit().putBoolean("connected", false).apply();
            return;
        }
    }

    /**
     * A null socket is skipped, but "SocketClosed" is still logged; close failures are logged and
     * not rethrown, so callers continue.
     */
    private void closeSocket(BluetoothSocket nOpenSocket) {
        try {

            if (nOpenSocket != null)
                nOpenSocket.close();
            Log.d(TAG, "SocketClosed");
        } catch (IOException ex) {
            Log.d(TAG, "CouldNotCloseSocket");
        }
    }

    /**
     * Created while the activity is constructed, so the default constructor binds it to that
     * thread's looper; handleMessage ignores the message contents.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            mBluetoothConnectProgressDialog.dismiss();
            Toast.makeText(Result.this, "DeviceConnected", Toast.LENGTH_LONG).show();

        }
    };


    /**
     * Only logs the name and address of each bonded device; the user still picks the printer in
     * DeviceListActivity.
     */
    private void ListPairedDevices() {
        Set<BluetoothDevice> mPairedDevices = mBluetoothAdapter
                .getBondedDevices();
        if (mPairedDevices.size() > 0) {
            for (BluetoothDevice mDevice : mPairedDevices) {
                Log.v(TAG, "PairedDevices: " + mDevice.getName() + "  "
                        + mDevice.getAddress());
            }
        }
    }

    /**
     * PrintPic takes the bitmap first, the bitmap is recycled, and then printDraw produces the
     * printer bytes. The same array is both added to PrintQueue and returned for the caller to
     * write.
     */
    private byte[] getBytes(Bitmap bitmap) {
        PrintPic pg = PrintPic.getInstance();
        pg.init(bitmap);

        // The check avoids recycling twice; after this the caller's bitmap can no longer be drawn.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        byte[] bytes = pg.printDraw();
        Log.e("BtService", "image bytes size is :" + bytes.length);
        PrintQueue.getQueue(getApplicationContext()).add(bytes);
        return bytes;
    }

    @Override
    public void onActivityResult(int mRequestCode, int mResultCode,
                                 Intent mDataIntent) {
        super.onActivityResult(mRequestCode, mResultCode, mDataIntent);

        switch (mRequestCode) {
            case REQUEST_CONNECT_DEVICE:
                if (mResultCode == Activity.RESULT_OK) {
                    // The picker returns the chosen address under the "DeviceAddress" extra, and
                    // that address is saved and resolved below.
                    Bundle mExtra = mDataIntent.getExtras();
                    Button bind = (Button) findViewById(R.id.bind_card);
                    bind.setVisibility(View.GONE);
                    String mDeviceAddress = mExtra.getString("DeviceAddress");
                    SharedPreferences printer_id = getSharedPreferences("Address", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = printer_id.edit();
                    // Persists the address for the print button and the connected flag for the
                    // next onCreate; run() sets the flag back to false if the connect fails.
                    editor.putString("mDeviceAddress", mDeviceAddress);
                    editor.putBoolean("connected", true);
                    editor.apply();
                    Log.v(TAG, "Coming incoming address " + mDeviceAddress);
                    // mBluetoothAdapter was set by the bind click that led here, so it is present
                    // in this branch.
                    mBluetoothDevice = mBluetoothAdapter
                            .getRemoteDevice(mDeviceAddress);
                    // Indeterminate and cancelable. run() dismisses it via mHandler once the
                    // socket connects, or directly when the connect fails.
                    mBluetoothConnectProgressDialog = ProgressDialog.show(this,
                            "Connecting...", mBluetoothDevice.getName() + " : "
                                    + mBluetoothDevice.getAddress(), true, true);

                    // run() does the connect; the UI thread only shows the dialog and returns.
                    Thread mBlutoothConnectThread = new Thread(this);
                    mBlutoothConnectThread.start();
                }
                break;

            case REQUEST_ENABLE_BT:
                // When the request to enable Bluetooth returns
                if (mResultCode == Activity.RESULT_OK) {
                    // Bluetooth is now enabled, so let the user pick a device
                    ListPairedDevices();
                    Intent connectIntent = new Intent(Result.this,
                            DeviceListActivity.class);
                    startActivityForResult(connectIntent,
                            REQUEST_CONNECT_DEVICE);
                } else {
                    // User did not enable Bluetooth or an error occurred
                    Toast.makeText(this, "Message", Toast.LENGTH_LONG)
                            .show();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Returns only the lowest byte of the value. ByteBuffer writes big-endian, so 300 (0x0000012C)
     * gives the bytes 00 00 01 2C, each printed to stdout, and 0x2C is returned.
     */
    public static byte intToByteArray(int value) {
        byte[] b = ByteBuffer.allocate(4).putInt(value).array();
        for (int k = 0; k < b.length; k++) {
            System.out.println("Selva  [" + k + "] = " + "0x"
                    + UnicodeFormatter.byteToHex(b[k]));
        }
        return b[3];
    }

    /**
     * Draws eleven label and value rows onto a copy of the drawable gResId and returns that copy.
     * The font size is scaled by screen density, and the rows start at y = height and step 50 px.
     */
    public Bitmap defaultdrawTextToBitmap(Context gContext,
                                          int gResId,
                                          String gText1t,String gText2t,String gText3t,String gText4t,String gText5t
            ,String gText6t,String gText7t,String gText8t,String gText9t,String gText10t,String gText11t,
                                          String gText1v,String gText2v,String gText3v,String gText4v,String gText5v
            ,String gText6v,String gText7v,String gText8v,String gText9v,String gText10v,String gText11v,
                                          int font,int height) {
        Resources resources = gContext.getResources();
        float scale = resources.getDisplayMetrics().density;
        // Decoded at the resource's density; the config may come back null, hence the ARGB_8888
        // fallback below.
        Bitmap bitmap = BitmapFactory.decodeResource(resources, gResId);

        Bitmap.Config bitmapConfig = bitmap.getConfig();

        if(bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }

        // Canvas needs a mutable bitmap, so a mutable copy is drawn on and returned instead of the
        // decoded one.
        bitmap = bitmap.copy(bitmapConfig, true);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(61, 61, 61));
        // With density 2.0, font 12 gives a 24 px text size and font 25 gives 50 px, which is as
        // tall as the row step.
        paint.setTextSize((int) (font * scale));

        // Labels on the right column, values on the left, one row every 50px
        canvas.drawText(gText1t, 235, height, paint);
        canvas.drawText(gText2t, 235, height+50, paint);
        canvas.drawText(gText3t, 235, height+50*2, paint);
        canvas.drawText(gText4t, 235, height+50*3, paint);
        canvas.drawText(gText5t, 235, height+50*4, paint);
        canvas.drawText(gText6t, 235, height+50*5, paint);

        canvas.drawText(gText7t, 235, height+50*6, paint);
        canvas.drawText(gText8t, 235, height+50*7, paint);
        canvas.drawText(gText9t, 235, height+50*8, paint);

        canvas.drawText(gText10t, 235, height+50*9, paint);

        canvas.drawText(gText11t, 235, height+50*10, paint);



        // Values at x 0 share the y of their label, so with height 200 the eleven rows sit at 200,
        // 250, up to 700.
        canvas.drawText(gText1v, 0, height, paint);
        canvas.drawText(gText2v, 0, height+50, paint);
        canvas.drawText(gText3v, 0, height+50*2, paint);
        canvas.drawText(gText4v, 0, height+50*3, paint);
        canvas.drawText(gText5v, 0, height+50*4, paint);
        canvas.drawText(gText6v, 0, height+50*5, paint);
        canvas.drawText(gText7v, 0, height+50*6, paint);
        canvas.drawText(gText8v, 0, height+50*7, paint);
        canvas.drawText(gText9v,  0, height+50*8, paint);
        canvas.drawText(gText10v, 0, height+50*9, paint);
        canvas.drawText(gText11v, 0, height+50*10, paint);



        return bitmap;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the socket from run(); sockets opened by the print thread are closed in its own
        // finally block.
        closeSocket(mBluetoothSocket);
    }

    @Override
    protected void attachBaseContext(Context newBase) {

        // Wrapping the base context lets Calligraphy apply the configured font to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));


    }

}
