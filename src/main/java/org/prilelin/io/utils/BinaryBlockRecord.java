/*
 * Keeps one block as it is: toBinary returns the very array parseBinary stored, without copying
 * it, and a new record starts empty.
 */
package org.prilelin.io.utils;

import org.prilelin.io.AbstractRecordSerializable;

/**
 * A block of bytes.
 */
public class BinaryBlockRecord extends AbstractRecordSerializable {

	private static final long serialVersionUID = 7307838470733271093L;

	private byte[] block = new byte[0];

	@Override
	public byte[] toBinary() {
		return block;
	}

	@Override
	public void parseBinary(byte[] bytes) {
		block = bytes;
	}
}
