package com.tencent.pay.tv.tool;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/** The queue of usage records that APNetworkManager.dataReport sends to the log server. */
public class APDataReportManager {

	private static APDataReportManager instance = null;

	private final ArrayList<String> records = new ArrayList<String>();

	public static APDataReportManager getInstance() {
		if (instance == null) {
			instance = new APDataReportManager();
		}
		return instance;
	}

	public synchronized void insertData(String name, int saveType) {
		LinkedHashMap<String, String> record = new LinkedHashMap<String, String>();
		record.put("name", name);
		record.put("savetype", String.valueOf(saveType));
		record.put("time", String.valueOf(System.currentTimeMillis()));
		record.put("sdkversion", APCommMethod.getVersion());
		records.add(APCommMethod.MaptoString(record));
	}

	/** Copies the queued records into list and returns how many there are. */
	public synchronized int getLogRecord(ArrayList<String> list) {
		list.addAll(records);
		return records.size();
	}

	public synchronized void clearData() {
		records.clear();
	}
}
