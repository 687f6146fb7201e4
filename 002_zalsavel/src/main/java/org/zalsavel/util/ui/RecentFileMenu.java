package org.zalsavel.util.ui;

import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Keeps a block of recently used file names inside a JMenu, starting at recentIndex. The newest
 * entry sits at recentIndex and the oldest at recentIndex+recentNumber-1.
 */
public class RecentFileMenu {

  public static final int SEPARATOR_NONE = 0;
  public static final int SEPARATOR_BEFORE = 1;
  public static final int SEPARATOR_AFTER = 2;
  private int separatorMode;

  private int maxNumberOfEntries;
  private JMenu menu;
  private int recentIndex; //index of first recently loaded file
  private ActionListener lissy; //listens to JMenuItems of recently loaded file
  private int recentNumber=0;
  
  public RecentFileMenu(JMenu menu, int recentIndex, ActionListener lissy,
      int maxNumberOfEntries, Properties p) {

    this(menu, recentIndex, lissy,
    maxNumberOfEntries, p, SEPARATOR_NONE);
  }

  /**
    @param menu pass null to create a new JMenu
    @param recentIndex index of first recently loaded file
    @param lissy listens to JMenuItems of recently loaded file
    @param maxNumberofEntries how many recent items to keep
    @param p if not null, load the recently used items from this Properties object
    @param separatorMode SEPARATOR_NONE, SEPARATOR_BEFORE or SEPARATOR_AFTER
  */
  public RecentFileMenu(JMenu menu, int recentIndex, ActionListener lissy,
      int maxNumberOfEntries, Properties p, int separatorMode) {

    this.separatorMode=separatorMode;
    if(menu==null) {
      menu=new JMenu();
      // A newly created menu holds nothing else, so the block starts at 0 whatever was passed.
      recentIndex=0;
    }
    this.menu=menu;
    this.recentIndex=recentIndex;
    this.lissy=lissy;
    this.maxNumberOfEntries=maxNumberOfEntries;
    if(p!=null)
      load(p);
  }

  /**
    @param newItem name of file; if it is already listed it is moved to the
      top, otherwise it is inserted into the menu and, if the list is full,
      the last item is removed
  */
  public void addRecentFile(String newItem) {

    int oldItem=-1;
    Logger.global.finest("recentIndex is "+recentIndex+" file item count is "+menu.getItemCount()+" name is "+newItem);

    // Only the recentNumber items of the block are searched, so menu items outside it with the
    // same text never match.
    for(int i=recentIndex;i<recentIndex+recentNumber;i++) {
      if(menu.getItem(i) != null) {
        Logger.global.finest(""+i);
        Logger.global.finest("item is "+menu.getItem(i));
        Logger.global.finest("name is "+menu.getItem(i).getText());
        if(menu.getItem(i).getText().equals(newItem)) {
          oldItem=i;
          break;
        }
      }
    }

    // already found, move it to the top
    if(oldItem!=-1) {
      JMenuItem item=menu.getItem(oldItem);
      menu.remove(oldItem);
      menu.insert(item,recentIndex);
    
    // new item, add it
    } else {

      switch(separatorMode) {
        case SEPARATOR_NONE: {
          // do nothing
        } break;
        case SEPARATOR_BEFORE: {
          // The separator takes the block's first slot, so the block moves down by one. The mode
          // is reset so the separator is added only once, with the first new entry.
          menu.insertSeparator(recentIndex);
          recentIndex++;
          separatorMode=SEPARATOR_NONE;
        } break;
        case SEPARATOR_AFTER: {
          // Items inserted at recentIndex push this separator below them, so recentIndex stays
          // put.
          menu.insertSeparator(recentIndex);
          separatorMode=SEPARATOR_NONE;
        } break;
        default: throw new IllegalStateException("Separator mode is illegal: "
            +separatorMode);
      }

      JMenuItem item=new JMenuItem(newItem);
      item.addActionListener(lissy);
      menu.insert(item, recentIndex);

      // delete 
      if(recentNumber==maxNumberOfEntries) {
        // After the insert the block holds max+1 items and the oldest sits at recentIndex+max. For
        // example, recentIndex 2 and max 4 removes index 6.
        menu.remove(recentIndex+maxNumberOfEntries);
      }

      else recentNumber++;
    }
  }

  public void setMaxNumberOfEntries(int newMaxNumberOfEntries) 
  { 
    // This only ever shrinks the block; raising the limit keeps existing entries. A negative limit
    // keeps zero entries.
    if(maxNumberOfEntries>newMaxNumberOfEntries && recentNumber>newMaxNumberOfEntries) {
      int keep=Math.max(newMaxNumberOfEntries,0);
      for(int i=recentIndex+recentNumber-1;i>=recentIndex+keep;i--)
        menu.remove(i);
      recentNumber=keep;
    }
    maxNumberOfEntries=newMaxNumberOfEntries;
  }

  public JMenu getMenu() { return menu; }

  public String[] getFiles() { 
    if(menu.getItemCount()<recentIndex+recentNumber)
      return new String[0];
    List result=new ArrayList();
    // Returns the names oldest first.
    for(int i=recentIndex+recentNumber-1;i>=recentIndex;i--) {
      try {
        if(menu.getItem(i)!=null)
          result.add(menu.getItem(i).getText());
      } catch(ArrayIndexOutOfBoundsException e) {
        // index past the last menu component
      }
    }
    return (String[]) result.toArray(new String[0]);
  }

  /** number of items */
  public int size() { return recentNumber; }

  public void load(Properties p) {

    // Reads RecentFile<max> down to RecentFile0, which is max+1 keys. RecentFile0, the newest as
    // store writes it, is added last and so ends on top. Missing keys are skipped.
    int i=maxNumberOfEntries;
    do {
      String entry=p.getProperty("RecentFile"+i);
      if(entry!=null)
        addRecentFile(entry);
    } while(--i>=0);
  }

  public void store(Properties p) {
    if(menu.getItemCount()<recentIndex+recentNumber)
      return;
    // Keys are offsets from recentIndex, with RecentFile0 the newest. Keys beyond the current
    // count are left as they were.
    int i=Math.min(menu.getItemCount()-1,recentIndex+recentNumber-1);    
    while(i>=recentIndex) {
      if(menu.getItem(i)!=null)
        p.setProperty("RecentFile"+(i-recentIndex),menu.getItem(i).getText());
      i--;      
    }
  }

  public void load(String fileName)
  {
    try{
      Properties p=new Properties();
      p.load(new FileInputStream(fileName));
      load(p); // in the numbered order

    } catch(Exception e) {
      // Any failure, including a missing file, is only logged, and the menu keeps its current
      // items.
      Logger.global.warning("Could not read RecentFileList.");
    }

  }

  public void store(String fileName)
  {
    try{
      Properties p=new Properties();
      // Existing keys are loaded first so that other properties in the file survive the rewrite; a
      // missing file starts empty.
      try {
        p.load(new FileInputStream(fileName));      
      } catch(FileNotFoundException ffe) {
        // ignore
      }
      store(p);
      p.store(new FileOutputStream(fileName),"recent files");
    } catch(Exception e) {
      Logger.global.warning("Cound not write recentFileList due to "+e.toString());
    }

  }

}
