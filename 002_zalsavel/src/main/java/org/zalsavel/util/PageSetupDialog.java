/*
 * A modal Swing dialog that edits its own LargePageFormat copy of a page format, together with the
 * size of one target component. The constructor builds three tabs (size, orientation, scale) and
 * then attaches the listeners. setComponent must come before show, because show and the OK handler
 * both read the component's width and height. show loads the format into the fields and
 * recalculate fills the read-only "required" fields. OK writes orientation, page counts, factors
 * and keepscale back into the format and resizes the component, while Cancel only hides the
 * dialog; callers read the result with getPageFormat.
 */
package org.zalsavel.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
   A plain old page setup dialog for <tt>LargePageFormat</tt>.
*/
public class PageSetupDialog extends JDialog {

    /**
     * The bundle is looked up by this class's name; a missing bundle or key throws while the class
     * is being initialised.
     */
    private static final ResourceBundle resources = ResourceBundle.getBundle(PageSetupDialog.class.getName());

    /**
       Index for the x-axis
   */
    public static final int X = 0;

    /**
       Index for the y-axis
   */
    public static final int Y = 1;

    /**
     * These index the scale buttons, scaletext and reqtext, and are also stored in
     * LargePageFormat.method, so show can use a stored method directly as an index into scale.
     */
    public static final int PAGES  = 0;
    public static final int FACTOR = 1;

    private static final String[] reqtext = {resources.getString("pages.required"),
                                             resources.getString("factor.required")};

    /**
     * These texts label the scale radio buttons and also act as their action commands, which the
     * scale listener compares against.
     */
    private static final String[] scaletext = {resources.getString("pages.specified"),
                                               resources.getString("factor.specified")};

    /**
     * Sets the column width of every text field and is also the most characters setReqPages keeps
     * in a computed value.
     */
    private static final int textlength = 5;

    JButton recalc = new JButton(resources.getString("button.recalc"));
    JButton okay   = new JButton(resources.getString("button.okay"));
    JButton cancel = new JButton(resources.getString("button.cancel"));

    /**
     * The component width and height as typed, indexed by X and Y; OK applies them to the
     * component.
     */
    JTextField[] size      = new JTextField[2];
    JRadioButton[] orientation = new JRadioButton[2];

    /**
     * scale[PAGES] selects page-count mode and scale[FACTOR] selects scale-factor mode; they share
     * one ButtonGroup, so exactly one is selected.
     */
    JRadioButton[] scale  = new JRadioButton[2];

    /**
       Order: number of pages x, number of pages y,
              scale factor x, scale factor y.
    */
    JTextField[] pages = new JTextField[4];

    /**
       Order: required scale factor x, required scale factor y,
              required pages x, required pages y.
       These are not editable by the user.
    */
    JTextField[] reqpages = new JTextField[4];

    JLabel reqlabel = new JLabel(reqtext[0]);

    JCheckBox keepscale = new JCheckBox(resources.getString("button.keepscale"));

    /**
     * One GridBagLayout serves all three panels; this works because GridBagLayout keeps its
     * constraints per component, not per container.
     */
    GridBagLayout bl = new GridBagLayout();

    /**
     * The dialog's private copy, so the caller's format is untouched until it calls getPageFormat;
     * only OK changes it.
     */
    private LargePageFormat pf;

    /**
     * The component whose size is edited; it stays null until setComponent is called.
     */
    private Component compi;

    /**
       Creates a new <tt>PageSetupDialog</tt> for the given page format.
    */
    public PageSetupDialog(java.awt.print.PageFormat pf) {
        super();
        setTitle(resources.getString("dialog.title"));
        setModal(true);
        this.pf = new LargePageFormat(pf);
        // guiInit must run first, because listeners attaches to the buttons and fields it creates.
        guiInit();
        listeners();
    }

    private void guiInit() {
        int i;

        getContentPane().setLayout(new BorderLayout());
        // A single constraints object is reused for every placement, and each step changes only
        // the fields that placement needs; setConstraints copies it, so later edits do not affect
        // components already added.
        GridBagConstraints c = new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.WEST,
                                                      GridBagConstraints.NONE,new Insets(0,0,0,0),0,0);
        JPanel panel1 = new JPanel(bl);
        // Placeholder sizes that setComponent and show overwrite with the component's real size.
        size[X] = new JTextField("200",textlength);
        size[Y] = new JTextField("200",textlength);
        fitcomp(panel1,new JLabel(resources.getString("label.width")),c);
        c.gridy=1;
        fitcomp(panel1,new JLabel(resources.getString("label.height")),c);
        c.gridx=1;
        c.gridy=0;
        c.insets = new Insets(0,10,0,0);
        c.fill=GridBagConstraints.HORIZONTAL;
        fitcomp(panel1,size[X],c);
        c.gridy=1;
        fitcomp(panel1,size[Y],c);
    
        JPanel panel  = new JPanel(bl);
        orientation[0] = new JRadioButton(resources.getString("button.portrait"));
        orientation[1] = new JRadioButton(resources.getString("button.landscape"));
        ButtonGroup orientationgroup = new ButtonGroup();
        orientationgroup.add(orientation[0]);
        orientationgroup.add(orientation[1]);
        orientation[0].setSelected(true);  
        c.gridx=0;
        c.gridy=0;
        c.insets = new Insets(0,0,0,0);
        c.fill=GridBagConstraints.NONE;
        fitcomp(panel,orientation[0],c);
        c.gridy=1;
        fitcomp(panel,orientation[1],c);

        JPanel scalepanel = new JPanel(bl);
        scale[0] = new JRadioButton(scaletext[0]);
        scale[1] = new JRadioButton(scaletext[1]);
        ButtonGroup scalegroup = new ButtonGroup();
        scalegroup.add(scale[0]);
        scalegroup.add(scale[1]);
        scale[0].setSelected(true);
    
        // Starting texts only; show replaces them with the format's page counts and factors.
        pages[0] = new JTextField("1",textlength);
        pages[1] = new JTextField("1",textlength);
        pages[2] = new JTextField("1.0",textlength);
        pages[3] = new JTextField("1.0",textlength);
        reqpages[0] = new JTextField("1.0",textlength);
        reqpages[1] = new JTextField("1.0",textlength);
        reqpages[2] = new JTextField("1",textlength);
        reqpages[3] = new JTextField("1",textlength);
        // Output fields, written only by setReqPages from recalculate.
        reqpages[0].setEditable(false);
        reqpages[1].setEditable(false);
        reqpages[2].setEditable(false);
        reqpages[3].setEditable(false);
    
        c.anchor=GridBagConstraints.WEST;
        c.gridwidth=1;
        c.gridheight=1;
        c.fill=GridBagConstraints.NONE;
        c.insets=new Insets(0,10,0,0);
        // Each row gives the label placed before and after the matching field. Rows 0 and 1 belong
        // to the page counts and rows 2 and 3 to the scale factors.
        String[][] scalelabels = {{resources.getString("label.forwidth"), "x"},
                                  {resources.getString("label.forheight"), "y"},
                                  {"x", resources.getString("label.forwidth")},
                                  {"y", resources.getString("label.forheight")}};
        // Grid rows 1–2 hold the page rows and rows 4–5 the factor rows, because row 3 is left
        // free for the second radio button; for example, i=2 lands at gridy 4. Labels go in
        // columns 0 and 2.
        for (i=0;i<4;i++) {
            for (int j=0;j<2;j++) {
                c.gridx=2*j;
                c.gridy=i+1;
                if (i>=2) c.gridy++;
                fitcomp(scalepanel,new JLabel(scalelabels[i][j]),c);
            }
        }
        c.gridwidth=2;
        c.gridheight=1;
        c.insets=new Insets(10,10,0,0);
        c.gridx=0;
        c.gridy=0;
        // Each radio button heads its group and spans two columns, at row 0 and row 3.
        fitcomp(scalepanel,scale[0],c);
        c.gridy=3;
        fitcomp(scalepanel,scale[1],c);
    
        c.gridwidth=2;
        c.gridheight=1;
        c.fill=GridBagConstraints.NONE;
        c.insets=new Insets(10,10,0,10);
        c.gridx=2;
        c.gridy=0;
        // In page mode the computed value is a factor and in factor mode it is a page count, so
        // these headers sit above the read-only column 3.
        fitcomp(scalepanel,new JLabel(resources.getString("factor.required")),c);
        c.gridy=3;
        fitcomp(scalepanel,new JLabel(resources.getString("pages.required")),c);
        c.gridwidth=1;
        c.gridheight=1;
        c.fill=GridBagConstraints.HORIZONTAL;
        c.insets=new Insets(0,10,0,0);
        c.gridx=1;
        // Editable fields go in column 1 and computed fields in column 3, using the same row skip
        // as the labels.
        for (i=0;i<4;i++) {
            c.gridy=i+1;
            if (i>=2) c.gridy++;
            fitcomp(scalepanel,pages[i],c);
        }
        c.insets=new Insets(0,10,0,10);
        c.gridx=3;
        for (i=0;i<4;i++) {
            c.gridy=i+1;
            if (i>=2) c.gridy++;
            fitcomp(scalepanel,reqpages[i],c);
        }
        c.gridx=0;
        c.gridy=6;
        c.gridwidth=4;
        c.gridheight=1;
        c.fill=GridBagConstraints.NONE;
        c.insets=new Insets(10,10,10,10);
        fitcomp(scalepanel,keepscale,c);
    
        JTabbedPane pane = new JTabbedPane();
        pane.add(resources.getString("title.size"),panel1);
        pane.add(resources.getString("title.orientation"),panel);
        pane.add(resources.getString("title.scale"),scalepanel);

        JPanel buttons = new JPanel(new FlowLayout());
        buttons.add(recalc);
        buttons.add(okay);
        buttons.add(cancel);
        // Pressing Enter in the dialog triggers OK.
        getRootPane().setDefaultButton(okay);

        getContentPane().add(pane,BorderLayout.CENTER);    
        getContentPane().add(buttons,BorderLayout.SOUTH);
        pack();
    }

    private void fitcomp(Container c, Component comp, GridBagConstraints cons) {
        bl.setConstraints(comp,cons);
        c.add(comp);
    }

    private void listeners() {
        ActionListener scalelist = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Factor mode locks both page fields and opens the factor fields; with keepscale
                // on, the Y factor stays read-only, so only the X value can be typed.
                if (e.getActionCommand().equals(scaletext[1])) {
                    pages[0].setEditable(false);
                    pages[1].setEditable(false);
                    pages[2].setEditable(true);
                    if (keepscale.isSelected()) pages[3].setEditable(false);
                    else pages[3].setEditable(true);
                    recalculate();
                } else {
                    pages[0].setEditable(true);
                    // Page mode mirrors this: with keepscale on, the Y page count stays read-only
                    // and both factor fields are locked.
                    if (keepscale.isSelected()) pages[1].setEditable(false);
                    else pages[1].setEditable(true);
                    pages[2].setEditable(false);
                    pages[3].setEditable(false);
                    recalculate();
                }
            }
        };
        scale[0].addActionListener(scalelist);
        scale[1].addActionListener(scalelist);

        // Turning keepscale on locks the Y fields of both modes. Turning it off unlocks only the Y
        // field of the mode that is currently selected.
        ActionListener keepscalelist = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (keepscale.isSelected()) {
                    pages[1].setEditable(false);
                    pages[3].setEditable(false);
                } else  {
                    if (scale[0].isSelected()) pages[1].setEditable(true);
                    else pages[3].setEditable(true);
                }
            }
        };
        keepscale.addActionListener(keepscalelist);

        // A JTextField fires its action on Enter, so pressing Enter in any of the four fields
        // refreshes the computed values.
        ActionListener pageslist = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                recalculate();
            } 
        };
        for (int i=0;i<4;i++) pages[i].addActionListener(pageslist);

        okay.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                recalculate(); // the required values fit the entries, even without Enter or Recalculate
                try {
                    // Both numbers are parsed before setSize, so one bad entry leaves the
                    // component's size as it was.
                    int x = Integer.parseInt(size[X].getText().trim());
                    int y = Integer.parseInt(size[Y].getText().trim());
                    compi.setSize(x,y);
                } catch (NumberFormatException err) { }
                if (orientation[0].isSelected()) {
                    pf.setOrientation(java.awt.print.PageFormat.PORTRAIT);
                } else pf.setOrientation(java.awt.print.PageFormat.LANDSCAPE);
                // m[0], m[1]: number of pages; m[2], m[3]: scale factors
                JTextField[] m = new JTextField[4];
                if (scale[0].isSelected()) {
                    m[0] = pages[0];
                    m[1] = pages[1];
                    m[2] = reqpages[0];
                    m[3] = reqpages[1];
                    // The selected mode is saved as the format's method, so show can reselect the
                    // same scale button next time.
                    pf.method = PAGES;
                } else {
                    m[0] = reqpages[2];
                    m[1] = reqpages[3];
                    m[2] = pages[2];
                    m[3] = pages[3];
                    pf.method = FACTOR;
                }
                // For each axis, the page count is rounded up and kept at least 1, so "2.3" gives
                // 3 and "0" gives 1. Negative factors become 0. An unparseable entry is logged and
                // the previous value is kept.
                for (int i=0;i<2;i++) {
                    int oldpages = pf.numpages[i];
                    try {
                        pf.numpages[i] = (int)Math.ceil(Double.parseDouble(m[i].getText().trim()));
                        if (pf.numpages[i]<1) pf.numpages[i] = 1;
                    } catch (NumberFormatException err) {
                        Logger.global.warning("Error while setting page numbers ("+i+") -> setting to "+oldpages);
                        pf.numpages[i] = oldpages;
                    }
                    double oldfactor = pf.factor[i];
                    try {
                        pf.factor[i] = Double.parseDouble(m[i+2].getText().trim());
                        if (pf.factor[i]<0) pf.factor[i] = 0;
                    } catch (NumberFormatException err) {
                        Logger.global.warning("Error while setting scale factor ("+i+") -> setting to "+oldfactor);
                        pf.factor[i] = oldfactor;
                    }
                } 
                pf.keepscale = keepscale.isSelected();
                // Revalidating lets the layout pick up the component's new size.
                if (compi instanceof JComponent) ((JComponent)compi).revalidate();
                PageSetupDialog.this.setVisible(false);
            }
        });
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                PageSetupDialog.this.setVisible(false);
            }
        });

        recalc.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                recalculate();
            }
        });
    
    }

    /**
     * Every opening goes through show, so the fields are refilled from the current format and
     * component; hiding uses the normal path.
     */
    public void setVisible(boolean b) {
        if (b) show();
        else super.setVisible(b);
    }

    /**
     * compi must already be set. Because the dialog is modal, super.show blocks until OK or Cancel
     * hides it.
     */
    public void show() {    
        size[X].setText(""+compi.getWidth());
        size[Y].setText(""+compi.getHeight());
        if (pf.getOrientation()==java.awt.print.PageFormat.PORTRAIT) {
            orientation[0].setSelected(true);
        } else orientation[1].setSelected(true);
        pages[0].setText(Integer.toString(pf.numpages[X]));
        pages[1].setText(Integer.toString(pf.numpages[Y]));
        pages[2].setText(Double.toString(pf.factor[X]));
        pages[3].setText(Double.toString(pf.factor[Y]));
        keepscale.setSelected(pf.isKeepScale());
        // doClick fires the scale listener, which sets which fields are editable for the stored
        // mode and runs recalculate.
        scale[pf.method].doClick();
        recalculate();
        super.show();
    }

    /**
     * Falls back to 200 when the size field is not an integer.
     */
    private int getComponentSize(int m) {
        try {
            return Integer.parseInt(size[m].getText().trim());
        } catch (NumberFormatException err) { return 200; }
    }

    /**
     * Values within 0.001 of a whole number are truncated and any other value is rounded up. For
     * example, "2.0005" gives 2, "2.4" gives 3, and unparseable text gives 1. The added 0.1 keeps
     * the cast from falling just below the ceiling.
     */
    private int getPages(int m) {
        double onstep;
        try {
            onstep = Double.parseDouble(pages[m].getText().trim());
            if (Math.abs(onstep-(int)onstep)<0.001) return (int)onstep;
            else return (int)(Math.ceil(onstep)+0.1);
        } catch (NumberFormatException err) { return 1; }
    }
  
    /**
     * Reads the factor field for the axis (pages[2] or pages[3]), defaulting to 1.
     */
    private double getFactor(int m) {
        try {
            return Double.parseDouble(pages[m+2].getText().trim());
        } catch (NumberFormatException err) { return 1.; }    
    }

    /**
     * m1 and m2 are values of the kind the method argument names. FACTOR writes reqpages[0..1] and
     * PAGES writes reqpages[2..3]. Text is cut, not rounded, to textlength characters, so
     * 0.6666666 shows as "0.666".
     */
    private void setReqPages(int method, double m1, double m2) {
        int m = 0;
        if (method==PAGES) m = 2;
        String num = ""+m1;
        reqpages[0+m].setText(num.substring(0,Math.min(textlength,num.length())));
        num = ""+m2;
        reqpages[1+m].setText(num.substring(0,Math.min(textlength,num.length())));
    }

    private void recalculate() {
        double ipx = 10;
        double ipy = 10;
        // The XOR is true when the selected button matches the format's current orientation, in
        // which case the imageable width is horizontal. When the user has picked the other
        // orientation but not yet pressed OK, the axes are swapped.
        if (pf.getOrientation()==java.awt.print.PageFormat.PORTRAIT ^
            orientation[1].isSelected()) {
            ipx = pf.getImageableWidth();
            ipy = pf.getImageableHeight();
        } else {
            ipx = pf.getImageableHeight();
            ipy = pf.getImageableWidth();
        }
        // In page mode the required factor is the printable extent divided by the component size:
        // a 500-point width over 2 pages for a 1000-pixel component gives 1.0. In factor mode the
        // required pages are the component size times the factor divided by the printable extent:
        // 1000 × 1.5 / 500 gives 3.0.
        if (scale[0].isSelected()) {
            ipx *= getPages(X);
            ipy *= getPages(Y);
            setReqPages(FACTOR,ipx/getComponentSize(X),ipy/getComponentSize(Y));
        } else {
            ipx = getComponentSize(X)*getFactor(X)/ipx;
            ipy = getComponentSize(Y)*getFactor(Y)/ipy;
            setReqPages(PAGES,ipx,ipy);
        }
    }

    public void setComponent(Component old) {
        // Fills the size fields right away; show reads the component again on each opening.
        compi = old;
        size[X].setText(""+compi.getWidth());
        size[Y].setText(""+compi.getHeight());
    }

    public void setPageFormat(java.awt.print.PageFormat pf) {
        // Stores a copy and updates only the computed fields; the other fields are reloaded at the
        // next show.
        this.pf = new LargePageFormat(pf);
        recalculate();
    }
   
    public java.awt.print.PageFormat getPageFormat() {
        // This is the dialog's own object, so a later OK changes it in place.
        return pf;
    }

    /**
       A <tt>PageFormat</tt> which supports multiple pages and
       print-resolution to accommodate scale factors.
    */
    public static class LargePageFormat extends java.awt.print.PageFormat {
  
        /**
         * Per-axis values indexed by X and Y. printres defaults to 300 for each axis when built
         * from a plain PageFormat.
         */
        int[] numpages = new int[2];
        int[] printres = new int[2];
        double[] factor = new double[2];
        boolean keepscale;
        /**
         * Holds PAGES or FACTOR; show uses it as an index into the scale buttons.
         */
        int method = 0;
    
        /**
           Takes an ordinary <tt>PageFormat</tt> as argument.
           The created object adds some information defining
           how a printing job should be performed.
        */
        public LargePageFormat(java.awt.print.PageFormat old) {
            super();
            // The Paper is cloned so the new format never shares the old one's paper.
            setPaper((Paper)old.getPaper().clone());
            setOrientation(old.getOrientation());
            // When copying another LargePageFormat, the extra settings are copied too. A plain
            // PageFormat gets one page per axis, factor 1, resolution 300, keepscale on and page
            // mode.
            if (old instanceof LargePageFormat) {
                numpages[0] = ((LargePageFormat)old).numpages[0];
                numpages[1] = ((LargePageFormat)old).numpages[1];
                printres[0] = ((LargePageFormat)old).printres[0];
                printres[1] = ((LargePageFormat)old).printres[1];
                factor[0]   = ((LargePageFormat)old).factor[0];
                factor[1]   = ((LargePageFormat)old).factor[1];
                keepscale   = ((LargePageFormat)old).keepscale;
                method      = ((LargePageFormat)old).method;
            } else {
                numpages[X] = 1;
                numpages[Y] = 1;
                printres[X] = 300;
                printres[Y] = 300;
                factor[X]   = 1.;
                factor[Y]   = 1.;
                keepscale   = true;
                method      = PAGES;
            }
        }

        /**
           Defines whether the scale factor of the original component
           should be preserved or not.
        */
        public void setKeepScale(boolean b) { keepscale = b; } 

        /**
           Tells whether the scale factor of the original component
           should be preserved or not.
        */
        public boolean isKeepScale() { return keepscale; }

        /**
           Sets the number of pages in one direction.
   @param n Number of pages
   @param d Direction, either <tt>X</tt> or <tt>Y</tt>
        */
        public void setNumPages(int n, int d) { numpages[d] = n; }
  
        /**
           Retrieves the number of pages for X or Y
        */
        public int getNumPages(int d) { return numpages[d]; }
  
        /**
           Desired scale factor
   @param f Scale factor
   @param d Direction, either <tt>X</tt> or <tt>Y</tt>
        */
        public void setFactor(double f, int d) { factor[d] = f; }

        /**
           Retrieves the desired scale factor for X or Y
        */
        public double getFactor(int d) { return factor[d]; }
    
        /**
           Returns a copy of this page format.
        */
        public Object clone() { return new LargePageFormat(this); }

        /**
         * Returns PAGES or FACTOR, the mode chosen at the last OK.
         */
        public int getMethod() { return method; }
    
        public String toString() {
            // Lists the paper and the per-axis values; method is not included.
            return "LargePageFormat  for paper "+getPaper()+
                "\n  numpages are: "+
                numpages[0]+", "+numpages[1]+
                "\n  printer res is: "+
                printres[0]+", "+printres[1]+
                "\n  factor is: "+
                factor[0]+", "+factor[1]+
                "\n  keepscale is "+keepscale;
        }
    
    }

    public static void main(String[] args) {
        // A demo run: the component has to be set before show, and show blocks until the modal
        // dialog is closed.
        PageSetupDialog psd = new PageSetupDialog(new LargePageFormat(new PageFormat()));
        JPanel p = new JPanel();
        p.setSize(200,500);
        psd.setComponent(p);
        psd.show();
    }
}
