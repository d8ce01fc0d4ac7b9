package org.prilelin.io;

import java.io.Serializable;

import org.prilelin.exception.DatasetException;

/**
 * One record of a dataset, held and stored as bytes.
 */
public abstract class AbstractRecordSerializable implements Serializable {

	private static final long serialVersionUID = 2810478452553418232L;

	public abstract byte[] toBinary();

	public abstract void parseBinary(byte[] bytes) throws DatasetException;
}
