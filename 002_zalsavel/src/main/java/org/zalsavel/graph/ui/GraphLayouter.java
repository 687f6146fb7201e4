package org.zalsavel.graph.ui;

/**
 * Imposes position information in a view graph upon the
 * vertex views on it.
 */
public interface GraphLayouter {

	/**
	 * layouts vertex view coordinates within a graph.
	 */
	public void layout(ViewGraph view);

}
