/*
 * Grows one component so it at least fills the visible area of whatever container fires resize
 * events to this adapter. That area is the viewport of a JScrollPane source, or the source's own
 * size otherwise. The component is only ever enlarged: each dimension already at least as large as
 * the area is left as it is.
 */
package org.zalsavel.util.ui;

import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

public class ResizeComponentAdapter extends ComponentAdapter {

  Component compi;

  public ResizeComponentAdapter(Component compi) {  
    this.compi=compi;
  }

  public void componentResized(ComponentEvent ce) {

    if(compi==null) {
      return;
    }

    Component source=(Component)ce.getSource();
    int jpwidth;
    int jpheight;
    // Inside a scroll pane the space that matters is the viewport, not the pane with its borders
    // and scrollbars.
    if(source instanceof JScrollPane) {
      jpheight = ((JScrollPane)source).getViewport().getHeight();
      jpwidth = ((JScrollPane)source).getViewport().getWidth();
      // The viewport can report zero before it has been laid out, so a new layout is requested and
      // the size is read again.
      if(jpheight==0 || jpwidth==0) {
        ((JScrollPane)source).revalidate();
        jpheight = ((JScrollPane)source).getViewport().getHeight();
        jpwidth = ((JScrollPane)source).getViewport().getWidth();
      }
    } else {
      jpheight=source.getHeight();
      jpwidth=source.getWidth();
    }

    // resize needed at all?
    if(compi.getSize().width>=jpwidth &&
        compi.getSize().height>=jpheight) {
      // Example: compi 300x200 and viewport 400x150 gives only the width branch, so compi becomes
      // 400x200.
      return;
    }

    //resize
    if(compi.getSize().width<jpwidth &&
        compi.getSize().height<jpheight)
      compi.setSize(jpwidth,jpheight);
    else if(compi.getSize().width<jpwidth)
      compi.setSize(jpwidth,compi.getHeight());
    else if(compi.getSize().height<jpheight)
      compi.setSize(compi.getWidth(),jpheight);

    // Revalidating the source lets it re-lay out around the enlarged component, for example to
    // update scrollbars.
    if(source instanceof JComponent)
      ((JComponent)source).revalidate();
  }
}
