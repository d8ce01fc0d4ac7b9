/*
 * Keeps one sparse line as a list of Long values. parseBinary and toBinary convert between that
 * list and UTF-8 text, so a line "3  5<tab>7" parses as [3, 5, 7] and is written back as "3 5 7".
 */
package org.prilelin.io.utils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.prilelin.exception.DatasetException;
import org.prilelin.io.AbstractRecordSerializable;

/**
 * One line of a sparse text dataset: whitespace-separated values, parsed as Long.
 */
public class SparseRecord extends AbstractRecordSerializable {

	private static final long serialVersionUID = -6622693829180138395L;

	private final ArrayList<Long> values = new ArrayList<Long>();

	public int getNumElements() {
		return values.size();
	}

	public Long valueOf(int i) {
		return values.get(i);
	}

	@Override
	public byte[] toBinary() {
		StringBuilder line = new StringBuilder();
		for (Long value : values)
			line.append(line.length() == 0 ? "" : " ").append(value);
		return line.toString().getBytes(StandardCharsets.UTF_8);
	}

	@Override
	public void parseBinary(byte[] bytes) throws DatasetException {
		String line = new String(bytes, StandardCharsets.UTF_8).trim();
		// Cleared first so a parse replaces the earlier values instead of adding to them.
		values.clear();
		try {
			// After the trim, a blank line splits into one empty string; the isEmpty check skips
			// it, so the record ends with no values.
			for (String value : line.split("\\s+"))
				if (!value.isEmpty())
					values.add(Long.valueOf(value));
		} catch (NumberFormatException e) {
			throw new DatasetException("not a sparse record: " + line, e);
		}
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
