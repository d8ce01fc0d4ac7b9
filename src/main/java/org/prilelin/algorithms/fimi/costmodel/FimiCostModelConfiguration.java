/*
 * Reads cost-model settings from XML. It uses the first "costmodel" element under the given
 * element, then the first "preprocessing", "training", "model" and "test" elements beneath it.
 * Preprocessing runs become the preProcessingConfigs list, training runs become the trainingProps
 * vector, the model element fills wekaConfig and the test element fills testProps. Each section is
 * optional and is skipped when absent, leaving its collection empty or its object at defaults.
 */
package org.prilelin.algorithms.fimi.costmodel;

import java.util.ArrayList;
import java.util.Vector;

import org.prilelin.utils.NimbleXMLUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FimiCostModelConfiguration {

	/**
	 * One entry per training run element, in document order.
	 */
	Vector<FimiCostModelProperties> trainingProps = new Vector<FimiCostModelProperties>();

	/**
	 * Created in the constructor, so it exists with default values even when the XML has no test
	 * element.
	 */
	FimiCostModelProperties testProps;

	FimiCostModelWekaConfiguration wekaConfig = new FimiCostModelWekaConfiguration();

	ArrayList<PreProcessedDatasetProps> preProcessingConfigs;

	/**
	 * Element last passed to parseDocument or setXmlSource; only parseDocument parses it.
	 */
	private Element parameters = null;

	public FimiCostModelConfiguration() {
		this.parameters = null;
		testProps = new FimiCostModelProperties();
		preProcessingConfigs = new ArrayList<PreProcessedDatasetProps>();
	}

	public void parseDocument(Element element) {
		parameters = element;
		// getElementsByTagName searches all descendants, so the costmodel element need not be a
		// direct child.
		populateProperties((Element) parameters.getElementsByTagName(
				"costmodel").item(0));
	}

	private void populateProperties(Element root) {
		NodeList nl, runs;
		Node runNode;
		Element runElmnt;

		// Only the first matching section is used, and its run elements are gathered at any depth
		// below it.
		nl = root.getElementsByTagName("preprocessing");
		if (nl != null && nl.getLength() > 0) {
			Element preProcessingElement = (Element) nl.item(0);
			runs = preProcessingElement.getElementsByTagName("run");
			if (runs != null && runs.getLength() > 0) {
				for (int s = 0; s < runs.getLength(); s++) {
					runNode = runs.item(s);
					if (runNode.getNodeType() == Node.ELEMENT_NODE) {
						runElmnt = (Element) runNode;
						PreProcessedDatasetProps pdp = new PreProcessedDatasetProps();
						pdp.setMinSupport(NimbleXMLUtils.getIntValue(runElmnt,
								"MinSupport"));
						// The block size comes from "RecordSize", the same parameter name that
						// PruneAndSortTask reads in bytes.
						pdp.setBlockSize(NimbleXMLUtils.getIntValue(runElmnt,
								"RecordSize"));
						preProcessingConfigs.add(pdp);
					}
				}
			}
		}

		nl = root.getElementsByTagName("training");
		if (nl != null && nl.getLength() > 0) {
			Element trainingElement = (Element) nl.item(0);
			runs = trainingElement.getElementsByTagName("run");
			if (runs != null && runs.getLength() > 0) {
				for (int s = 0; s < runs.getLength(); s++) {
					// getElementsByTagName returns only element nodes, so the type check passes
					// and each run adds one entry.
					FimiCostModelProperties props = new FimiCostModelProperties();
					runNode = runs.item(s);
					if (runNode.getNodeType() == Node.ELEMENT_NODE) {
						runElmnt = (Element) runNode;
						props.setDepthFirst(NimbleXMLUtils.getBooleanValue(
								runElmnt, "depthfirst"));
						props.setItemspergroup((NimbleXMLUtils.getIntValue(
								runElmnt, "itemspergroup")));
						props.setKitemsetgroups(NimbleXMLUtils.getIntValue(
								runElmnt, "kitemsetgroups"));
						props.setMaxItemsetLength(NimbleXMLUtils.getIntValue(
								runElmnt, "maxitemsetlength"));
						props.setMinSupport(NimbleXMLUtils.getIntValue(runElmnt,
								"minsupport"));
						props.setRandomGroups(NimbleXMLUtils.getBooleanValue(
								runElmnt, "randomgroups"));
						// A whole-number percentage, as TestTrainingPartitionTask expects.
						props.setTrainingPercentage(NimbleXMLUtils.getIntValue(
								runElmnt, "trainingpercentage"));
						props.setVerbose(NimbleXMLUtils.getIntValue(runElmnt,
								"verbose"));
						props.setStrategy(NimbleXMLUtils.getIntValue(runElmnt,
								"strategy"));
						props.setMaxkrandomgroup(NimbleXMLUtils.getIntValue(
								runElmnt, "maxkrandomgroup"));
						props.setNumberofTransactions(NimbleXMLUtils
								.getLongValue(runElmnt, "numberoftransactions"));
						props.setNumberofItems(NimbleXMLUtils.getLongValue(
								runElmnt, "numberofitems"));

						props.setMaxItemsPerGroup(NimbleXMLUtils.getLongValue(
								runElmnt, "maxitemspergroup"));
						props.setResultFile(NimbleXMLUtils.getTextValue(
								runElmnt, "levelwisecountsfile"));
						
						// strategy 2 reads no sequential candidate generation size
						if(props.getStrategy()!=2)
						props
								.setSequentialCandidateGenerationMaxSize(NimbleXMLUtils
										.getIntValue(
												runElmnt,
												"sequentialcandidategenerationmaxsize"));
					}
					// Strategy 2 runs leave sequentialCandidateGenerationMaxSize at its default of
					// 0.
					trainingProps.add(props);
				}
			}
		}

		nl = root.getElementsByTagName("model");
		if (nl != null && nl.getLength() > 0) {
			Element modelElement = (Element) nl.item(0);
			if (modelElement.getNodeType() == Node.ELEMENT_NODE) {

				String tempBuildModel = modelElement.getAttribute("buildmodel");
				// Only "no", in any letter case, turns model building off; any other value turns
				// it on.
				if (tempBuildModel.compareToIgnoreCase("no") == 0) {
					wekaConfig.setBuildmodel(false);
				} else {
					wekaConfig.setBuildmodel(true);
				}

				wekaConfig.setCountingModelName(NimbleXMLUtils.getTextValue(
						modelElement, "wekacountingmodel"));
				wekaConfig.setCountingReadArff(NimbleXMLUtils.getTextValue(
						modelElement, "countingreadarff"));
				wekaConfig.setCountingWriteArff(NimbleXMLUtils.getTextValue(
						modelElement, "countingwritearff"));
				wekaConfig.setProjectionModelName(NimbleXMLUtils.getTextValue(
						modelElement, "wekaprojectionmodel"));
				wekaConfig.setProjectionReadArff(NimbleXMLUtils.getTextValue(
						modelElement, "projectionreadarff"));
				wekaConfig.setProjectionWriteArff(NimbleXMLUtils.getTextValue(
						modelElement, "projectionwritearff"));
				wekaConfig.setWaitingModelName(NimbleXMLUtils.getTextValue(
						modelElement, "wekawaitingmodel"));
				wekaConfig.setWaitingReadArff(NimbleXMLUtils.getTextValue(
						modelElement, "waitingreadarff"));
				wekaConfig.setWaitingWriteArff(NimbleXMLUtils.getTextValue(
						modelElement, "waitingwritearff"));
			}
		}
		nl = root.getElementsByTagName("test");
		if (nl != null && nl.getLength() > 0) {
			Element testElement = (Element) nl.item(0);
			if (testElement.getNodeType() == Node.ELEMENT_NODE) {

				String tempTestData = testElement.getAttribute("testondata");
				// The same rule: only "no", in any case, turns testing on data off.
				if (tempTestData.compareToIgnoreCase("no") == 0) {
					testProps.setTestonData(false);
				} else {
					testProps.setTestonData(true);
				}

				testProps.setDepthFirst(NimbleXMLUtils.getBooleanValue(
						testElement, "depthfirst"));
				testProps.setMaxItemsetLength(NimbleXMLUtils.getIntValue(
						testElement, "maxitemsetlength"));
				testProps.setMinSupport(NimbleXMLUtils.getIntValue(testElement,
						"minsupport"));
				// The test section reads its percentage from the "percentage" tag, not
				// "trainingpercentage".
				testProps.setTrainingPercentage(NimbleXMLUtils.getIntValue(
						testElement, "percentage"));
				testProps.setVerbose(NimbleXMLUtils.getIntValue(testElement,
						"verbose"));
				testProps.setMaxkrandomgroup(NimbleXMLUtils.getIntValue(
						testElement, "maxkrandomgroup"));
				testProps.setMaxItemsPerGroup(NimbleXMLUtils.getLongValue(
						testElement, "maxitemspergroup"));

			}
		}

	}

	public Vector<FimiCostModelProperties> getTrainingProps() {
		return trainingProps;
	}

	/**
	 * Stores the element without parsing it; parseDocument must be called to fill the settings.
	 */
	public void setXmlSource(Element element) {
		parameters = element;
	}

	public FimiCostModelWekaConfiguration getWekaConfig() {
		return wekaConfig;
	}

	public FimiCostModelProperties getTestProps() {
		return testProps;
	}

	public ArrayList<PreProcessedDatasetProps> getPreProcessingConfigs() {
		return preProcessingConfigs;
	}

}
