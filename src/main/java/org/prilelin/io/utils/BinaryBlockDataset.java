package org.prilelin.io.utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import org.prilelin.io.AbstractDataset;
import org.prilelin.io.AbstractRecordSerializable;

/**
 * A binary dataset of BinaryBlockRecords, each stored as its length and its bytes.
 */
public class BinaryBlockDataset extends AbstractDataset {

	private static final long serialVersionUID = 1318961047785133839L;

	/**
	 * The class of the values packed in the blocks.
	 */
	private String type;

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public AbstractRecordSerializable getRecord() {
		return new BinaryBlockRecord();
	}

	@Override
	protected void write(DataOutputStream out, byte[] record) throws IOException {
		out.writeInt(record.length);
		out.write(record);
	}

	@Override
	protected byte[] read(DataInputStream in) throws IOException {
		int length;
		try {
			length = in.readInt();
		} catch (EOFException e) {
			return null;
		}
		byte[] record = new byte[length];
		in.readFully(record);
		return record;
	}
}
