/*
 * Parses the run's XML file once, in the constructor, into a scratch folder and the first task
 * element. TaskConfig then reads that element's attribute and direct children again on every call
 * and caches nothing.
 */
package org.prilelin.configuration;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.prilelin.utils.NimbleXMLUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The parsed XML configuration of a run:
 * <pre>
 * &lt;nimble scratch="target/scratch"&gt;
 *   &lt;task class="..."&gt;
 *     &lt;input type="sparse|binary"&gt;path&lt;/input&gt; ...
 *     &lt;output&gt;folder&lt;/output&gt; ...
 *     &lt;parameters&gt;...&lt;/parameters&gt;
 *   &lt;/task&gt;
 * &lt;/nimble&gt;
 * </pre>
 */
public class NimbleConfig {

	private final String scratchDir;

	private final TaskConfig taskConfig;

	public NimbleConfig(String path) throws Exception {
		// A missing or malformed file makes parse throw, and the constructor passes that exception
		// on.
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File(path)).getDocumentElement();
		// Without a scratch attribute, the JVM's temporary folder is used as the scratch folder.
		scratchDir = root.hasAttribute("scratch") ? root.getAttribute("scratch")
				: System.getProperty("java.io.tmpdir");
		// getElementsByTagName searches all descendants, so this takes the first task element at
		// any depth. With none, item(0) is null and the TaskConfig getters then throw
		// NullPointerException.
		taskConfig = new TaskConfig((Element) root.getElementsByTagName("task").item(0));
	}

	public String getScratchDir() {
		return scratchDir;
	}

	public TaskConfig getTaskConfig() {
		return taskConfig;
	}

	public static String getTextValue(Element ele, String tag) {
		return NimbleXMLUtils.getTextValue(ele, tag);
	}

	/**
	 * The task element of the configuration.
	 */
	public static class TaskConfig {

		private final Element task;

		TaskConfig(Element task) {
			this.task = task;
		}

		public String getTaskClass() {
			return task.getAttribute("class");
		}

		/**
		 * The parameters element, or null when the task has none.
		 */
		public Element getParameters() {
			ArrayList<Element> parameters = children("parameters");
			// When there are several parameters elements, only the first is used.
			return parameters.isEmpty() ? null : parameters.get(0);
		}

		public ArrayList<Element> getInputs() {
			return children("input");
		}

		public ArrayList<Element> getOutputs() {
			return children("output");
		}

		/**
		 * Matches direct element children only, in document order, with an exact case-sensitive
		 * tag. Text, comments and deeper elements of the same name are skipped.
		 */
		private ArrayList<Element> children(String tag) {
			ArrayList<Element> found = new ArrayList<Element>();
			for (Node n = task.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n.getNodeType() == Node.ELEMENT_NODE && ((Element) n).getTagName().equals(tag))
					found.add((Element) n);
			}
			return found;
		}
	}
}
