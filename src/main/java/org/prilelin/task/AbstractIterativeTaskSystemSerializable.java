package org.prilelin.task;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.prilelin.exception.DatasetException;
import org.prilelin.exception.TaskException;
import org.prilelin.io.AbstractDataset;
import org.prilelin.io.AbstractRecordSerializable;

/**
 * A task that passes over the records of its input dataset 0, iteration after iteration, while
 * beginIteration() is true. Each partition past the first runs on a deep copy of the task (made by
 * serialization right after beginIteration); the copies' outputs are closed and the copies merged
 * into the task, whose own outputs are then closed before endIteration().
 */
public abstract class AbstractIterativeTaskSystemSerializable extends AbstractTask {

	private static final long serialVersionUID = -4307542669377123711L;

	public abstract void initializeTask() throws TaskException;

	public abstract boolean beginIteration() throws TaskException;

	public abstract void processRecord(AbstractRecordSerializable dataRecord) throws TaskException;

	/**
	 * Called on each object after the last record of its partition.
	 */
	public void noMoreRecordsInPartition() throws TaskException {
	}

	public abstract void mergeTasks(AbstractTask mergeTask) throws TaskException;

	public abstract void endIteration() throws TaskException;

	public abstract void finalizeTask() throws TaskException;

	@Override
	void run() throws TaskException {
		initializeTask();
		while (beginIteration()) {
			try {
				AbstractDataset input = getInputDataset(0);
				ArrayList<File> partitions = input.getPartitions();
				ArrayList<AbstractIterativeTaskSystemSerializable> copies = new ArrayList<AbstractIterativeTaskSystemSerializable>();
				for (int p = 1; p < partitions.size(); p++)
					copies.add(copy());
				for (int p = 0; p < partitions.size(); p++) {
					AbstractIterativeTaskSystemSerializable task = p == 0 ? this : copies.get(p - 1);
					for (AbstractRecordSerializable dataRecord : input.readPartition(partitions.get(p)))
						task.processRecord(dataRecord);
					task.noMoreRecordsInPartition();
				}
				for (AbstractIterativeTaskSystemSerializable copy : copies) {
					copy.closeOutputDatasets();
					mergeTasks(copy);
				}
			} catch (DatasetException e) {
				throw new TaskException(this, e);
			}
			closeOutputDatasets();
			endIteration();
		}
		finalizeTask();
	}

	private AbstractIterativeTaskSystemSerializable copy() throws TaskException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
				out.writeObject(this);
			}
			try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
				AbstractIterativeTaskSystemSerializable copy = (AbstractIterativeTaskSystemSerializable) in.readObject();
				copy.queue = queue;
				copy.config = config;
				return copy;
			}
		} catch (IOException | ClassNotFoundException e) {
			throw new TaskException(this, e);
		}
	}
}
