/*
 * Builds the "Visual properties" menu, which picks and configures the painters used to draw
 * vertices and edges. The field o sets what each action targets: null means the whole view,
 * otherwise a single ViewVertex or ViewEdge. Two SelectionControllers hold the available painter
 * classes, and radio submenus for them are added only when more than one class is offered.
 * setObject must be called when the target changes. It records the target, enables only the items
 * that apply to it, and moves the controllers' selection to the class of the painter in use.
 */
package org.zalsavel.graph.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.NoSuchElementException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.zalsavel.util.SelectionController;
import org.zalsavel.util.ui.OrderedCustomizer;
import org.zalsavel.util.ui.RadioButtonMenu;

public class PainterMenu extends JMenu {
  private ViewGraph view;
  /**
   * Current target; a null value covers the whole graph view.
   */
  private Object o = null;
  private JMenuItem edgeProps, vertexProps;
  private JMenuItem reset;
  private RadioButtonMenu edgePainter, vertexPainter;
  private SelectionController vertexController, edgeController;

  /**
   * vps and eps hold painter classes; a chosen class is created with newInstance, so each needs an
   * accessible no-argument constructor.
   */
  public PainterMenu(ViewGraph vg, Class[] vps, Class[] eps) {
    view = vg;
    setText("Visual properties");

    vertexController = new SelectionController(vps);
    // A single class leaves nothing to choose, so no submenu or listener is created; the
    // controller is still built for setObject to use.
    if (vps.length > 1) {
      vertexPainter = new RadioButtonMenu(vertexController);
      vertexPainter.setText("Select vertex painter");
      add(vertexPainter);
      vertexController.addListSelectionListener(new ListSelectionListener() {
          public void valueChanged(ListSelectionEvent e) {
            if (o == null) {
              // Returns early when the chosen class equals the current painter's class, so
              // selecting the class already in use (as setObject does) keeps the existing painter
              // and its settings instead of replacing it with a fresh instance.
              if (view.getVertexPainter() != null && view.getVertexPainter().getClass().equals(vertexController.getSelectedItem())) return;
            } else if (o instanceof ViewVertex) {
              if (((ViewVertex)o).getPainter() != null &&
                  ((ViewVertex)o).getPainter().getClass().equals(vertexController.getSelectedItem())) return;
            }
            VertexPainter vp = null;
            try {
              // If instantiation fails, the stack trace is printed and the current painter is left
              // as it was.
              vp = (VertexPainter)((Class)vertexController.getSelectedItem()).newInstance();
              if (o == null) {
                view.setVertexPainter(vp);
              } else if (o instanceof ViewVertex) {
                ((ViewVertex)o).setPainter(vp);
              }
              view.repaint();
            } catch (InstantiationException ie) {
              ie.printStackTrace();
            } catch (IllegalAccessException ie) {
              ie.printStackTrace();
            }
          }
        });
    }

    edgeController = new SelectionController(eps);
    if (eps.length > 1) {
      edgePainter = new RadioButtonMenu(edgeController);
      edgePainter.setText("Select edge painter");
      add(edgePainter);
      edgeController.addListSelectionListener(new ListSelectionListener() {
          public void valueChanged(ListSelectionEvent e) {
            if (o == null) {
              // The same class check as for vertices, applied to the view's edge painter or the
              // selected edge's own painter.
              if (view.getEdgePainter() != null && view.getEdgePainter().getClass().equals(edgeController.getSelectedItem())) return;
            } else if (o instanceof ViewEdge) {
              if (((ViewEdge)o).getPainter() != null &&
                  ((ViewEdge)o).getPainter().getClass().equals(edgeController.getSelectedItem())) return;
            }
            EdgePainter ep = null;
            try {
              ep = (EdgePainter)((Class)edgeController.getSelectedItem()).newInstance();
              if (o == null) {
                view.setEdgePainter(ep);
              } else if (o instanceof ViewEdge) {
                ((ViewEdge)o).setPainter(ep);
              }
              view.repaint();
            } catch (InstantiationException ie) {
              ie.printStackTrace();
            } catch (IllegalAccessException ie) {
              ie.printStackTrace();
            }
          }
        });
    }

    vertexProps = new JMenuItem("Visual vertex properties");
    vertexProps.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          VertexPainter vp = null;
          if (o == null) {
            vp = view.getVertexPainter();
            if (vp == null) {
              System.out.println("No painter found");
              return;
            }
          } else {
            // The cast depends on setObject enabling this item only when the target is a
            // ViewVertex.
            vp = ((ViewVertex)o).getPainter();
            if (vp == null) {
              try {
                // With no painter of its own, the vertex gets a new instance of the view's painter
                // class, so customizing it changes that vertex only.
                vp = (VertexPainter)view.getVertexPainter().getClass().newInstance();
                ((ViewVertex)o).setPainter(vp);
              } catch (InstantiationException e) {
                System.err.println("Can't instantiate painter class: "+view.getVertexPainter().getClass());
                return;
              } catch (IllegalAccessException e) {
                System.err.println("Can't access painter class (probably doesn't have default constructor) : "+
                                  view.getVertexPainter().getClass());
                return;
              }
            }
          }
          // Opens the customizer on the painter in place, so the repaint that follows shows the
          // changed properties.
          OrderedCustomizer.showCustomizer(vp, "...", 2);
          view.repaint();
        }
      });
    add(vertexProps);

    edgeProps = new JMenuItem("Visual edge properties");
    edgeProps.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          EdgePainter ep = null;
          if (o == null) {
            ep = view.getEdgePainter();
            if (ep == null) {
              System.out.println("No painter found");
              return;
            }
          } else {
            // The cast depends on setObject enabling this item only when the target is a ViewEdge.
            ep = ((ViewEdge)o).getPainter();
            if (ep == null) {
              try {
                // With no painter of its own, the edge gets a new instance of the view's painter
                // class, so customizing it changes that edge only.
                ep = (EdgePainter)view.getEdgePainter().getClass().newInstance();
                ((ViewEdge)o).setPainter(ep);
              } catch (InstantiationException e) {
                System.err.println("Can't instantiate painter.");
                return;
              } catch (IllegalAccessException e) {
                System.err.println("Can't access painter class.");
                return;
              }
            }
          }
          OrderedCustomizer.showCustomizer(ep, "...", 2);
          view.repaint();
        }
      });
    add(edgeProps);

    reset = new JMenuItem("Reset painter");
    reset.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          if (o == null) {
            // For the whole view, the current painters are passed back to the view with the extra
            // true argument.
            view.setVertexPainter(view.getVertexPainter(), true);
            view.setEdgePainter(view.getEdgePainter(), true);
          } else if (o instanceof ViewEdge) {
            ((ViewEdge)o).setPainter(null);
          } else if (o instanceof ViewVertex) {
            ((ViewVertex)o).setPainter(null);
          }
          // Clearing an element's own painter above makes it use the view's painter again, the
          // fallback that setObject also applies.
          view.repaint();
        }
      });
    add(reset);
  }

  public void setObject(Object o) {
    if (Logger.global.isLoggable(Level.FINE)) {
      Logger.global.fine("Current object is "+this.o);
      Logger.global.fine("new object is "+o);
    }
    this.o = o;
    // Every item is enabled first; each one is then disabled below if the view lacks the painter
    // it would edit.
    if (this.o == null) {
      if (edgePainter != null) edgePainter.setEnabled(true);
      if (vertexPainter != null) vertexPainter.setEnabled(true);
      edgeProps.setEnabled(true);
      vertexProps.setEnabled(true);

      VertexPainter vp = view.getVertexPainter();
      if (vp == null) {
        Logger.global.info("No vertexpainter found");
        vertexProps.setEnabled(false);
      } else {
        // Keeps the radio selection on the class in use; the listeners' class check prevents this
        // from replacing the painter.
        vertexController.setSelectedItem(vp.getClass());
      }

      EdgePainter ep = view.getEdgePainter();
      if (ep == null) {
        Logger.global.info("No edgepainter found");
        edgeProps.setEnabled(false);
      } else {
        edgeController.setSelectedItem(ep.getClass());
      }

      reset.setText("Reset painters");
    } else {
      // A non-null target that is not a ViewVertex is handled as a ViewEdge: only the edge items
      // stay enabled and o is cast to ViewEdge.
      boolean vv = o instanceof ViewVertex;
      if (edgePainter != null) edgePainter.setEnabled(!vv);
      if (vertexPainter != null) vertexPainter.setEnabled(vv);
      edgeProps.setEnabled(!vv);
      vertexProps.setEnabled(vv);

      if (vv) {
        VertexPainter vp = ((ViewVertex)o).getPainter();
        if (vp == null) {
          // An element without its own painter shows the painter of its view, found by casting the
          // target to DelegateShape.
          vp = ((DelegateShape)o).getViewGraph().getVertexPainter();
        }
        if (vp == null) {
          Logger.global.info("No painter found for viewvertex"+o);
          vertexProps.setEnabled(false);
        } else {
          try {
            // The painter's class may not be among the classes this menu was built with; that case
            // is only logged as a warning.
            vertexController.setSelectedItem(vp.getClass());
          } catch (NoSuchElementException nsee) {
            Logger.global.warning("painter "
                                  +vp.getClass()
                                  +" not found in menu!");
          }
        }
      } else {
        EdgePainter ep = ((ViewEdge)o).getPainter();
        if (ep == null) {
          ep = ((DelegateShape)o).getViewGraph().getEdgePainter();
        }
        if (ep == null) {
          Logger.global.info("No painter found for viewedge"+o);
          edgeProps.setEnabled(false);
        } else {
          try {
            edgeController.setSelectedItem(ep.getClass());
          } catch (NoSuchElementException nsee) {
            Logger.global.warning("painter "
                                  +ep.getClass()
                                  +" not found in menu!");
          }
        }
      }

      // The label is singular here because only the selected element's painter is cleared.
      reset.setText("Reset painter");
    }
  }
}
