package com.norlabex.common.analytics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Reads a kernel metric file and counts the flags logged since a time.
 * <p>
 * init takes "filename", "delimiter" and "timestampThreshold" (a Long, milliseconds).
 */
public class FileAnalyticProvider {

	protected final List<String[]> records = new ArrayList<String[]>();

	public void init(Map args) throws AnalyticProviderInstantiationException {
		String filename = (String) args.get("filename");
		String delimiter = (String) args.get("delimiter");
		long threshold = ((Number) args.get("timestampThreshold")).longValue();
		records.clear();
		File file = new File(filename);
		if (!file.exists()) {
			return;
		}
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			try {
				String line;
				while ((line = in.readLine()) != null) {
					String[] fields = line.split(Pattern.quote(delimiter), -1);
					if (fields.length >= 2 && Long.parseLong(fields[0]) >= threshold) {
						records.add(fields);
					}
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			throw new AnalyticProviderInstantiationException("Cannot read metric file " + filename, e);
		}
	}

	/** @return how many times the flag was logged. */
	public int getFlagHitsCount(String flag) {
		return count("FLAG", flag);
	}

	/**
	 * @return the hits of the flag in each of listSize equal parts of the interval (minutes) after
	 *         the threshold, as Integers
	 */
	public List getFlagHitsList(String flag, long timestampThreshold, int timeInterval, int listSize) {
		return countList("FLAG", flag, timestampThreshold, timeInterval, listSize);
	}

	protected int count(String type, String name) {
		int count = 0;
		for (String[] r : records) {
			if (r[1].equals(type) && (name == null || (r.length > 2 && r[2].equals(name)))) {
				count++;
			}
		}
		return count;
	}

	protected List countList(String type, String name, long timestampThreshold, int timeInterval, int listSize) {
		int[] counts = new int[Math.max(listSize, 0)];
		long slot = listSize > 0 ? Math.max(1L, timeInterval * 60L * 1000L / listSize) : 1L;
		for (String[] r : records) {
			if (r[1].equals(type) && (name == null || (r.length > 2 && r[2].equals(name)))) {
				int index = (int) ((Long.parseLong(r[0]) - timestampThreshold) / slot);
				if (index >= 0 && index < counts.length) {
					counts[index]++;
				}
			}
		}
		List list = new ArrayList();
		for (int c : counts) {
			list.add(Integer.valueOf(c));
		}
		return list;
	}
}
