/*
 * Base for listeners that mirror an Action's property changes onto a Swing component that is held
 * only weakly, so the listener does not keep the component alive. Each call to setTarget first
 * drains a reference queue shared by every instance, detaching from its action each listener whose
 * component has been collected. It then wraps the new component in a weak reference that records
 * this listener as its owner.
 */
package org.zalsavel.util.ui;

import java.beans.PropertyChangeListener;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

import javax.swing.Action;
import javax.swing.JComponent;

public abstract class AbstractActionPropertyChangeListener implements PropertyChangeListener{
	private WeakReference target;
	private Action action;
	private static ReferenceQueue queue;
	
	public AbstractActionPropertyChangeListener(JComponent target, Action a){ 
		setTarget(target); 
		action = a; 
	}
	
	public void setTarget(JComponent target){
		if(queue == null)
			queue = new ReferenceQueue();
		OwnedWeakReference r;
		while ((r = (OwnedWeakReference)queue.poll()) != null) {
			AbstractActionPropertyChangeListener listener = 
				(AbstractActionPropertyChangeListener)r.getOwner();
			// A listener whose action was never set is skipped while draining.
			if (listener.getAction() != null) {
				listener.getAction().removePropertyChangeListener(listener);
			}
		}
		this.target = new OwnedWeakReference(target, queue, this);
	}
	
	public JComponent getTarget(){ return (JComponent)target.get(); }
	public Action getAction(){ return action; }
	
    /**
     * The owner field lets the queue drain find the listener that belongs to a collected
     * component.
     */
    private static class OwnedWeakReference extends WeakReference {
        private Object owner;
        
        OwnedWeakReference(Object target, ReferenceQueue queue, Object owner) {
            super(target, queue);
            this.owner = owner;
        }
        public Object getOwner() {
            return owner;
        }
    }
}
