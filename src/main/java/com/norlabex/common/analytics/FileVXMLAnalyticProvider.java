package com.norlabex.common.analytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a voice metric file: counts of no-matches, no-inputs, mismatches and hang-ups, and the
 * recognition confidence, since a time.
 */
public class FileVXMLAnalyticProvider extends FileAnalyticProvider {

	public int getNoMatchCount() {
		return count("NOMATCH", null);
	}

	public int getNoInputCount() {
		return count("NOINPUT", null);
	}

	public int getMisMatchCount() {
		return count("MISMATCH", null);
	}

	public int getHangupCount() {
		return count("HANGUP", null);
	}

	/** @return the mean confidence of the recognitions, 0 when there were none. */
	public double getAvgConfidence() {
		double sum = 0;
		int n = 0;
		for (String[] r : records) {
			if (r[1].equals("CONFIDENCE") && r.length > 2) {
				sum += Double.parseDouble(r[r.length - 1]);
				n++;
			}
		}
		return n == 0 ? 0 : sum / n;
	}

	public List getNoMatchList(long timestampThreshold, int timeInterval, int listSize) {
		return countList("NOMATCH", null, timestampThreshold, timeInterval, listSize);
	}

	public List getNoInputList(long timestampThreshold, int timeInterval, int listSize) {
		return countList("NOINPUT", null, timestampThreshold, timeInterval, listSize);
	}

	public List getMisMatchList(long timestampThreshold, int timeInterval, int listSize) {
		return countList("MISMATCH", null, timestampThreshold, timeInterval, listSize);
	}

	public List getHangupList(long timestampThreshold, int timeInterval, int listSize) {
		return countList("HANGUP", null, timestampThreshold, timeInterval, listSize);
	}

	/**
	 * @return the mean confidence (a Double) in each minute from the threshold up to the end time
	 */
	public List getConfidenceLevelList(long timestampThreshold, int timeInterval, long endTime) {
		int minutes = Math.max(timeInterval, 0);
		double[] sums = new double[minutes];
		int[] counts = new int[minutes];
		for (String[] r : records) {
			if (r[1].equals("CONFIDENCE") && r.length > 2) {
				long t = Long.parseLong(r[0]);
				int index = (int) ((t - timestampThreshold) / 60000L);
				if (t <= endTime && index >= 0 && index < minutes) {
					sums[index] += Double.parseDouble(r[r.length - 1]);
					counts[index]++;
				}
			}
		}
		List list = new ArrayList();
		for (int i = 0; i < minutes; i++) {
			list.add(Double.valueOf(counts[i] == 0 ? 0 : sums[i] / counts[i]));
		}
		return list;
	}
}
