package ujap.bibi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;

public class Bibtex2XML {

  /**
    * Reads a bibtex file and writes its entries, sorted by author, as an xml-file.
   * @param args command-line parameters: first filename of input file (bibtex format), second filename of output file (xml format)
    */
    public static void main(String[] args) throws Exception {
      if (args.length < 2) {
        System.out.println("\nUsage:\n\tjava ujap.bibi.Bibtex2XML input.bib output.xml\n\n");
        // A usage error exits with -2, while success exits with 0.
        System.exit(-2);
      }
      
      Collection c = HenkelParser.read(new File(args[0])).getEntries();
      
      // A file without entries ends quietly, and no output file is created.
      if (c == null) return;

      //Copy collection
      c = new LinkedList(c);
      Collections.sort((LinkedList)c, new EntryAuthorComparator());
      writeXML(args[1], c);
      System.exit(0);
    }
  
  public static void writeXML(String file, Collection c) throws IOException {

    OutputStream filew = new FileOutputStream(file);
    // The writer encodes in UTF-8 to match the encoding declared in the XML header.
    Writer w = new OutputStreamWriter(filew, "UTF-8");

    w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    // The DTD is referenced by a relative name and is not checked while writing.
    w.write("<!DOCTYPE bibliography SYSTEM \"bibtexml.dtd\">\n");
    w.write("<bibliography>\n");

    //Write entries to the xml file
    for (Iterator it = c.iterator(); it.hasNext(); ) ((Entry)it.next()).writeXML(w);

    w.write("</bibliography>");

    //beware: forgetting to close the stream may truncate the file and produce only parts
    //of the bib file!
    w.close();

  }//write
}//end of Bibtex2XML
