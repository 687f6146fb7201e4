package org.zalsavel.graph.ui;

import javax.swing.AbstractAction;

/**
 * Actions that may be performed upon a DelegateShape.
 */
public abstract class ViewObjectAction extends AbstractAction
{
	/*private fields*/
	private DelegateShape shape;
	private ViewGraph parent;
	/**
	 * Create an ViewObjectAction.
	 * @param name       name of the action (the default content in the linked menu item)
	 **/
	protected ViewObjectAction(/*@non_null@*/String name){
		super(name);
	}
	/**
	 * get the DelegateShape object of this action
	 */
	protected DelegateShape getObject(){
		return shape;
	}
	/**
	 * get the ViewGraph parent of the DelegateShape object
	 * 
	 */
	protected ViewGraph getParent(){
		return parent;
	}
	/**
	 * assign the action with its certain DelegateShape
	 */
	public void setObject(DelegateShape shape){
		this.shape = shape;
		// The shape must be non-null. The parent is captured at this moment and is not updated if
		// the shape later gets another view graph.
		this.parent = shape.getViewGraph();
	}	
}
