/*
 * Shows the result of a recharge passed in through the launching Intent's extras and can print it
 * as a receipt on a Bluetooth printer. Binding goes bind click, optional Bluetooth enable request,
 * DeviceListActivity, then onActivityResult, which saves the chosen address in the "Address"
 * preferences and starts run() on a new thread to open the socket. Printing runs on its own
 * thread: it renders labels and values onto a drawable with defaultdrawTextToBitmap, turns the
 * bitmap into printer bytes with getBytes, and writes them to the socket stream. The socket,
 * adapter, device and output stream are fields shared by the UI thread, the connect thread and the
 * print thread.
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
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.View;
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

public class Final_Result extends Activity implements Runnable {
    /**
     * Output stream of whichever socket the print thread is writing to; reassigned by each print
     * block before it writes.
     */
    OutputStream os;
    protected static final String TAG = "TAG";
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    BluetoothAdapter mBluetoothAdapter;
    /**
     * Service record UUID passed to createRfcommSocketToServiceRecord in both the connect thread
     * and the print thread, so the printer must offer a service with this UUID.
     */
    private UUID applicationUUID = UUID
            .fromString("00001101-0000-1000-8000-00805F9B34FB");
    private ProgressDialog mBluetoothConnectProgressDialog;
    private BluetoothSocket mBluetoothSocket;
    BluetoothDevice mBluetoothDevice;
    private String mEncoding;
    /**
     * Built during construction on the main thread, so the no-argument Handler is bound to the
     * main looper and handleMessage runs there; run() posts message 0 after a successful connect
     * so the dialog is dismissed and the toast shown on the UI thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            mBluetoothConnectProgressDialog.dismiss();
            Toast.makeText(Final_Result.this, "تم ربط الطابعة", Toast.LENGTH_LONG).show();
        }
    };
    /**
     * Holds the "printchek" flag read in onCreate and the "font" option read by the print thread.
     */
    SharedPreferences prefs;
    public String getEncoding() {
        return mEncoding;
    }

    public void setEncoding(String mEncoding) {
        this.mEncoding = mEncoding;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Luma-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        super.onCreate(savedInstanceState);
        setContentView(R.layout.final_result);
        // The "Address" preferences keep "mDeviceAddress" and "connected", written in
        // onActivityResult, reset to false by run() on failure and cleared by disconnect.
        SharedPreferences printer_id=getSharedPreferences("Address", MODE_PRIVATE);
        boolean connected=printer_id.getBoolean("connected",false);
        Button disconnect=(Button)findViewById(R.id.disc);
        final Button bind=(Button)findViewById(R.id.bind_recharge);
        final Button print=(Button)findViewById(R.id.print_recharge);
        prefs = getSharedPreferences("myprefs", MODE_PRIVATE);
        String checked=prefs.getString("printchek",null);
        // The flag is stored as the string "true", not a boolean; a missing key or any other value
        // hides all three printer buttons.
        if(checked!=null && checked.equals("true")) {
            print.setVisibility(View.VISIBLE);
            bind.setVisibility(View.VISIBLE);
            disconnect.setVisibility(View.VISIBLE);
        }
        else
        {
            bind.setVisibility(View.GONE);
            disconnect.setVisibility(View.GONE);
            print.setVisibility(View.GONE);
        }
        disconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mBluetoothAdapter is only set once bind has been clicked in this instance, so
                // the adapter is disabled only then; the socket is closed either way.
                if (mBluetoothAdapter != null)
                    mBluetoothAdapter.disable();
                closeSocket(mBluetoothSocket);
                bind.setVisibility(View.VISIBLE);
                // Clearing removes both the saved address and the connected flag, so a later print
                // click finds a null address and shows the toast instead of starting the thread.
                SharedPreferences.Editor editor=printer_id.edit();
                editor.clear().apply();
            }
        });
        // Runs after the visibility block, so a saved connected=true hides bind even when printing
        // is enabled; INVISIBLE keeps its layout space, unlike GONE.
        if (connected)
            bind.setVisibility(View.INVISIBLE);


        bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the adapter in the field, which onActivityResult later uses to resolve
                // the chosen address; both routes to REQUEST_CONNECT_DEVICE start from this click.
                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (mBluetoothAdapter == null) {
                    Toast.makeText(Final_Result.this, "يجب إختيار طابعة وتوصيلها", Toast.LENGTH_LONG).show();
                } else {
                    // When Bluetooth is off, the device list is only opened from onActivityResult
                    // after the user accepts the system enable request.
                    if (!mBluetoothAdapter.isEnabled()) {
                        Intent enableBtIntent = new Intent(
                                BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent,
                                REQUEST_ENABLE_BT);
                    } else {
                        ListPairedDevices();
                        Intent connectIntent = new Intent(Final_Result.this,
                                DeviceListActivity.class);
                        startActivityForResult(connectIntent,
                                REQUEST_CONNECT_DEVICE);
                    }
                }


            }
        });
        print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Extras are read at click time; Bundle.getFloat and getInt give 0 for a missing
                // key and getString gives null.
                Bundle bundle = getIntent().getExtras();
                String service = bundle.getString("service");
                String transaction = bundle.getString("transaction");
                String date = bundle.getString("date");
                float amount = bundle.getFloat("amount");
                float added_tax=bundle.getFloat("added_tax");
                float total=bundle.getFloat("total");
                int pos = bundle.getInt("pos");
                String phone = bundle.getString("phone");
                SharedPreferences printer_id=getSharedPreferences("Address", MODE_PRIVATE);
                // Final so the print thread can capture it; null means no printer was ever chosen
                // or disconnect cleared it.
                final String Device_id=printer_id.getString("mDeviceAddress",null);


                // Socket connect and writes block, so the receipt is built and sent off the UI
                // thread; errors are reported back through runOnUiThread.
                Thread t = new Thread() {

                    public void run() {
                        // Opens a fresh RFCOMM socket to the saved address when no printer is
                        // connected in this activity, and closes it once the receipt is written.
                        // The locals here shadow the fields, so the socket that run() stored is not
                        // touched by this block.
                        if (Device_id != null && (mBluetoothSocket == null || !mBluetoothSocket.isConnected())) {
                            BluetoothSocket mBluetoothSocket = null;
                            try {
                                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                                mBluetoothAdapter.enable();
                                BluetoothDevice mBluetoothDevice= mBluetoothAdapter.getRemoteDevice(Device_id);
                                mBluetoothSocket= mBluetoothDevice.createRfcommSocketToServiceRecord(applicationUUID);
                                // Discovery is cancelled before connect because an ongoing device
                                // scan slows down RFCOMM connections.
                                mBluetoothAdapter.cancelDiscovery();
                                mBluetoothSocket.connect();
                                os = mBluetoothSocket.getOutputStream();
                                String servicename = "الخدمة :";
                                String trans = "رقم العملية :";
                                String phonenum = "رقم الحساب :";
                                String chargeval = "قيمة الشحن :";
                                String tax="الضريبة :";
                                String totalval="المطلوب(شاملة) :";
                                String cusname="إسم العميل :";
                                String posnum="منفذ البيع :";
                                String transdate="تاريخ العملية :";
                                // String.valueOf on a float keeps one decimal at least, for
                                // example 10f becomes "10.0" and 12.5f becomes "12.5".
                                String string_amount = String.valueOf(amount);
                                String string_pos = String.valueOf(pos);
                                String string_tax = String.valueOf(added_tax);
                                String string_total = String.valueOf(total);
                                SharedPreferences prefs = getSharedPreferences("myprefs", MODE_PRIVATE);
                                String detect_option=prefs.getString("font",null);
                                // A "small" or missing font option draws on untitled1 at text size
                                // 12 starting at y 200, "big" draws on untitled11 at size 25
                                // starting at y 150; any other stored value matches no branch and
                                // nothing is written to the socket.
                                if( detect_option!=null && detect_option.equals("small")) {
                                    // The third value is passed as an empty string, so the
                                    // customer name row prints its label with no value.
                                    Bitmap bitmap2 = defaultdrawTextToBitmap(Final_Result.this, R.drawable.untitled1,
                                            servicename, trans,cusname,phonenum,chargeval,tax,totalval,posnum,transdate, service, transaction, "", phone,
                                            string_amount, string_tax, string_total, string_pos, date,12,200);
                                    byte[] bytes = getBytes(bitmap2);
                                    os.write(bytes);
                                    // Written as plain bytes after the image: trailing spaces, a
                                    // newline, then a row of asterisks that marks the end of the
                                    // receipt.
                                    String separator = "                   \n*********************";
                                    os.write(separator.getBytes());
                                }
                                else if( detect_option!=null && detect_option.equals("big"))
                                {
                                    Bitmap bitmap2 = defaultdrawTextToBitmap(Final_Result.this, R.drawable.untitled11,
                                            servicename, trans,cusname,phonenum,chargeval,tax,totalval,posnum,transdate, service, transaction, "", phone,
                                            string_amount, string_tax, string_total, string_pos, date,25,150);
                                    byte[] bytes = getBytes(bitmap2);
                                    os.write(bytes);
                                    String separator = "                   \n*********************";
                                    os.write(separator.getBytes());
                                }
                                else if( detect_option==null)
                                {
                                    Bitmap bitmap2 = defaultdrawTextToBitmap(Final_Result.this, R.drawable.untitled1,
                                            servicename, trans,cusname,phonenum,chargeval,tax,totalval,posnum,transdate, service, transaction, "", phone,
                                            string_amount, string_tax, string_total, string_pos, date,12,200);
                                    byte[] bytes = getBytes(bitmap2);
                                    os.write(bytes);
                                    String separator = "                   \n*********************";
                                    os.write(separator.getBytes());
                                }
                            } catch (Exception e) {
                                Log.e("Main", "Exe ", e);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(Final_Result.this, "حدث خطأ أثناء الطباعة", Toast.LENGTH_LONG).show();
                                    }
                                });
                            } finally {
                                // Closes the socket opened in this block after the writes or after
                                // a failure; a null socket, when getRemoteDevice or socket
                                // creation threw, is skipped by closeSocket.
                                closeSocket(mBluetoothSocket);
                            }

                        }
                        // This block writes the receipt through the field socket that run()
                        // connected when a printer was bound in this activity instance; the block
                        // above is skipped then. If no printer is connected in this instance, the
                        // exception is caught and only logged below.
                        try {
                            os = mBluetoothSocket.getOutputStream();
                            String servicename = "الخدمة :";
                            String trans = "رقم العملية :";
                            String phonenum = "رقم الحساب :";
                            String chargeval = "قيمة الشحن :";
                            String tax="الضريبة :";
                            String totalval="المطلوب(شاملة) :";
                            String cusname="إسم العميل :";
                            String posnum="منفذ البيع :";
                            String transdate="تاريخ العملية :";
                            String string_amount = String.valueOf(amount);
                            String string_pos = String.valueOf(pos);
                            String string_tax = String.valueOf(added_tax);
                            String string_total = String.valueOf(total);
                            SharedPreferences prefs = getSharedPreferences("myprefs", MODE_PRIVATE);
                            String detect_option=prefs.getString("font",null);
                            // Same font rules as the first block: "small" or null select the
                            // smaller layout, "big" the larger one, and other values write
                            // nothing.
                            if( detect_option!=null && detect_option.equals("small")) {
                                Bitmap bitmap2 = defaultdrawTextToBitmap(Final_Result.this, R.drawable.untitled1,
                                        servicename, trans,cusname,phonenum,chargeval,tax,totalval,posnum,transdate, service, transaction, "", phone,
                                        string_amount, string_tax, string_total, string_pos, date,12,200);
                                byte[] bytes = getBytes(bitmap2);
                                os.write(bytes);
                                String separator = "                   \n*********************";
                                os.write(separator.getBytes());
                            }
                            else if( detect_option!=null && detect_option.equals("big"))
                            {
                                Bitmap bitmap2 = defaultdrawTextToBitmap(Final_Result.this, R.drawable.untitled11,
                                        servicename, trans,cusname,phonenum,chargeval,tax,totalval,posnum,transdate, service, transaction, "", phone,
                                        string_amount, string_tax, string_total, string_pos, date,25,150);
                                byte[] bytes = getBytes(bitmap2);
                                os.write(bytes);
                                String separator = "                   \n*********************";
                                os.write(separator.getBytes());
                            }
                            else if( detect_option==null)
                            {
                                Bitmap bitmap2 = defaultdrawTextToBitmap(Final_Result.this, R.drawable.untitled1,
                                        servicename, trans,cusname,phonenum,chargeval,tax,totalval,posnum,transdate, service, transaction, "", phone,
                                        string_amount, string_tax, string_total, string_pos, date,12,200);
                                byte[] bytes = getBytes(bitmap2);
                                os.write(bytes);
                                String separator = "                   \n*********************";
                                os.write(separator.getBytes());
                            }
                        } catch (Exception e) {
                            Log.e("Main", "Exe ", e);
                        }

                    }

                };
                // The thread is only started with a saved address, so the first block's address
                // check inside run() always passes when it runs.
                if (Device_id==null)
                    Toast.makeText(Final_Result.this, "يجب توصيل طابعة", Toast.LENGTH_LONG).show();
                else
                t.start();
            }
        });
        // The screen shows only amount, not added_tax or total; those two extras are read by the
        // print click alone.
        Bundle bundle = getIntent().getExtras();
        String service = bundle.getString("service");
        String transaction = bundle.getString("transaction");
        String date = bundle.getString("date");
        float amount = bundle.getFloat("amount");
        int pos = bundle.getInt("pos");
        String phone = bundle.getString("phone");
        TextView serviceprovide = (TextView) findViewById(R.id.serviceprovider);
        TextView tranzactionnum = (TextView) findViewById(R.id.tranzactionnum);
        TextView user_phone = (TextView) findViewById(R.id.phonenumber);
        TextView bill_value = (TextView) findViewById(R.id.bill_value);
        TextView currentuser = (TextView) findViewById(R.id.placeofsales);
        TextView opttime = (TextView) findViewById(R.id.date);
        TextView tax = (TextView) findViewById(R.id.tax_value);
        opttime.setText(date);
        // This text is replaced at the end of onCreate by the stored user name, so the pos number
        // is only visible until then.
        currentuser.setText(pos + "");
        System.out.println(pos);
        bill_value.setText(amount + "");
        user_phone.setText(phone);
        tranzactionnum.setText(transaction);
        serviceprovide.setText(service);
        // Multiplying by 0.0f and truncating with (int) gives 0 for every amount, including NaN or
        // infinity, so the tax view always shows "0".
        tax.setText((int)(0.0f*amount)+"");
        SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);
        String user = preferences.getString("user", null);
        // Hides the status bar for this window; the layout was already set, so it is applied to
        // the existing content.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        FloatingActionButton fab2 = (FloatingActionButton) findViewById(R.id.fab2);
        // CLEAR_TOP finishes the activities stacked above an existing Services instance, this one
        // included, instead of piling a new copy on top.
        fab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent back_float = new Intent(Final_Result.this, Services.class);
                back_float.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(back_float);
            }
        });
        TextView status = (TextView) findViewById(R.id.status);
        // Loaded straight from the asset root, separately from the Calligraphy default font path
        // under fonts/.
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "Luma-SemiBold.ttf");
        status.setTypeface(typeFace);
        // Replaces the pos number set above; preferences.getString gives null when no user was
        // stored.
        currentuser.setText(user);

    }




    /**
     * Runs on the thread started in onActivityResult, with mBluetoothDevice and mBluetoothAdapter
     * already set. On an IOException it closes the socket, dismisses the progress dialog and
     * stores connected=false.
     */
    public void run() {
        try {
            // Uses the device resolved from the chosen address in onActivityResult and stores the
            // socket in the field, which the second block of the print thread and the disconnect,
            // back and destroy handlers then use.
            mBluetoothSocket = mBluetoothDevice.createRfcommSocketToServiceRecord(applicationUUID);
            mBluetoothAdapter.cancelDiscovery();
            mBluetoothSocket.connect();
            // Only reached when connect returns without throwing; the message value is ignored by
            // mHandler.
            mHandler.sendEmptyMessage(0);
        } catch (IOException eConnectException) {
            Log.d(TAG, "CouldNotConnectToSocket", eConnectException);
            closeSocket(mBluetoothSocket);
            mBluetoothConnectProgressDialog.dismiss();
            // The address saved before the connect attempt stays in the preferences; only the
            // connected flag is reset, so the bind button is shown again on the next onCreate.
            getSharedPreferences("Address", MODE_PRIVATE).edit().putBoolean("connected", false).apply();
            return;
        }
    }

    /**
     * Only logs the name and address of each bonded device; it requires mBluetoothAdapter to be
     * set and is called after the adapter is known to be on.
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
     * Converts a rendered receipt into printer bytes through the PrintPic singleton, also adds
     * them to the application's PrintQueue, and returns them for the caller to write to the
     * socket.
     */
    private byte[] getBytes(Bitmap bitmap) {
        PrintPic printPic = PrintPic.getInstance();
        printPic.init(bitmap);
        // The bitmap is recycled after init and before printDraw, so the caller cannot draw or
        // reuse it after this returns.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        byte[] bytes = printPic.printDraw();
        Log.e("BtService", "image bytes size is :" + bytes.length);

        PrintQueue.getQueue(getApplicationContext()).add(bytes);
        return bytes;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes the field socket from run(); a socket opened by the print thread's first block is
        // closed there and not here.
        try {
            if (mBluetoothSocket != null)
                mBluetoothSocket.close();
        } catch (Exception e) {
            Log.e("Tag", "Exe ", e);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            if (mBluetoothSocket != null)
                mBluetoothSocket.close();
        } catch (Exception e) {
            Log.e("Tag", "Exe ", e);
        }

        // Marks the result as cancelled for any activity that started this one for a result, after
        // closing the socket.
        this.setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onActivityResult(int mRequestCode, int mResultCode,
                                 Intent mDataIntent) {
        super.onActivityResult(mRequestCode, mResultCode, mDataIntent);

        // The chosen address and connected=true are saved before the connect attempt, so printing
        // uses this address even if run() fails to connect; run() then sets connected back to false.
        switch (mRequestCode) {
            case REQUEST_CONNECT_DEVICE:
                // Any other result, such as leaving the device list with back, changes nothing and
                // leaves the bind button as it was.
                if (mResultCode == Activity.RESULT_OK) {
                    Bundle mExtra = mDataIntent.getExtras();
                    Button bind =(Button) findViewById(R.id.bind_recharge);
                    bind.setVisibility(View.GONE);
                    String mDeviceAddress = mExtra.getString("DeviceAddress");
                    SharedPreferences printer_id=getSharedPreferences("Address", MODE_PRIVATE);
                    SharedPreferences.Editor editor=printer_id.edit();
                    editor.putString("mDeviceAddress",mDeviceAddress);
                    editor.putBoolean("connected",true);
                    editor.apply();
                    Log.v(TAG, "Coming incoming address " + mDeviceAddress);
                    // mBluetoothAdapter is set here because the device list can only be reached
                    // from the bind click, which assigns it first.
                    mBluetoothDevice = mBluetoothAdapter
                            .getRemoteDevice(mDeviceAddress);
                    // This dialog is indeterminate and not cancelable. mHandler dismisses it after
                    // run() connects, and run() itself after a failed connect.
                    mBluetoothConnectProgressDialog = ProgressDialog.show(this,
                            "Connecting...", mBluetoothDevice.getName() + " : "
                                    + mBluetoothDevice.getAddress(), true, false);
                    // run() connects on this new thread because BluetoothSocket.connect blocks
                    // until it succeeds or fails.
                    Thread mBlutoothConnectThread = new Thread(this);
                    mBlutoothConnectThread.start();
                }
                break;

            case REQUEST_ENABLE_BT:
                // The system enable request returns RESULT_OK once the user agrees, and only then
                // does the device list open.
                if (mResultCode == Activity.RESULT_OK) {
                    ListPairedDevices();
                    Intent connectIntent = new Intent(Final_Result.this,
                            DeviceListActivity.class);
                    startActivityForResult(connectIntent, REQUEST_CONNECT_DEVICE);
                } else {
                    Toast.makeText(Final_Result.this, "يجب تفعيل البلوتوث", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }



    /**
     * Closes a socket if there is one; "SocketClosed" is logged for null input too, and a failing
     * close is logged instead of thrown.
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
     * Packs the int big-endian into four bytes, logs each byte in hex and returns the lowest-order
     * byte; for example 300 is 0x0000012C, so 0x2C (44) is returned and higher bytes are dropped.
     */
    public static byte intToByteArray( int value )
    {
        byte[] b = ByteBuffer.allocate(4).putInt(value).array();
        for (int k = 0; k<b.length; k++)
        {
            System.out.println("Dbg  ["+k+"] = "+"0x"+ UnicodeFormatter.byteToHex(b[k]));
        }
        return b[3];
    }
    /**
     * Draws nine label and value pairs onto a mutable copy of the drawable gResId, one pair per
     * row, and returns that copy; gContext only supplies the resources and display density.
     */
    public Bitmap defaultdrawTextToBitmap(Context gContext,
                                          int gResId,
                                          String gText1t,
                                          String gText2t,
                                          String gText3t,
                                          String gText4t,
                                          String gText5t,
                                          String gText6t,
                                          String gText7t,
                                          String gText8t,
                                          String gText9t,
                                          String gText1v,
                                          String gText2v,
                                          String gText3v,
                                          String gText4v,
                                          String gText5v,
                                          String gText6v,
                                          String gText7v,
                                          String gText8v,
                                          String gText9v,int font,int heights)
    {

        Resources resources = gContext.getResources();
        // Text size is font times density, so font 12 on a screen with density 2.0 gives 24
        // pixels, and the same receipt renders larger on denser screens.
        float scale = resources.getDisplayMetrics().density;
        Bitmap bitmap = BitmapFactory.decodeResource(resources, gResId);

        // Copying with the source config keeps its pixel format, falling back to ARGB_8888 when
        // the decoded bitmap reports none.
        Bitmap.Config bitmapConfig = bitmap.getConfig();
        // set default bitmap config if none
        if(bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }
        // resource bitmaps are imutable,
        // so we need to convert it to mutable one
        bitmap = bitmap.copy(bitmapConfig, true);

        // Every drawText call below paints into the mutable copy held by bitmap, which is the
        // object returned.
        Canvas canvas = new Canvas(bitmap);
        // new antialised Paint
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // text color - #3D3D3D
        paint.setColor(Color.rgb(61, 61, 61));
        // text size in pixels
        paint.setTextSize((int) (font * scale));

        // labels on the right, values on the left
        int x3=250;
        // Rows start at heights and step down by 50 pixels, so heights 200 puts the nine rows at y
        // 200, 250 and on to 600, and heights 150 puts them from 150 to 550.
        int row_gap=50;
        int now_height=heights;
        canvas.drawText(gText1t, x3, now_height , paint);
        canvas.drawText(gText2t, x3, now_height+row_gap, paint);
        canvas.drawText(gText3t, x3, now_height+row_gap*2, paint);
        canvas.drawText(gText4t, x3, now_height+row_gap*3, paint);
        canvas.drawText(gText5t, x3, now_height+row_gap*4, paint);
        canvas.drawText(gText6t, x3, now_height+row_gap*5, paint);
        canvas.drawText(gText7t, x3, now_height+row_gap*6, paint);
        canvas.drawText(gText8t, x3, now_height+row_gap*7, paint);
        canvas.drawText(gText9t, x3, now_height+row_gap*8, paint);
        // Values start at x 0 and labels at x 250 on the same baselines, so a value longer than
        // 250 pixels at the chosen size runs into its label.
        canvas.drawText(gText1v, 0, now_height, paint);
        canvas.drawText(gText2v, 0, now_height+row_gap, paint);
        canvas.drawText(gText3v, 0, now_height+row_gap*2, paint);
        canvas.drawText(gText4v, 0, now_height+row_gap*3, paint);
        canvas.drawText(gText5v, 0, now_height+row_gap*4, paint);
        canvas.drawText(gText6v, 0, now_height+row_gap*5, paint);
        canvas.drawText(gText7v, 0, now_height+row_gap*6, paint);
        canvas.drawText(gText8v, 0, now_height+row_gap*7, paint);
        canvas.drawText(gText9v, 0, now_height+row_gap*8, paint);

        return bitmap;

    }
    /**
     * Wrapping the base context lets Calligraphy apply the default font configured in onCreate to
     * the views inflated for this activity.
     */
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
