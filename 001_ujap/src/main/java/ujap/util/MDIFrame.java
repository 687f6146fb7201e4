/*
 * Multi-document window that holds each open document in a JInternalFrame on one desktop pane. The
 * files map from internal frame to its FrameData is the shared registry: createFrameData builds
 * and cascades a frame, and storeFrameData then adds it to the desktop and the map. Every close
 * request, whether from the Close menu, Close all or the frame's own close button, goes through
 * close, which lets checkCurrent veto before realClose unregisters the frame and selects another.
 * Each frame also owns a Windows menu item, which windowMenuListener maps back to its frame.
 */
package ujap.util;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import org.zalsavel.util.ui.JLoadSaveFrame;

public abstract class MDIFrame extends JLoadSaveFrame
{
  /**
   * Pixel offset added to both x and y for each new frame, so frames cascade down and to the
   * right.
   */
  private static final int DELTA = 30;
  /**
   * Static, so every instance shares it; only the demo in main uses it to number new titles.
   */
  private static int counter = 0;
  private Map /* JInternalFrame -> FrameData */ files = new HashMap();
  /**
   * Location for the next created frame; x and y move independently and each resets to 0 once it
   * passes this window's width or height.
   */
  private int x = 0;
  private int y = 0;
  private JMenu windowMenu = new JMenu( "Windows" );

  protected JDesktopPane desktop = new JDesktopPane();

  /** Creates a new instance of MDIFrame */
  public MDIFrame()
  {
    getContentPane().add( desktop, BorderLayout.CENTER );
    desktop.setDragMode( JDesktopPane.OUTLINE_DRAG_MODE );
    setAsk( false );
  }

  protected void setSelectedFrame( JInternalFrame f )
  {
    desktop.setSelectedFrame( f );
    desktop.moveToFront( f );
    f.grabFocus();
  }

  protected void modifyFileMenu()
  {
    final JMenuItem saveAll = new JMenuItem( "Save all" );
    final JMenuItem close = new JMenuItem( "Close" );
    final JMenuItem closeAll = new JMenuItem( "Close all" );

    // Uses fixed positions 4 to 7 of the inherited File menu; getRecentFilesIndex adds 4 to
    // account for these four entries.
    getFileMenu().insertSeparator( 4 );
    getFileMenu().insert( saveAll, 5 );
    getFileMenu().insert( close, 6 );
    getFileMenu().insert( closeAll, 7 );

    ActionListener lis = new ActionListener()
    {
      public void actionPerformed( ActionEvent e )
      {
        if ( e.getSource() == saveAll )
          saveAll() ;
        else if ( e.getSource() == close )
          close( getFrameData() );
        else if ( e.getSource() == closeAll )
          closeAll();
      }
    };

    saveAll.addActionListener( lis );
    close.addActionListener( lis );
    closeAll.addActionListener( lis );
  }

  protected JMenu getWindowMenu()
  {
    return windowMenu;
  }

  protected void close( FrameData d )
  {
    // Null means nothing is selected, for example Close with no open frames.
    if ( d == null )
      return;

    if (! checkCurrent( "Close", d ) )
      return;

    realClose( d );
  }

  protected void realClose( FrameData d )
  {
    // Assumes d was made by createFrameData, since only InternalFrameData carries a frame and menu
    // item.
    InternalFrameData id = (InternalFrameData)d;

    // Both the listener and the Windows menu entry are removed so the menu holds no item for a
    // closed frame.
    id.getMenuItem().removeActionListener( windowMenuListener );
    windowMenu.remove( id.getMenuItem() );
    desktop.remove( id.getFrame() );
    files.remove( id.getFrame() );
    id.getFrame().dispose();

    Collection c = getAllFrameData();

    if ( c.size() > 0 )
    {
      // Picks the first remaining entry in HashMap order, which need not be the frame opened most
      // recently.
      InternalFrameData current = (InternalFrameData)c.iterator().next();
      setSelectedFrame( current.getFrame() );
    }

    desktop.repaint();
  }

  protected void closeAll()
  {
    // Iterates over a copy because close removes entries from files, which would break an iterator
    // over the live map; selecting each frame first makes it the one getFrameData returns during
    // close.
    for ( Iterator it = new LinkedList( files.values() ).iterator(); it.hasNext(); )
    {
      FrameData d = (FrameData)it.next();
      desktop.setSelectedFrame( ((InternalFrameData)d).getFrame() );
      close( d );
    }
  }

  protected void saveAll()
  {
    // save takes no argument, so each frame is selected first to make it the current one that
    // getFrameData reports.
    for ( Iterator it = files.keySet().iterator(); it.hasNext(); )
    {
      desktop.setSelectedFrame( (JInternalFrame)it.next() );
      save();
    }
  }

  protected int getRecentFilesIndex()
  {
    return super.getRecentFilesIndex() + 4;
  }

  protected FrameData getFrameData()
  {
    // Returns null when no frame is selected or the selected frame is not registered.
    return (FrameData)files.get( desktop.getSelectedFrame() );
  }

  protected FrameData createFrameData()
  {
    JInternalFrame f = new JInternalFrame( "", true, true, true, true );
    // DO_NOTHING_ON_CLOSE routes the close button through closeListener, so checkCurrent can
    // refuse the close.
    f.setDefaultCloseOperation( JInternalFrame.DO_NOTHING_ON_CLOSE );
    f.addInternalFrameListener( closeListener );
    f.setSize( 500, 300 );

    // Example: with a width of 400, x goes 0, 30, …, 390, 420, and the frame after 420 is placed
    // at x 0 again.
    if ( x > getWidth() )
      x = 0;

    if ( y > getHeight() )
      y = 0;

    f.setLocation( x, y );

    x += DELTA;
    y += DELTA;

    // Constructing the data already adds a Windows menu item, but the frame is not in files or on
    // the desktop until storeFrameData runs.
    return new InternalFrameData( f );
  }

  protected void storeFrameData( FrameData d )
  {
    JInternalFrame i = ((InternalFrameData)d).getFrame();

    desktop.add( i );
    i.setVisible( true );

    files.put( i, d );
  }

  /**
   * Read-only view of the live map values, so it reflects later opens and closes.
   */
  protected Collection getAllFrameData(){ return Collections.unmodifiableCollection( files.values() ); }

  /**
   * Per-document data holding the internal frame and its Windows menu item; it listens to its own
   * change events to keep the frame title and menu label in step with getTitle.
   */
  protected class InternalFrameData extends FrameData implements ChangeListener
  {
    private JInternalFrame frame;
    private JMenuItem menu;

    public InternalFrameData( JInternalFrame f )
    {
      frame = f;
      menu = new JMenuItem();
      menu.addActionListener( windowMenuListener );
      windowMenu.add( menu );
    }

    protected void init()
    {
      addChangeListener( this );
    }

    public void stateChanged( ChangeEvent e )
    {
      frame.setTitle( getTitle() );
      menu.setLabel( getTitle() );

      // When the title names a file that exists, that file is recorded; other titles, such as new
      // unsaved ones, leave the file as it was.
      File f = new File( getTitle() );

      if ( f.exists() )
        setFile( f );
    }

    public JInternalFrame getFrame(){ return frame; }
    public JMenuItem getMenuItem(){ return menu; }
  }

  ActionListener windowMenuListener = new ActionListener()
  {
    public void actionPerformed( ActionEvent e )
    {
      // Finds the frame by comparing menu item identity across all registered entries; an item
      // with no entry does nothing.
      JMenuItem i = (JMenuItem)e.getSource();

      for ( Iterator it = files.values().iterator(); it.hasNext(); )
      {
        InternalFrameData d = (InternalFrameData)it.next();

        if ( i == d.getMenuItem() )
        {
          setSelectedFrame( d.getFrame() );
          break;
        }
      }
    }
  };

  InternalFrameListener closeListener = new InternalFrameAdapter()
  {
    public void internalFrameClosing( InternalFrameEvent e )
    {
      // A frame missing from files yields null, which close ignores.
      close( (FrameData)files.get( e.getSource() ) );
    }
  };

  /**
   * Demo whose subclass only prints and numbers documents; it shows the frame without loading or
   * saving real files.
   */
  public static void main( String[] args ) throws Exception
  {
    JFrame f = new MDIFrame()
      {
        protected void realNewThing( FrameData d )
        {
          counter++;
          d.setTitle( "new " + counter );
          System.out.println( "created new. " );
        }

        protected boolean realSave( FrameData d )
        {
          System.out.println( "saved file " + d.getTitle() );
          return true;
        }

        protected boolean realLoad( FrameData d )
        {
          System.out.println( "loaded " + d.getTitle() );
          return true;
        }
      };

    f.setSize( 400, 400 );
    f.show();
  }
}
