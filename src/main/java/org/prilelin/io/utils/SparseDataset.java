/*
 * Stores SparseRecords as text lines. write adds a newline after each record's bytes, and read
 * collects bytes up to a line end, skipping lines that are blank after trimming.
 */
package org.prilelin.io.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.prilelin.io.AbstractDataset;
import org.prilelin.io.AbstractRecordSerializable;

/**
 * A text dataset, one SparseRecord a line; blank lines are skipped.
 */
public class SparseDataset extends AbstractDataset {

	private static final long serialVersionUID = 4000134539484773577L;

	@Override
	public AbstractRecordSerializable getRecord() {
		return new SparseRecord();
	}

	/**
	 * Copies the settings of other, not its path.
	 */
	public void copyFrom(SparseDataset other) {
		numPhysicalFiles = other.numPhysicalFiles;
	}

	@Override
	protected void write(DataOutputStream out, byte[] record) throws IOException {
		out.write(record);
		out.write('\n');
	}

	@Override
	protected byte[] read(DataInputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		// Reads byte by byte, so both \n and \r end a line. The \n of a \r\n pair then closes an
		// empty line, which is reset and skipped.
		for (int b = in.read(); b != -1; b = in.read()) {
			if (b != '\n' && b != '\r')
				line.write(b);
			else if (line.toString().trim().length() > 0)
				return line.toByteArray();
			else
				line.reset();
		}
		// At the end of the stream, a last line without a newline is still returned; null comes
		// only when nothing but blanks remain.
		return line.toString().trim().length() > 0 ? line.toByteArray() : null;
	}
}
