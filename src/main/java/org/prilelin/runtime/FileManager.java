package org.prilelin.runtime;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

import org.prilelin.exception.NimbleCheckedRuntimeException;

/**
 * Makes and deletes the folders of a run.
 */
public class FileManager {

	private final String scratchDir;

	public FileManager(String scratchDir) {
		this.scratchDir = scratchDir;
	}

	/**
	 * A new empty folder under the scratch folder.
	 */
	public String createScratchDir() {
		try {
			Path scratch = Files.createDirectories(Paths.get(scratchDir));
			return Files.createTempDirectory(scratch, "dataset-").toString();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Deletes a folder with all it holds; a folder that does not exist is left alone.
	 */
	public void deleteDir(String path) throws IOException, NimbleCheckedRuntimeException {
		File folder = new File(path);
		if (folder.isFile())
			throw new NimbleCheckedRuntimeException("not a folder: " + path);
		if (!folder.exists())
			return;
		try (Stream<Path> paths = Files.walk(folder.toPath())) {
			for (Path p : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator)
				Files.delete(p);
		}
	}
}
