/*
 * Modal dialog for picking a subset of items: the given items fill a left list, arrow buttons move
 * the selected ones between the left and right lists, and OK or Cancel hides the dialog. The two
 * lists are always rebuilt from the backing vectors start and end after each move. The static
 * select method shows the dialog, blocks until it is hidden, and returns the right-hand vector, or
 * null unless OK was pressed.
 */
package ujap.util;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class Selector extends JDialog
{
  /**
   * Button labels come from a resource bundle named after this class; if it cannot be found, the
   * class fails to initialise.
   */
  private static final ResourceBundle resources = ResourceBundle.getBundle( Selector.class.getName() );

  private JList startList;
  private JList result = new JList();
  private JButton okay = new JButton( resources.getString( "button.okay" ) );
  private JButton cancel = new JButton( resources.getString( "button.cancel" ) );
  private JButton add = new JButton( "-->" );
  private JButton remove = new JButton( "<--" );
  private GridBagLayout gbl = new GridBagLayout();
  private GridBagConstraints gc;
  /**
   * Starts true so closing the window any way other than OK counts as a cancel.
   */
  private boolean cancelled = true;
  private Vector start;
  private Vector end = new Vector();

  public Selector( Collection c )
  {
    // Copied into a new Vector, so moving items never changes the caller's collection.
    start = new Vector( c );
    startList = new JList( start );

    startList.setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );
    result.setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );

    initGui();
  }

  private void initGui()
  {
    // The two lists sit in columns 0 and 4 and span rows 0 and 1; the arrow buttons go in column
    // 2, and Cancel and OK share row 2.
    gc = new GridBagConstraints( 
        0,
        0,
        1,
        2,
        2,
        2,
        GridBagConstraints.CENTER,
        GridBagConstraints.BOTH,
        new Insets( 0, 0, 0, 0 ),
        0,
        0 );

    getContentPane().setLayout( gbl );

    JScrollPane s = new JScrollPane( startList );
    s.setMinimumSize( new Dimension( 100, 200 ) );
    gbl.setConstraints( s, gc );
    getContentPane().add( s );

    gc.gridx = 4;
    s = new JScrollPane( result );
    s.setMinimumSize( new Dimension( 100, 200 ) );
    gbl.setConstraints( s, gc );
    getContentPane().add( s );

    gc.gridx = 2;
    gc.gridheight = 1;
    gc.weightx = 1;
    gc.weighty = 1;
    gc.insets = new Insets ( 5, 5, 5, 5);
    gc.fill = GridBagConstraints.NONE;

    gbl.setConstraints( add, gc );
    getContentPane().add( add );

    gc.gridy = 1;
    gbl.setConstraints( remove, gc );
    getContentPane().add( remove );

    gc.gridy = 2;
    gc.gridx = 0;
    gc.gridwidth = 3;

    gbl.setConstraints( cancel, gc );
    getContentPane().add( cancel );

    gc.gridx = 3;
    gbl.setConstraints( okay, gc );
    getContentPane().add( okay );

    pack();

    ActionListener lissy = new ActionListener()
    {
       public void actionPerformed( ActionEvent e )
       {
         if ( e.getSource() == okay )
           cancelled = false;

         setVisible( false );
       }
    };

    okay.addActionListener( lissy );
    cancel.addActionListener( lissy );

    lissy = new ActionListener()
    {
      public void actionPerformed( ActionEvent e )
      {
        if ( e.getSource() == add )
        {
          // Walks downward so removing index i does not shift the lower indices still to be
          // checked; as a result, selecting items 1 and 3 appends item 3 before item 1.
          for ( int i = startList.getModel().getSize() - 1; i >= 0; i-- )
          {
            if ( startList.isSelectedIndex( i ) )
            {
              Object o = start.remove( i );
              end.add( o );
            }
          }
        }
        else
        if ( e.getSource() == remove )
        {
          for ( int i = result.getModel().getSize() - 1; i >= 0; i-- )
          {
            if ( result.isSelectedIndex( i ) )
            {
              Object o = end.remove( i );
              start.add( o );
            }
          }
        }

        // Selections are cleared before the list data is reset from the vectors, since old indices
        // no longer match the moved items.
        startList.clearSelection();
        result.clearSelection();

        startList.setListData( start );
        result.setListData( end );
      }
    };

    add.addActionListener( lissy );
    remove.addActionListener( lissy );
  }

  /**
   * @return a Collection of all selected Objects and closes silently.
   * @param c The items displayed in the left select box.
   */
  public static Collection select( Collection c )
  {
    Selector me = new Selector( c );
    // Modal, so show blocks until an OK or Cancel click calls setVisible(false).
    me.setModal( true );
    me.show();
    me.dispose();

    // Returns the dialog's own end vector, holding items in the order they were moved right.
    return me.cancelled ? null : me.end;
  }
  
  public static void main( String[] args ) throws Exception
  {
    Selector.select( new Vector() );
  }
}
