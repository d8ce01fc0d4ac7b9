package org.prilelin.algorithms.fimi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.prilelin.exception.TaskException;
import org.prilelin.task.AbstractWrapperTaskMaster;

/**
 * Strategy 1 candidates for a chunk of prefixes: each prefix extended by a frequent item that
 * comes after its last item (ascending count, ties by the smaller id, the order PruneAndSortTask
 * writes), kept only when both subsets that drop one of its last two items were frequent at the
 * previous level. Only those two are checked: after a projection a task holds only its own branch
 * of the previous level.
 */
public class CandidateGenerationTask extends AbstractWrapperTaskMaster {

	private static final long serialVersionUID = 3020406567473870414L;

	private final ArrayList<ArrayList<Long>> prefixes;

	private final int currentLevel;

	private final HashSet<ArrayList<Long>> freqItemsetCountsPrevLevel;

	private final HashMap<Long, Long> freqOneItemsetCounts;

	private final HashSet<ArrayList<Long>> candidates = new HashSet<ArrayList<Long>>();

	public CandidateGenerationTask(ArrayList<ArrayList<Long>> prefixes, int currentLevel,
			HashSet<ArrayList<Long>> freqItemsetCountsPrevLevel, HashMap<Long, Long> freqOneItemsetCounts) {
		this.prefixes = prefixes;
		this.currentLevel = currentLevel;
		this.freqItemsetCountsPrevLevel = freqItemsetCountsPrevLevel;
		this.freqOneItemsetCounts = freqOneItemsetCounts;
	}

	@Override
	public boolean execute() throws TaskException {
		generateCandidates();
		return true;
	}

	public void generateCandidates() {
		for (ArrayList<Long> prefix : prefixes) {
			long last = prefix.get(prefix.size() - 1);
			for (Long item : freqOneItemsetCounts.keySet()) {
				if (!comesAfter(item, last))
					continue;
				ArrayList<Long> candidate = new ArrayList<Long>(prefix);
				candidate.add(item);
				ArrayList<Long> withoutLastButOne = new ArrayList<Long>(candidate);
				withoutLastButOne.remove(currentLevel - 1);
				if (freqItemsetCountsPrevLevel.contains(prefix) && freqItemsetCountsPrevLevel.contains(withoutLastButOne))
					candidates.add(candidate);
			}
		}
	}

	private boolean comesAfter(long item, long last) {
		long itemCount = freqOneItemsetCounts.get(item);
		long lastCount = freqOneItemsetCounts.get(last);
		return itemCount > lastCount || (itemCount == lastCount && item > last);
	}

	public HashSet<ArrayList<Long>> getCandidates() {
		return candidates;
	}
}
