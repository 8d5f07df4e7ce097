import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

//
// Preferences
//
// The settings and best times, kept in one record of a record store
//
public class Preferences
{
	private RecordStore store;
	
	// The settings by name
	private Hashtable values = new Hashtable();
	
	// The best time of each stage in seconds, 0 when it has none
	private int[] times = new int[8];
	
	public Preferences(String name, boolean create) throws Exception
	{
		store = RecordStore.openRecordStore(name, create);
	}
	
	//
	// load
	//
	// Reads the stored record. The best times go to Globals, where the
	// highest stage that has one is the last completed stage.
	//
	public void load() throws Exception
	{
		if (store.getNumRecords() > 0)
		{
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
			setSound(in.readInt());
			setVibrate(in.readInt());
			for (int n = 0; n < times.length; n++)
			{
				times[n] = in.readInt();
			}
		}
		
		Globals.lastCompletedStage = -1;
		for (int n = 0; n < times.length; n++)
		{
			Globals.bestTimes[n] = times[n];
			if (times[n] > 0)
			{
				Globals.lastCompletedStage = n;
			}
		}
	}
	
	public void save() throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(getInt("sound", 0));
		out.writeInt(getInt("vibrate", 0));
		for (int n = 0; n < times.length; n++)
		{
			out.writeInt(times[n]);
		}
		
		byte[] data = bytes.toByteArray();
		if (store.getNumRecords() == 0)
		{
			store.addRecord(data, 0, data.length);
		}
		else
		{
			store.setRecord(1, data, 0, data.length);
		}
	}
	
	public int getInt(String name, int defaultValue)
	{
		Integer value = (Integer) values.get(name);
		return (value == null) ? defaultValue : value.intValue();
	}
	
	// The sound option 0 is the "ON " label
	public boolean isSoundEnabled()
	{
		return getInt("sound", 0) == 0;
	}
	
	public void setSound(int option)
	{
		values.put("sound", new Integer(option));
	}
	
	public void setVibrate(int option)
	{
		values.put("vibrate", new Integer(option));
	}
	
	public void setTimes(int[] bestTimes)
	{
		System.arraycopy(bestTimes, 0, times, 0, times.length);
	}
}
