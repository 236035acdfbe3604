/*
 * Shows a finished bill's details from the launching intent's extras and prints it as a bitmap on
 * a Bluetooth printer. The bind button starts a chain of activity results: Bluetooth is enabled if
 * needed, a device is picked in DeviceListActivity, its address is stored in the "Address"
 * preferences, and run() then connects on a background thread. The print button draws labels and
 * values onto a drawable with defaultdrawTextToBitmap, converts the result with getBytes, and
 * writes the bytes plus a text separator over an RFCOMM socket. It uses a socket opened just for
 * that bill when none is connected here, and otherwise the socket run() connected. The stored
 * address and connected flag carry state across launches, and the disconnect button clears them.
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
 * Implements Runnable so that run() can serve as the body of the connect thread started in
 * onActivityResult; the print button uses its own anonymous threads instead.
 */
public class Bill_result extends Activity implements Runnable {
    /**
     * Socket connected by run(), and read by the print thread, the disconnect button, onDestroy
     * and onBackPressed. It stays null until a device has been picked in this activity instance;
     * the stored address alone never sets it.
     */
    private BluetoothSocket mBluetoothSocket;
    /**
     * Shared output stream that both write paths of the print thread reassign before each bill, so
     * it holds the stream of whichever socket was used last.
     */
    OutputStream os;
    BluetoothAdapter mBluetoothAdapter;
    BluetoothDevice mBluetoothDevice;
    /**
     * Service-record UUID used to create the RFCOMM socket in both connect paths, run() and the
     * print thread.
     */
    private UUID applicationUUID = UUID
            .fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Created in onActivityResult just before the connect thread starts; dismissed by mHandler on
     * success or by run() on failure.
     */
    private ProgressDialog mBluetoothConnectProgressDialog;
    Button bind, print,disconnect;
    /**
     * Request codes that onActivityResult switches on: 1 for the device picker result, 2 for the
     * enable-Bluetooth prompt.
     */
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    protected static final String TAG = "TAG";
    private String mEncoding;
    /**
     * Assigned in onCreate to the "myprefs" file, which holds the "printchek" and "font" keys read
     * in this activity.
     */
    SharedPreferences prefs;
    public String getEncoding() {
        return mEncoding;
    }

    public void setEncoding(String mEncoding) {
        this.mEncoding = mEncoding;
    }

    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper and
     * handleMessage runs there. It ignores the message contents; run() sends message 0 only after
     * connect() returns.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            mBluetoothConnectProgressDialog.dismiss();
            Toast.makeText(Bill_result.this, "DeviceConnected", Toast.LENGTH_LONG).show();
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window flags and requestFeature come before super.onCreate and setContentView,
        // because a window feature cannot be requested once content has been added.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Sets the default font for views inflated through the context that attachBaseContext
        // wraps.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Luma-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bill_result);
        final SharedPreferences printer_id;
        // The "Address" file holds mDeviceAddress, the picked printer, and the connected flag;
        // both outlive this activity and are read again on each launch.
        printer_id = getSharedPreferences("Address", MODE_PRIVATE);
        boolean connected = printer_id.getBoolean("connected",false);
        bind = (Button) findViewById(R.id.bind_bill);
        bind.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // A null default adapter means the device has no Bluetooth support, so only a
                // toast is shown.
                if (mBluetoothAdapter == null) {
                    Toast.makeText(Bill_result.this, "يجب إختيار طابعة وتوصيلها",
                            Toast.LENGTH_LONG).show();
                }

                else if (!mBluetoothAdapter.isEnabled()) {
                    // Bluetooth is off: the system prompt is shown, and the flow continues in
                    // onActivityResult under REQUEST_ENABLE_BT.
                    Intent enableBtIntent = new Intent(
                            BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                } else {
                    // Paired devices are only logged here; the actual choice comes back from
                    // DeviceListActivity under REQUEST_CONNECT_DEVICE.
                    ListPairedDevices();
                    Intent connectIntent = new Intent(Bill_result.this,
                            DeviceListActivity.class);
                    startActivityForResult(connectIntent,
                            REQUEST_CONNECT_DEVICE);
                }
            }
        });

        print = (Button) findViewById(R.id.print_bill);
        final FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab2);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // NEW_TASK together with CLEAR_TASK starts Services in a fresh task and removes
                // this activity and the rest of the back stack.
                Intent back_float = new Intent(Bill_result.this, Services.class);
                back_float.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(back_float);
            }
        });
        print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Extras are read again on each click and captured as finals for the thread. A
                // missing float key gives 0.0, and a missing string gives null, which is passed on
                // to the drawing code.
                Bundle bundle = getIntent().getExtras();
                final String customer =bundle.getString("customer");
                final String service =bundle.getString("service");
                final float fees =bundle.getFloat("fees");
                final float total =bundle.getFloat("total");
                final String date =bundle.getString("date");
                final float amount =bundle.getFloat("amount");
                final int pos =bundle.getInt("pos");
                final String phone =bundle.getString("phone");
                final SharedPreferences printer_id;
                printer_id = getSharedPreferences("Address", MODE_PRIVATE);
                // Null when no printer was ever picked or after the disconnect button cleared the
                // file; in that case the thread is not started.
                final String Device_id = printer_id.getString("mDeviceAddress", null);
                Thread t = new Thread() {
                    // Holds the "font" preference that selects the bill layout; each write block
                    // reads it again.
                    String detect_option;
                    public void run() {
                        // A fresh socket to the stored address is opened only when no printer is
                        // connected in this activity, and it is closed once the bill is written.
                        if (Device_id != null && (mBluetoothSocket == null || !mBluetoothSocket.isConnected())) {
                            // This local socket and the adapter below shadow the fields, so the
                            // finally block closes only this per-bill socket and leaves the field
                            // socket alone.
                            BluetoothSocket mBluetoothSocket = null;
                            try {
                                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                                // Turns Bluetooth on in case it is off, because the stored address
                                // can be used here without going through the bind flow.
                                mBluetoothAdapter.enable();
                                final BluetoothDevice mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(Device_id);
                                mBluetoothSocket = mBluetoothDevice.createRfcommSocketToServiceRecord(applicationUUID);
                                // Discovery is cancelled before connect() because an ongoing scan
                                // slows the connection down; connect() blocks this worker thread
                                // until it succeeds or throws.
                                mBluetoothAdapter.cancelDiscovery();

                                mBluetoothSocket.connect();
                                os = mBluetoothSocket.getOutputStream();
                                String servicename ="الخدمة :";
                                String trans ="رقم العملية :";
                                String cusname = "إسم العميل :";
                                String phonenum = "رقم الحساب :";
                                String chargeval = "المبلغ :";
                                String service_cost = "تكلفة الخدمة :";
                                String total_res = "الإجمالي :";
                                String posnum = "منفذ البيع :";
                                String transdate = "تاريخ العملية :";
                                // Numbers become text through the standard formatting, e.g. amount
                                // 50f gives "50.0" and pos 7 gives "7".
                                String string_amount =String.valueOf(amount);
                                String string_pos=String.valueOf(pos);
                                SharedPreferences prefs = getSharedPreferences("myprefs", MODE_PRIVATE);
                                detect_option = prefs.getString("font", null);
                                // "small", or no stored preference, uses drawable untitled3 with
                                // text size 12 starting at y 200; "big" uses untitled31 with size
                                // 25 starting at y 150. Any other stored value matches no branch,
                                // so nothing is written and the socket is only closed.
                                if(detect_option!= null && detect_option.equals("small")){
                                    // Nine labels and then nine values in the same row order; the
                                    // empty string fills the value of the second row, the one
                                    // labelled with the transaction number.
                                    Bitmap bitmap2 = defaultdrawTextToBitmap(Bill_result.this, R.drawable.untitled3, servicename, trans, cusname, phonenum, chargeval, service_cost, total_res, posnum, transdate, service, "", customer, phone, string_amount, String.valueOf(fees), String.valueOf(total), string_pos, date, 12, 200);
                                    // getBytes recycles bitmap2, so it must not be used after this
                                    // call.
                                    byte[] bytes = getBytes(bitmap2);
                                    os.write(bytes);
                                    // Written as raw text after the image bytes, encoded with the
                                    // platform default charset.
                                    String separator = "                   \n*********************";
                                    os.write(separator.getBytes());
                                }
                                else if (detect_option!= null && detect_option.equals("big")){
                                    Bitmap bitmap2 = defaultdrawTextToBitmap(Bill_result.this, R.drawable.untitled31, servicename, trans, cusname, phonenum, chargeval, service_cost, total_res, posnum, transdate, service, "", customer, phone, string_amount, String.valueOf(fees), String.valueOf(total), string_pos, date, 25, 150);
                                    byte[] bytes = getBytes(bitmap2);
                                    os.write(bytes);
                                    String separator = "                   \n*********************";
                                    os.write(separator.getBytes());
                                }
                                else if(detect_option == null){
                                    Bitmap bitmap2 = defaultdrawTextToBitmap(Bill_result.this, R.drawable.untitled3, servicename, trans, cusname, phonenum, chargeval, service_cost, total_res, posnum, transdate, service, "", customer, phone, string_amount, String.valueOf(fees), String.valueOf(total), string_pos, date, 12, 200);
                                    byte[] bytes = getBytes(bitmap2);
                                    os.write(bytes);
                                    String separator = "                   \n*********************";
                                    os.write(separator.getBytes());
                                }

                            } catch (Exception e) {
                                // Any failure lands here, from a bad address or a refused connect
                                // to a drawing error; the toast goes through runOnUiThread because
                                // this is a worker thread.
                                Log.e("Main", "Exe ", e);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(Bill_result.this, "حدث خطأ أثناء الطباعة", Toast.LENGTH_LONG).show();
                                    }
                                });
                            } finally {
                                // Runs whether or not the write succeeded, so each per-bill
                                // connection is closed after a single bill.
                                closeSocket(mBluetoothSocket);
                            }
                        }
                        // This block writes through the socket field that run() connects after a
                        // bind; the block above is skipped then. If no printer is connected in this
                        // activity, the resulting exception is caught and logged below.
                        try {
                            os = mBluetoothSocket.getOutputStream();
                            String servicename ="الخدمة :";
                            String trans ="رقم العملية :";
                            String cusname = "إسم العميل :";
                            String phonenum = "رقم الحساب :";
                            String chargeval = "المبلغ :";
                            String service_cost = "تكلفة الخدمة :";
                            String total_res = "الإجمالي :";
                            String posnum = "منفذ البيع :";
                            String transdate = "تاريخ العملية :";
                            String string_amount =String.valueOf(amount);
                            String string_pos=String.valueOf(pos);
                            SharedPreferences prefs = getSharedPreferences("myprefs", MODE_PRIVATE);
                            detect_option = prefs.getString("font", null);
                            // Same layout choice as in the per-bill block, with the same
                            // drawables, sizes and start heights.
                            if(detect_option!= null && detect_option.equals("small")){
                                Bitmap bitmap2 = defaultdrawTextToBitmap(Bill_result.this, R.drawable.untitled3, servicename, trans, cusname, phonenum, chargeval, service_cost, total_res, posnum, transdate, service, "", customer, phone, string_amount, String.valueOf(fees), String.valueOf(total), string_pos, date, 12, 200);
                                byte[] bytes = getBytes(bitmap2);
                                os.write(bytes);
                                String separator = "                   \n*********************";
                                os.write(separator.getBytes());

                            }
                            else if (detect_option!= null && detect_option.equals("big")){
                                Bitmap bitmap2 = defaultdrawTextToBitmap(Bill_result.this, R.drawable.untitled31, servicename, trans, cusname, phonenum, chargeval, service_cost, total_res, posnum, transdate, service, "", customer, phone, string_amount, String.valueOf(fees), String.valueOf(total), string_pos, date, 25, 150);
                                byte[] bytes = getBytes(bitmap2);
                                os.write(bytes);
                                String separator = "                   \n*********************";
                                os.write(separator.getBytes());
                            }
                            else if(detect_option == null){
                                Bitmap bitmap2 = defaultdrawTextToBitmap(Bill_result.this, R.drawable.untitled3, servicename, trans, cusname, phonenum, chargeval, service_cost, total_res, posnum, transdate, service, "", customer, phone, string_amount, String.valueOf(fees), String.valueOf(total), string_pos, date, 12, 200);
                                byte[] bytes = getBytes(bitmap2);
                                os.write(bytes);
                                String separator = "                   \n*********************";
                                os.write(separator.getBytes());
                            }

                        } catch (Exception e) {
                            // Failures in this block are only logged, with no toast, unlike in the
                            // per-bill block.
                            Log.e("Main", "Exe ", e);
                        }
                    }
                };
                // Checked on the UI thread before the thread starts, so this toast needs no
                // runOnUiThread.
                if (Device_id == null) {
                    Toast.makeText(Bill_result.this, "يجب توصيل طابعة", Toast.LENGTH_LONG)
                            .show();
                } else {
                    t.start();
                }
            }
        });

        disconnect = (Button) findViewById(R.id.disc_bill);
        disconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field adapter is set only by a bind click in this activity, so without one
                // Bluetooth is left on.
                if (mBluetoothAdapter != null) {
                    mBluetoothAdapter.disable();
                }
                // Closes the field socket if one exists; closeSocket accepts null.
                closeSocket(mBluetoothSocket);
                bind.setVisibility(View.VISIBLE);
                // clear() removes both mDeviceAddress and connected, so later print clicks show
                // the connect-a-printer toast and onCreate no longer hides the bind button.
                SharedPreferences.Editor editor = printer_id.edit();
                editor.clear().apply();
            }
        });
        prefs = getSharedPreferences("myprefs", MODE_PRIVATE);
        String checked = prefs.getString("printchek", null);
        // "printchek" must be exactly the string "true" for the three printer buttons to appear; a
        // missing key hides all of them with GONE.
        if (checked != null && checked.equals("true")) {
            print.setVisibility(View.VISIBLE);
            bind.setVisibility(View.VISIBLE);
            disconnect.setVisibility(View.VISIBLE);
        } else {
            bind.setVisibility(View.GONE);
            disconnect.setVisibility(View.GONE);
            print.setVisibility(View.GONE);
        }
        // Runs after the visibility block, so a stored connected flag turns bind INVISIBLE even
        // when printchek made it GONE; INVISIBLE keeps its layout space.
        if (connected) {
            bind.setVisibility(View.INVISIBLE);
        }
        // getExtras() returns null when the intent carries no extras, so this activity must be
        // started with the bill extras, or the next line throws.
        final Bundle bundle = getIntent().getExtras();
        String customer =bundle.getString("customer");
        String service =bundle.getString("service");
        float fees =bundle.getFloat("fees");
        float total =bundle.getFloat("total");
        String date =bundle.getString("date");
        float amount =bundle.getFloat("amount");
        int pos =bundle.getInt("pos");
        String phone =bundle.getString("phone");
        TextView service_name = (TextView) findViewById(R.id.serviceprovider);
        TextView view = (TextView) findViewById(R.id.tranzactionnum);
        TextView customer_name = (TextView) findViewById(R.id.caustomername);
        TextView phone_num = (TextView) findViewById(R.id.phonenumber);
        TextView bill_value = (TextView) findViewById(R.id.bill_value);
        TextView fee = (TextView) findViewById(R.id.fee);
        TextView total_amount = (TextView) findViewById(R.id.total);
        TextView currentuser = (TextView) findViewById(R.id.currentuser);
        TextView op_date = (TextView) findViewById(R.id.date);
        service_name.setText(service);
        customer_name.setText(customer);
        phone_num.setText(phone);
        // Floats are shown through string concatenation, e.g. 12.5f as "12.5" and 10f as "10.0";
        // the pos value goes into the currentuser view.
        bill_value.setText("" + amount);
        fee.setText("" + fees);
        total_amount.setText("" + total);
        currentuser.setText("" + pos);
        op_date.setText(date);
    }
    /**
     * Only logs the name and address of each bonded device; an empty set logs nothing, and no
     * state changes either way.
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
     * Hands the bitmap to the PrintPic singleton, recycles the bitmap, then takes the printer
     * bytes from printDraw. The same array is added to the app-wide PrintQueue and returned, so
     * the caller can write it directly.
     */
    private byte[] getBytes(Bitmap bitmap) {
        PrintPic pg = PrintPic.getInstance();
        pg.init(bitmap);
        // Recycling after init and before printDraw frees the bitmap's pixels at once; callers
        // must not draw on or read the bitmap afterwards.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        byte[] bt = pg.printDraw();
        Log.e("BtService", "image bytes size is :" + bt.length);
        PrintQueue mPrintQueue = PrintQueue
                .getQueue(getApplicationContext());
        mPrintQueue.add(bt);
        return bt;
    }
    @Override
    protected void onDestroy() {
        // Only the field socket is closed here; each per-bill socket is closed by its own print
        // thread.
        super.onDestroy();
        try {
            if (mBluetoothSocket != null)
                mBluetoothSocket.close();
        } catch (Exception e) {
            Log.e("Tag", "Exe ", e);
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the field socket before finishing. super.onBackPressed is not called; finish()
        // ends the activity with RESULT_CANCELED for any caller waiting on a result.
        try {
            if (mBluetoothSocket != null)
                mBluetoothSocket.close();
        } catch (Exception e) {
            Log.e("Tag", "Exe ", e);
        }
        this.setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onActivityResult(int mRequestCode, int mResultCode,
                                 Intent mDataIntent) {
        super.onActivityResult(mRequestCode, mResultCode, mDataIntent);
        switch (mRequestCode) {
            case REQUEST_CONNECT_DEVICE:
                // The chosen address and connected = true are stored before the connection is
                // attempted; run() sets the flag back to false if the connect fails, so onCreate
                // hides the bind button only after a successful connect.
                if (mResultCode == RESULT_OK) {
                    // DeviceListActivity returns the chosen address under the "DeviceAddress"
                    // extra.
                    Bundle mExtra = mDataIntent.getExtras();
                    bind = (Button) findViewById(R.id.bind_bill);
                    bind.setVisibility(View.GONE);
                    String mDeviceAddress = mExtra.getString("DeviceAddress");
                    final SharedPreferences printer_id;
                    printer_id = getSharedPreferences("Address", MODE_PRIVATE);
                    SharedPreferences.Editor editor = printer_id.edit();
                    editor.putString("mDeviceAddress", mDeviceAddress);
                    editor.putBoolean("connected", true);
                    editor.apply();
                    Log.v(TAG, "Coming incoming address " + mDeviceAddress);
                    // Uses the field adapter set by the bind click and stores the device in the
                    // field that run() reads, so this must happen before the thread starts.
                    mBluetoothDevice = mBluetoothAdapter
                            .getRemoteDevice(mDeviceAddress);
                    // The dialog is indeterminate and cancelable, and stays up until run() reports
                    // back.
                    mBluetoothConnectProgressDialog = ProgressDialog.show(this,
                            "Connecting...", mBluetoothDevice.getName() + " : "
                                    + mBluetoothDevice.getAddress(), true, true);
                    // Connecting on a worker thread keeps the blocking connect() off the UI
                    // thread.
                    Thread mBlutoothConnectThread = new Thread(this);
                    mBlutoothConnectThread.start();
                }
                break;

            case REQUEST_ENABLE_BT:
                // Once Bluetooth is enabled, the flow resumes as if bind had been clicked with
                // Bluetooth already on.
                if (mResultCode == RESULT_OK) {
                    ListPairedDevices();
                    Intent connectIntent = new Intent(Bill_result.this,
                            DeviceListActivity.class);
                    startActivityForResult(connectIntent,
                            REQUEST_CONNECT_DEVICE);
                } else {
                    Toast.makeText(Bill_result.this, "يجب تفعيل البلوتوث",
                            Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
    /**
     * Closes the socket if it is not null. "SocketClosed" is logged even when given null, and a
     * failed close is only logged.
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
     * Serialises value big-endian into four bytes, prints each one as hex, and returns the last,
     * lowest-order byte. For 300 (0x0000012C) it prints 00 00 01 2C and returns 0x2C; for
     * 0x01020304 it returns 0x04.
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
     * Draws nine label/value rows onto a mutable copy of a drawable and returns the copy. Labels
     * sit at x 250 and values at x 0 on a shared baseline per row, with rows 50 px apart starting
     * at height; for height 200 the baselines are 200, 250 and so on up to 600.
     */
    public Bitmap defaultdrawTextToBitmap(Context gContext, int gResId, String gText1t, String gText2t, String gText3t, String gText4t, String gText5t, String gText6t, String gText7t, String gText8t, String gText9t
            , String gText1v, String gText2v, String gText3v, String gText4v, String gText5v, String gText6v, String gText7v, String gText8v, String gText9v, int font, int height
    ) {
        Resources resources = gContext.getResources();
        float scale = resources.getDisplayMetrics().density;
        // decodeResource returns null if the drawable cannot be decoded, and the next line then
        // throws; in the print thread that ends in the catch block.
        Bitmap bitmap = BitmapFactory.decodeResource(resources, gResId);
        Bitmap.Config bitmapConfig = bitmap.getConfig();
        // getConfig may return null when the bitmap's config is not one of the public ones, so
        // ARGB_8888 is used instead.
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }
        // A Canvas needs a mutable bitmap and decoded resources are immutable, so drawing happens
        // on a mutable copy.
        bitmap = bitmap.copy(bitmapConfig, true);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(61, 61, 61));
        // Only the text size is scaled by density; positions stay in raw pixels. Size 12 at
        // density 2.0 gives 24 px, and size 25 at density 1.5 gives 37 after the int cast drops
        // the .5.
        paint.setTextSize((int) (font * scale));
        int x = 250;
        int y = height;
        // With the default left alignment, x is the left edge of the text and y is its baseline.
        canvas.drawText(gText1t, x, y, paint);
        canvas.drawText(gText2t, x, y + 50, paint);
        canvas.drawText(gText3t, x, y + 100, paint);
        canvas.drawText(gText4t, x, y + 150, paint);
        canvas.drawText(gText5t, x, y + 200, paint);
        canvas.drawText(gText6t, x, y + 250, paint);
        canvas.drawText(gText7t, x, y + 300, paint);
        canvas.drawText(gText8t, x, y + 350, paint);
        canvas.drawText(gText9t, x, y + 400, paint);

        int x2 = 0;

        // Values start at x 0, so a value wider than 250 px runs into its label.
        canvas.drawText(gText1v, x2, y, paint);
        canvas.drawText(gText2v, x2, y + 50, paint);
        canvas.drawText(gText3v, x2, y + 100, paint);
        canvas.drawText(gText4v, x2, y + 150, paint);
        canvas.drawText(gText5v, x2, y + 200, paint);
        canvas.drawText(gText6v, x2, y + 250, paint);
        canvas.drawText(gText7v, x2, y + 300, paint);
        canvas.drawText(gText8v, x2, y + 350, paint);
        canvas.drawText(gText9v, x2, y + 400, paint);
        return bitmap;
    }

    /**
     * Opens the socket to the device chosen in onActivityResult. On success it posts to mHandler,
     * which dismisses the progress dialog. On an IOException the socket is closed, the dialog
     * dismissed and connected = false stored.
     */
    public void run() {
        try {
            // Uses the device stored in onActivityResult before this thread started; connect()
            // blocks until it succeeds or throws IOException.
            mBluetoothSocket = mBluetoothDevice
                    .createRfcommSocketToServiceRecord(applicationUUID);
            mBluetoothAdapter.cancelDiscovery();
            mBluetoothSocket.connect();
            mHandler.sendEmptyMessage(0);
        } catch (IOException eConnectException) {
            Log.d(TAG, "CouldNotConnectToSocket", eConnectException);
            closeSocket(mBluetoothSocket);
            mBluetoothConnectProgressDialog.dismiss();
            getSharedPreferences("Address", MODE_PRIVATE).edit().putBoolean("connected", false).apply();
        }
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply the configured font when views are
        // inflated.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));

    }

}
