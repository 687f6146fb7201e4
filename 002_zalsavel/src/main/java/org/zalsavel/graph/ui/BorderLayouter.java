/*
 * Squeezes the horizontal layout toward the centre: each vertex's x, and its birth.x property when
 * present, becomes x*scale + 0.5*(1-scale), while y is left unchanged.
 */
package org.zalsavel.graph.ui;

import java.util.Iterator;

import org.zalsavel.graph.Graph;
import org.zalsavel.graph.Vertex;

public class BorderLayouter implements GraphLayouter {
    
    private double scale = 0.95;

    public BorderLayouter() {
    }
    
    public BorderLayouter(double scale) {
        this.scale = scale;
    }
    
    public void layout(ViewGraph vg) {
        
        Graph g = vg.getModel();
        // A view with no model is left as it is.
        if(g == null) return;
        
        Iterator it = g.getVertices().iterator();
        while(it.hasNext()) {
            Vertex v = (Vertex)it.next();

            ViewVertex vv = (ViewVertex)vg.getView(v);            
                          
            double x = vv.getX();
            // With the default scale of 0.95, x=0 becomes 0.025, x=1 becomes 0.975 and x=0.5 stays
            // 0.5.
            vv.setX(x * scale + (0.5)*(1-scale));
            
            if(vv.getProperties().containsKey("birth.x")) {
                // birth.x must hold a Double, or the cast throws ClassCastException.
                double x2 = ((Double) vv.getProperties().get("birth.x")).doubleValue();
                x2 *= scale;
                x2 += (0.5)*(1-scale);
                vv.getProperties().put("birth.x", new Double(x2));
            }
        }
    }
}
