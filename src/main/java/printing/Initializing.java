/*
 * Shows one report, passed in the intent extras, and prints it to a Bluetooth printer as a bitmap.
 * The bind button enables Bluetooth if needed and lets the user pick a device. onActivityResult
 * then saves that device's address in the "Address" preferences and connects on a background
 * thread through run(), which stores the socket in mBluetoothSocket. The print button starts a
 * thread that opens a short-lived socket to the saved address and draws the labels and values onto
 * a drawable. It converts the drawing with getBytes and writes the bytes plus a text separator to
 * os. That thread then writes again through the field socket. mBluetoothAdapter must be set by the
 * bind or print click before onActivityResult uses it.
 */
package printing;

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
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.sellevel.one.R;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Set;
import java.util.UUID;

import printing.print.PrintPic;
import printing.print.PrintQueue;

public class Initializing extends Activity implements Runnable {
    private ProgressDialog mBluetoothConnectProgressDialog;
    private BluetoothSocket mBluetoothSocket;
    BluetoothDevice mBluetoothDevice;
    private static final int REQUEST_ENABLE_BT = 2;
    private static final int REQUEST_CONNECT_DEVICE = 1;
    protected static final String TAG = "TAG";
    /**
     * This is the well-known Serial Port Profile UUID, which both connect paths use to open an
     * RFCOMM channel to the printer.
     */
    private UUID applicationUUID = UUID
            .fromString("00001101-0000-1000-8000-00805F9B34FB");
    BluetoothAdapter mBluetoothAdapter;
    float amount;
    int pos;
    OutputStream os;
    Button bind,print,disconnect;
    String transaction,phone,service,date;
    Canvas canvas;
    Bundle received_report;

    private String mEncoding;
    public String getEncoding() {
        return mEncoding;
    }
    public void setEncoding(String mEncoding) {
        this.mEncoding = mEncoding;
    }


    /**
     * The handler is built while the activity is constructed on the main thread, so handleMessage
     * runs there. Any message from run() dismisses the dialog that onActivityResult created.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message mMessage){
            mBluetoothConnectProgressDialog.dismiss();
            Toast.makeText(Initializing.this, "DeviceConnected", Toast.LENGTH_LONG).show() ;
        }};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.initializing_print);

        // The caller must pass extras, because a null bundle fails on the next line. These locals
        // are captured by the print thread, while updateDisplay reads the same extras again for
        // the views.
        Bundle received_report=getIntent().getExtras();

        String title=received_report.getString("title");
        String body=received_report.getString("body");
        String type=received_report.getString("type");
        String opdate=received_report.getString("opdate");
        String client=received_report.getString("client");
        String price=received_report.getString("price");
        updateDisplay();



        bind=(Button)findViewById(R.id.bind);
        bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // A null default adapter means the device has no Bluetooth hardware.
                if (mBluetoothAdapter == null) {
                    //تخبر المستخدم أنو لازم يختار طابعة و يوصلها
                    Toast.makeText(Initializing.this, "يجب إختيار طابعة وتوصيلها", Toast.LENGTH_LONG).show();

                }
                else if (!mBluetoothAdapter.isEnabled()) {
                    // The user's answer returns to onActivityResult under REQUEST_ENABLE_BT, which
                    // then opens the device list.
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                }
                else{
                    // Only logs the bonded devices; the actual choice is made in
                    // DeviceListActivity.
                    ListPairedDevices();
                    Intent connectIntent = new Intent(Initializing.this, DeviceListActivity.class);
                    startActivityForResult(connectIntent, REQUEST_CONNECT_DEVICE);
                }
            }
        });

        print=(Button)findViewById(R.id.print);
        print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

                SharedPreferences printer_id=getSharedPreferences("Address", Context.MODE_PRIVATE);
                // This is null until a device has been picked once through bind, and printing is
                // refused while it stays null.
                final  String Device_id=printer_id.getString("mDeviceAddress", null);

                Thread t = new Thread() {
                    @Override
                    public void run() {
                        // A fresh socket to the saved address is opened only when no printer is
                        // connected in this activity, and it is closed once the report is written.
                        if(Device_id!=null && (mBluetoothSocket == null || !mBluetoothSocket.isConnected())) {
                            BluetoothSocket mBluetoothSocket = null;
                            try {

                                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                                // enable() only asks for the adapter to be turned on; connect
                                // below throws if the adapter is not ready, and that ends in the
                                // error toast.
                                mBluetoothAdapter.enable();
                                BluetoothDevice mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(Device_id);
                                mBluetoothSocket = mBluetoothDevice.createRfcommSocketToServiceRecord(applicationUUID);
                                // Discovery is cancelled before connect because an active scan
                                // slows or breaks RFCOMM connections.
                                mBluetoothAdapter.cancelDiscovery();
                                mBluetoothSocket.connect();
                                os = mBluetoothSocket.getOutputStream();
                                //label
                                String servicename="نوع العملية :";
                                String trans="رقم العملية :";
                                String phonenum="الكود/العميل :";
                                String chargeval="المبلغ :";
                                String cusname="كود المنفذ :";
                                String transdate="تاريخ العملية :";
                                String detect_option=null;

                                //Font Checked from Shared Preference
                                SharedPreferences prefs = getSharedPreferences("myprefs", MODE_PRIVATE); Bitmap bitmap2;

                                detect_option = prefs.getString("font", null);
                                // "small" draws on untitled1 with size 12 starting at y 200, and
                                // "big" draws on untitled11 with size 25 starting at y 150. No
                                // value falls back to "small", and any other value writes nothing
                                // in this pass.
                                if (detect_option!= null )
                                {
                                    if (detect_option.equals("small")) {
                                        bitmap2 = defaultdrawTextToBitmap(Initializing.this, R.drawable.untitled1, servicename, trans, cusname, phonenum, chargeval, transdate, type, title, body, client, price, opdate, 12, 200);
                                        byte[] bitmapdata = getBytes(bitmap2);

                                        os.write(bitmapdata);
                                        // The separator is encoded with the platform default
                                        // charset and written right after the image bytes.
                                        String separator = "                   \n*********************";
                                        os.write(separator.getBytes());

                                    } else if (detect_option.equals("big")) {
                                        bitmap2 = defaultdrawTextToBitmap(Initializing.this, R.drawable.untitled11, servicename, trans, cusname, phonenum, chargeval, transdate, type, title, body, client, price, opdate, 25, 150);

                                        byte[] bitmapdata = getBytes(bitmap2);

                                        os.write(bitmapdata);
                                        String separator = "                   \n*********************";
                                        os.write(separator.getBytes());
                                    }
                                }
                                if (detect_option == null) {
                                    bitmap2 = defaultdrawTextToBitmap(Initializing.this, R.drawable.untitled1, servicename, trans, cusname, phonenum, chargeval, transdate, type, title, body, client, price, opdate, 12, 200);


                                    byte[] bitmapdata = getBytes(bitmap2);

                                    os.write(bitmapdata);
                                    String separator = "                   \n*********************";
                                    os.write(separator.getBytes());
                                }
                            } catch (Exception e) {
                            Log.e("Main", "Exe ", e);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(Initializing.this, "حدث خطأ أثناء الطباعة", Toast.LENGTH_LONG).show();
                                }
                            });
                            // Returning skips the second pass; the finally block still closes the
                            // local socket.
                            return;
                        } finally {
                            closeSocket(mBluetoothSocket);
                        }
                    }

                        try {
                            // This second pass writes through the field socket opened by run() in
                            // the bind flow, not the local one above, and reassigns os to its
                            // stream. The pass above is skipped while that socket is connected.
                            os = mBluetoothSocket.getOutputStream();
                            String servicename="نوع العملية :";
                            String trans="رقم العملية :";
                            String phonenum="الكود/العميل :";
                            String chargeval="المبلغ :";
                            String cusname="كود المنفذ :";
                            String transdate="تاريخ العملية :";
                            String detect_option=null;
                            String mamount=String.valueOf(amount);
                            String pos_num=String.valueOf(pos);

                            SharedPreferences prefs = getSharedPreferences("myprefs", MODE_PRIVATE);


                            Bitmap bitmap2;

                            // The same font choice as the first pass decides which drawing is
                            // written through the field socket.
                            detect_option = prefs.getString("font", null);
                            if (detect_option!= null )
                            {
                                if (detect_option.equals("small")) {
                                    bitmap2 = defaultdrawTextToBitmap(Initializing.this, R.drawable.untitled1, servicename, trans, cusname, phonenum, chargeval, transdate, type, title, body, client, price, opdate, 12, 200);
                                    byte[] bitmapdata = getBytes(bitmap2);

                                    os.write(bitmapdata);
                                    String separator = "                   \n*********************";
                                    os.write(separator.getBytes());

                                } else if (detect_option.equals("big")) {
                                    bitmap2 = defaultdrawTextToBitmap(Initializing.this, R.drawable.untitled11, servicename, trans, cusname, phonenum, chargeval, transdate, type, title, body, client, price, opdate, 25, 150);

                                    byte[] bitmapdata = getBytes(bitmap2);

                                   os.write(bitmapdata);
                                    String separator = "                   \n*********************";
                                   os.write(separator.getBytes());
                                }
                            }
                            if (detect_option == null) {
                                bitmap2 = defaultdrawTextToBitmap(Initializing.this, R.drawable.untitled1, servicename, trans, cusname, phonenum, chargeval, transdate, type, title, body, client, price, opdate, 12, 200);


                                byte[] bitmapdata = getBytes(bitmap2);

                              os.write(bitmapdata);
                                String separator = "                   \n*********************";
                               os.write(separator.getBytes());
                            }
						} catch (Exception e) {
							// Toasts must be shown on the UI thread
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(Initializing.this, "تم طباعة هذا التقرير", Toast.LENGTH_LONG).show();
								}
							});

						}
					}
				};
				// Without a saved address the thread is never started, so no socket is opened.
				if (Device_id == null) {

					Toast.makeText(Initializing.this, "يجب توصيل طابعة", Toast.LENGTH_LONG).show();


				}
				else {
					t.start();


				}
			}


		});


        disconnect=(Button)findViewById(R.id.disconnect);
        disconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mBluetoothAdapter stays null until bind or print has been pressed, so disabling
                // only happens after one of them.
                if(mBluetoothAdapter!=null)
                mBluetoothAdapter.disable();
                closeSocket(mBluetoothSocket);
            }
        });


    }

    private void updateDisplay() {
        // Stores the extras in the field, unlike onCreate, which keeps them in a local of the same
        // name.
        received_report=getIntent().getExtras();

        String title=received_report.getString("title");
        String body=received_report.getString("body");
        String type=received_report.getString("type");
        String opdate=received_report.getString("opdate");
        String client=received_report.getString("client");
        String price=received_report.getString("price");

        TextView serviceprovide = (TextView) findViewById(R.id.serviceprovider);
        TextView tranzactionnum = (TextView) findViewById(R.id.tranzactionnum);
        TextView user_phone = (TextView) findViewById(R.id.phonenumber);
        TextView bill_value = (TextView) findViewById(R.id.bill_value);
        TextView currentuser = (TextView) findViewById(R.id.currentuser);
        TextView opttime = (TextView) findViewById(R.id.date);
        opttime.setText(opdate);
        // Concatenating with "" shows a missing body or price as the text "null" rather than
        // failing.
        currentuser.setText(""+body);
        bill_value.setText(""+price);
       user_phone.setText(client);
        tranzactionnum.setText(title);
        serviceprovide.setText(type);

    }

    /**
     * Connect-thread body. Needs mBluetoothDevice from onActivityResult and mBluetoothAdapter from
     * the bind button. On IOException the socket is closed and the progress dialog dismissed
     * without a message.
     */
    public void run() {
        try{
            // mBluetoothDevice comes from onActivityResult, and this runs on the thread started
            // there. On success the empty message makes mHandler dismiss the dialog and show the
            // toast.
            mBluetoothSocket = mBluetoothDevice
                    .createRfcommSocketToServiceRecord(applicationUUID);
            mBluetoothAdapter.cancelDiscovery();
            mBluetoothSocket.connect();
            mHandler.sendEmptyMessage(0);
        }catch(IOException eConnectException){
            Log.d(TAG, "CouldNotConnectToSocket", eConnectException);
            closeSocket(mBluetoothSocket);
            mBluetoothConnectProgressDialog.dismiss();
            return;
        }
    }

    private void ListPairedDevices(){
        Set<BluetoothDevice> mPairedDevices = mBluetoothAdapter
                .getBondedDevices();
        // bonded devices are only logged, one line each, so an empty set logs nothing.
        if (mPairedDevices.size() > 0) {
            for (BluetoothDevice mDevice : mPairedDevices) {
                Log.v(TAG, "PairedDevices: " + mDevice.getName() + "  "
                        + mDevice.getAddress());
            }
        }
    }


	 /**
	  * Hands the bitmap to PrintPic, recycles it and returns the bytes from printDraw, which are
	  * also added to the shared PrintQueue. Because of the recycle, the caller must not draw with
	  * or reuse the bitmap after this call.
	  */
	 private byte[] getBytes(Bitmap bitmap) {
          PrintPic pg = PrintPic.getInstance();
          pg.init(bitmap);

          if (bitmap != null  && !bitmap.isRecycled()) {
              // Recycling happens after pg.init and before printDraw, so printDraw must not read
              // the bitmap's pixels again.
              bitmap.recycle();

          }

          byte[] bitbuf = pg.printDraw();

          Log.e("BtService", "image bytes size is :" + bitbuf.length);

          PrintQueue printQueue = PrintQueue.getQueue(getApplicationContext());
          printQueue.add(bitbuf);
          return bitbuf;

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Only the field socket from run() is closed here; the print thread closes its own
            // socket.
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
        // RESULT_CANCELED tells the caller that the screen was left through back rather than by a
        // completed action.
        this.setResult(RESULT_CANCELED);
        finish();
    }



    public void onActivityResult(int mRequestCode, int mResultCode,
                                 Intent mDataIntent) {
        super.onActivityResult(mRequestCode, mResultCode, mDataIntent);
        switch (mRequestCode) {
            case REQUEST_CONNECT_DEVICE:
                if (mResultCode == Activity.RESULT_OK) {
                    Bundle mExtra = mDataIntent.getExtras();
                    String mDeviceAddress = mExtra.getString("DeviceAddress");
                    // The address is persisted so the print button can reconnect later, even after
                    // this activity is recreated.
                    SharedPreferences printer_id = getSharedPreferences("Address", Context.MODE_PRIVATE); SharedPreferences.Editor editor3 = printer_id.edit(); editor3.putString("mDeviceAddress", mDeviceAddress);
                    editor3.apply();
                    Log.v(TAG, "Coming incoming address " + mDeviceAddress);
                    // This relies on mBluetoothAdapter having been set by the bind click that led
                    // here.
                    mBluetoothDevice = mBluetoothAdapter
                            .getRemoteDevice(mDeviceAddress);
                    // The dialog is indeterminate and not cancelable, so only mHandler or the
                    // failure path in run() can close it.
                    mBluetoothConnectProgressDialog = ProgressDialog.show(this,
                            "Connecting...", mBluetoothDevice.getName() + " : "
                                    + mBluetoothDevice.getAddress(), true, false);
                    // Connecting blocks, so run() gets its own thread while the non-cancelable
                    // progress dialog waits for mHandler, or for run() to dismiss it on failure.
                    Thread mBlutoothConnectThread = new Thread(this);
                    mBlutoothConnectThread.start();
                }
                break;
            case REQUEST_ENABLE_BT:
                if (mResultCode == Activity.RESULT_OK) {
                    ListPairedDevices();
                    Intent connectIntent = new Intent(Initializing.this,
                            DeviceListActivity.class);
                    startActivityForResult(connectIntent, REQUEST_CONNECT_DEVICE);

                } else {
                    // Shown when the user declines to turn Bluetooth on; no device list opens.
                    Toast.makeText(Initializing.this, "Message", Toast.LENGTH_LONG).show() ;
                }
            default:
                break;
        }
    }

    /**
     * Safe to call with null. "SocketClosed" is logged whenever close does not throw, including
     * the null case.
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
     * ByteBuffer writes big-endian, so b[3] is the lowest byte. For 258 the bytes are 00 00 01 02
     * and 0x02 is returned, and each byte is printed first.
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
     * The six label strings come first and the six value strings next, paired by position. For
     * example, servicename is drawn on the same row as type and transdate on the same row as
     * opdate. font is scaled by screen density, and height is the y of the first row.
     */
    public Bitmap defaultdrawTextToBitmap(Context gContext,
                                                 int gResId,
                                                 String gText1t,
                                                 String gText2t,
                                                 String gText3t,
                                                 String gText4t,
                                                 String gText5t,
                                                 String gText7t,
                                                 String gText1v, //values
                                                  String gText2v, //values
                                                  String gText3v, //values
                                                  String gText4v, //values
                                                  String gText5v, //values
                                                  String gText7v,
                                                 int font,
                                                 int height) {
        Resources resources = gContext.getResources();
        float scale = resources.getDisplayMetrics().density;
        // decodeResource can return a bitmap whose getConfig is null, which is why ARGB_8888 is
        // used as the fallback.
        Bitmap bitmap = BitmapFactory.decodeResource(resources,gResId);

        Bitmap.Config bitmapConfig = bitmap.getConfig();

        if(bitmapConfig == null)
            bitmapConfig = Bitmap.Config.ARGB_8888;



        // A Canvas needs a mutable bitmap, and decoded resources may be immutable, so a mutable
        // copy is drawn on instead.
        bitmap = bitmap.copy(bitmapConfig, true);

        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(61, 61, 61));

        // The size is font times density, cut to an int. For example, font 25 at density 1.5 gives
        // 37.5, which becomes 37.
        paint.setTextSize((int) (font * scale));

        int x2=0;
        // Labels start at x 200 and values at x 0. The six rows are 50 px apart, so height 200
        // puts them at y 200 through 450.
        int x = 200;
        int y=height;

        canvas.drawText(gText1t, x, y, paint);
        canvas.drawText(gText2t, x, y+50, paint);
        canvas.drawText(gText3t, x, y+100, paint);
        canvas.drawText(gText4t, x, y+150, paint);
        canvas.drawText(gText5t, x, y+200, paint);
        canvas.drawText(gText7t, x, y+250, paint);

        // Values share the row y of their labels, so a long value starting at x 0 can run into the
        // label at x 200.
        canvas.drawText(gText1v, x2, y, paint);
        canvas.drawText(gText2v, x2, y+50, paint);
        canvas.drawText(gText3v, x2, y+100, paint);
        canvas.drawText(gText4v, x2, y+150, paint);
        canvas.drawText(gText5v, x2, y+200, paint);
        canvas.drawText(gText7v, x2, y+250, paint);





        return bitmap;
    }

}
