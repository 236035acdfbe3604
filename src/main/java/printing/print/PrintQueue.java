/*
 * Holds byte messages for a Bluetooth printer and sends them through one shared BtService. Each
 * add appends to the list and calls print. print either starts a connect to the stored address, or
 * writes and removes the queued messages in order. Messages held back during a connect wait for a
 * later add or print call. disconnect drops the service and the adapter, so the next print builds
 * them again.
 */
package printing.print;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import printing.services.BtService;
import printing.util.AppInfo;

public class PrintQueue {

    private BluetoothAdapter mAdapter;
    private ArrayList<byte[]> mQueue;
    private static PrintQueue mInstance;
    private static Context mContext;
    private BtService mBtService;

    private PrintQueue() {
    }

    /**
     * Returns the single instance. Only the context from the first call is kept, and it is used
     * when the service is first built.
     */
    public static PrintQueue getQueue(Context context){
        if (mInstance == null){
            mInstance = new PrintQueue();
        }
        if (mContext == null){
            mContext = context;
        }
        return mInstance;
    }

    public synchronized void add(byte[] msg){
        if (mQueue == null){
            mQueue = new ArrayList<>();
        }
        // A null message is not queued, but print still runs, so messages queued earlier can go
        // out.
        if (msg != null){
            mQueue.add(msg);
        }
        print();

    }

    public synchronized void add(ArrayList<byte[]> msgs){
        if (mQueue == null){
            mQueue = new ArrayList<>();
        }
        if (msgs != null){
            mQueue.addAll(msgs);
        }
        print();
    }

    public synchronized void print(){
        try {
            if (mQueue == null || mQueue.size() <=0){
                return;
            }
            if (mAdapter == null){
                mAdapter = BluetoothAdapter.getDefaultAdapter();
            }
            if (mBtService == null){
                mBtService = new BtService(mContext);
            }
            // When the service is not connected and an address is stored, this call only starts a
            // connect and writes nothing. Queued messages go out on a later print() call.
            if (mBtService.getState() != BtService.STATE_CONNECTED &&
                    !TextUtils.isEmpty(AppInfo.btAddress)){
                BluetoothDevice device = mAdapter.getRemoteDevice(AppInfo.btAddress);
                // Attempt to connect to the device
                mBtService.connect(device);
            } else {
                // This branch also runs when no address is stored, whatever the connection state.
                // Each message is written before it is removed, so if write throws, that message
                // stays at the head for the next call.
                while (mQueue.size() > 0){
                    mBtService.write(mQueue.get(0));
                    mQueue.remove(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void disconnect(){
        try {
            if (mBtService != null){
                mBtService.stop();
                mBtService = null;
            }
            if (mAdapter != null){
                mAdapter = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
