package printing.services;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Holds one RFCOMM connection to a Bluetooth printer for PrintQueue. connect() opens it on its
 * own thread, write() sends bytes once it is up, stop() closes it.
 */
public class BtService {

    private static final String TAG = "BtService";

    /** Serial Port Profile UUID, the same one the print screens use. */
    private static final UUID SPP_UUID = UUID
            .fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    private final BluetoothAdapter mAdapter;
    private ConnectThread mConnectThread;
    private BluetoothSocket mSocket;
    private OutputStream mOutStream;
    private int mState;

    public BtService(Context context) {
        // The context is not needed to open the socket; it is taken to match PrintQueue.
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        mState = STATE_NONE;
    }

    /**
     * STATE_NONE, STATE_CONNECTING or STATE_CONNECTED.
     */
    public synchronized int getState() {
        return mState;
    }

    /**
     * Drops any current connection or attempt and starts connecting to device on a new thread.
     * Returns at once; getState() gives STATE_CONNECTED once the socket is open. PrintQueue calls
     * this on every print() until connected, so an attempt already running to the same device is
     * left to finish instead of being restarted.
     */
    public synchronized void connect(BluetoothDevice device) {
        if (mState == STATE_CONNECTING && mConnectThread != null
                && mConnectThread.mDevice.getAddress().equals(device.getAddress())) {
            return;
        }
        closeAll();
        mState = STATE_CONNECTING;
        mConnectThread = new ConnectThread(device);
        mConnectThread.start();
    }

    /**
     * Sends out to the connected printer. Does nothing when not connected. A failed write closes
     * the connection, so the next connect() starts fresh, and the IOException is passed on.
     */
    public synchronized void write(byte[] out) throws IOException {
        if (mState != STATE_CONNECTED || mOutStream == null || out == null) {
            return;
        }
        try {
            mOutStream.write(out);
            mOutStream.flush();
        } catch (IOException e) {
            Log.e(TAG, "write failed", e);
            closeAll();
            throw e;
        }
    }

    /**
     * Closes the connection and cancels a connect in progress.
     */
    public synchronized void stop() {
        closeAll();
    }

    private void closeAll() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close failed", e);
            }
            mSocket = null;
        }
        mOutStream = null;
        mState = STATE_NONE;
    }

    /**
     * Called by a ConnectThread whose socket is open. The socket is kept only if that thread is
     * still the current attempt, i.e. no stop() or newer connect() came in meanwhile.
     */
    private synchronized void connected(ConnectThread thread, BluetoothSocket socket,
                                        OutputStream outStream) {
        if (thread != mConnectThread) {
            try {
                socket.close();
            } catch (IOException e) {
                Log.e(TAG, "close failed", e);
            }
            return;
        }
        mConnectThread = null;
        mSocket = socket;
        mOutStream = outStream;
        mState = STATE_CONNECTED;
    }

    private synchronized void connectionFailed(ConnectThread thread) {
        if (thread == mConnectThread) {
            mConnectThread = null;
            mState = STATE_NONE;
        }
    }

    /**
     * Opens the RFCOMM socket; connect() blocks, hence the thread.
     */
    private class ConnectThread extends Thread {
        private final BluetoothDevice mDevice;
        private volatile BluetoothSocket mmSocket;

        ConnectThread(BluetoothDevice device) {
            mDevice = device;
        }

        @Override
        public void run() {
            BluetoothSocket socket = null;
            try {
                socket = mDevice.createRfcommSocketToServiceRecord(SPP_UUID);
                mmSocket = socket;
                // Discovery slows down an RFCOMM connect.
                if (mAdapter != null) {
                    mAdapter.cancelDiscovery();
                }
                socket.connect();
                connected(this, socket, socket.getOutputStream());
            } catch (Exception e) {
                Log.e(TAG, "connect failed", e);
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException e2) {
                        Log.e(TAG, "close failed", e2);
                    }
                }
                connectionFailed(this);
            }
        }

        /** Closing the socket makes a blocked connect() return with an IOException. */
        void cancel() {
            BluetoothSocket socket = mmSocket;
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    Log.e(TAG, "close failed", e);
                }
            }
        }
    }
}
