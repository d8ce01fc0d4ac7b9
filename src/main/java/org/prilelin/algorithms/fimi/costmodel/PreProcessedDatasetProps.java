package org.prilelin.algorithms.fimi.costmodel;

/**
 * One preprocessing run: the MinSupport it prunes with and its RecordSize, in bytes.
 */
public class PreProcessedDatasetProps {

	private int minSupport;

	private int blockSize;

	public int getMinSupport() {
		return minSupport;
	}

	public void setMinSupport(int minSupport) {
		this.minSupport = minSupport;
	}

	public int getBlockSize() {
		return blockSize;
	}

	public void setBlockSize(int blockSize) {
		this.blockSize = blockSize;
	}
}
