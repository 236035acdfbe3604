/*
 * Fills a list with one row per bonded Bluetooth device and keeps each device's address in a
 * parallel list, so the position of the tapped row picks the address that goes back in the result
 * Intent.
 */
package printing;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sellevel.one.R;

import java.util.ArrayList;
import java.util.Set;

/**
 * Lists the paired Bluetooth devices so the user can pick the printer. Returns RESULT_OK with the
 * picked address under the "DeviceAddress" extra; back returns RESULT_CANCELED.
 */
public class DeviceListActivity extends Activity {

    /** Addresses in the same order as the rows of the list. */
    private ArrayList<String> mAddresses = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_list);

        ArrayAdapter<String> pairedDevicesAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1);

        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // On a device without Bluetooth getDefaultAdapter returns null; the loop is then skipped,
        // both lists stay empty and the no_paired_devices view shows in place of the rows.
        if (mBluetoothAdapter != null) {
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
            for (BluetoothDevice device : pairedDevices) {
                // The row text and the address are added in the same step, so row n of the adapter
                // and entry n of mAddresses name the same device; filling only one of them would
                // make a tap return another device's address.
                pairedDevicesAdapter.add(device.getName() + "\n" + device.getAddress());
                mAddresses.add(device.getAddress());
            }
        }

        ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
        pairedListView.setEmptyView(findViewById(R.id.no_paired_devices));
        pairedListView.setAdapter(pairedDevicesAdapter);
        pairedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = new Intent();
                // position comes from the adapter that mAddresses mirrors, so a tap on the second
                // row, for example, returns mAddresses.get(1).
                result.putExtra("DeviceAddress", mAddresses.get(position));
                setResult(Activity.RESULT_OK, result);
                finish();
            }
        });
    }
}
