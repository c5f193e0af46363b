/*
 * Thin wrapper over the default BluetoothAdapter, captured when the object is created, that reads
 * and switches the adapter's enabled state. Its fields mirror the adapter's state-change action,
 * extra name and state values.
 */
package galnolix.apps.mysettings;

import android.bluetooth.BluetoothAdapter;

public class BluetoothDevice2 {

	public String ACTION_STATE_CHANGED = BluetoothAdapter.ACTION_STATE_CHANGED;
	public String EXTRA_STATE = BluetoothAdapter.EXTRA_STATE;

	static final int STATE_OFF = BluetoothAdapter.STATE_OFF;
	static final int STATE_ON = BluetoothAdapter.STATE_ON;
	static final int STATE_TURNING_OFF = BluetoothAdapter.STATE_TURNING_OFF;
	static final int STATE_TURNING_ON = BluetoothAdapter.STATE_TURNING_ON;
	/**
	 * getDefaultAdapter returns null on a device without Bluetooth, so these methods need hardware
	 * that has an adapter.
	 */
	private BluetoothAdapter device = BluetoothAdapter.getDefaultAdapter(); 
	
    public Boolean isEnabled()  
    { 
        return device.isEnabled(); 
    } 

    public void enable()
    { 
        device.enable(); 
    } 
    
    public void disable()
    {
    	device.disable();
    }
}
