package org.prilelin.io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import org.prilelin.exception.DatasetException;

/**
 * A dataset at a path: one file, or a folder whose files are its parts. Each part is one
 * partition for a reader. Appended records go to part files of their own, opened at the first
 * append and spread over numPhysicalFiles parts; the writers are not serialized, so a copy of a
 * task writes its own parts into the same folder.
 */
public abstract class AbstractDataset implements Serializable {

	private static final long serialVersionUID = -5480432919745096466L;

	private String filePath;

	protected int numPhysicalFiles = 1;

	private transient DataOutputStream[] writers;

	private transient int nextWriter;

	/**
	 * A new empty record of this dataset's kind.
	 */
	public abstract AbstractRecordSerializable getRecord();

	protected abstract void write(DataOutputStream out, byte[] record) throws IOException;

	/**
	 * The bytes of the next record, or null at the end of the part.
	 */
	protected abstract byte[] read(DataInputStream in) throws IOException;

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setNumPhysicalFiles(int numPhysicalFiles) throws DatasetException {
		if (numPhysicalFiles < 1)
			throw new DatasetException("a dataset needs at least one physical file, not " + numPhysicalFiles);
		this.numPhysicalFiles = numPhysicalFiles;
	}

	public void appendRecord(AbstractRecordSerializable record) throws DatasetException {
		try {
			if (writers == null) {
				File folder = new File(filePath);
				writers = new DataOutputStream[numPhysicalFiles];
				for (int i = 0; i < writers.length; i++)
					writers[i] = new DataOutputStream(new BufferedOutputStream(
							new FileOutputStream(File.createTempFile("part-", "", folder))));
			}
			write(writers[nextWriter], record.toBinary());
			nextWriter = (nextWriter + 1) % writers.length;
		} catch (IOException e) {
			throw new DatasetException("cannot write to " + filePath, e);
		}
	}

	/**
	 * Closes the open parts. An append after it opens new ones.
	 */
	public void close() {
		if (writers == null)
			return;
		for (DataOutputStream writer : writers) {
			try {
				writer.close();
			} catch (IOException e) {
				throw new IllegalStateException("cannot close a part of " + filePath, e);
			}
		}
		writers = null;
		nextWriter = 0;
	}

	/**
	 * The partitions: the file itself, or the files of the folder in name order.
	 */
	public ArrayList<File> getPartitions() throws DatasetException {
		File file = new File(filePath);
		ArrayList<File> partitions = new ArrayList<File>();
		if (file.isFile()) {
			partitions.add(file);
		} else if (file.isDirectory()) {
			File[] parts = file.listFiles(f -> f.isFile() && !f.isHidden());
			Arrays.sort(parts);
			partitions.addAll(Arrays.asList(parts));
		} else {
			throw new DatasetException("no such file or folder: " + filePath);
		}
		return partitions;
	}

	public ArrayList<AbstractRecordSerializable> readPartition(File partition) throws DatasetException {
		ArrayList<AbstractRecordSerializable> records = new ArrayList<AbstractRecordSerializable>();
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(partition)))) {
			for (byte[] bytes = read(in); bytes != null; bytes = read(in)) {
				AbstractRecordSerializable record = getRecord();
				record.parseBinary(bytes);
				records.add(record);
			}
		} catch (IOException e) {
			throw new DatasetException("cannot read " + partition, e);
		}
		return records;
	}
}
