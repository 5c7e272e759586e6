package com.norlabex.common.metrics;

import com.norlabex.common.util.logging.ShipsLog;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * A metric file shared by the providers that write to it: one line a metric, its fields
 * separated by the delimiter, the first field the time in milliseconds and the second the kind
 * of metric.
 */
class MetricFile {

	private final String filename;

	private final String delimiter;

	private final List<String> pending = new ArrayList<String>();

	MetricFile(String filename, String delimiter) {
		this.filename = filename;
		this.delimiter = delimiter;
	}

	String getFilename() {
		return filename;
	}

	String getDelimiter() {
		return delimiter;
	}

	synchronized void write(long timestamp, String type, Object... fields) {
		StringBuilder sb = new StringBuilder();
		sb.append(timestamp).append(delimiter).append(type);
		for (Object field : fields) {
			sb.append(delimiter).append(field == null ? "" : String.valueOf(field).replace(delimiter, " ").replace('\n', ' '));
		}
		pending.add(sb.toString());
	}

	synchronized void flush() {
		if (pending.isEmpty()) {
			return;
		}
		try {
			Writer out = new OutputStreamWriter(new FileOutputStream(filename, true), "UTF-8");
			try {
				for (String line : pending) {
					out.write(line);
					out.write('\n');
				}
			} finally {
				out.close();
			}
			pending.clear();
		} catch (IOException e) {
			ShipsLog.out.asError("Cannot write metrics to " + filename);
			ShipsLog.out.asError(e);
		}
	}
}
