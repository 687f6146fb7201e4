/*
 * Writes a map of objects to an XML file with XMLManager and reads it back with a second manager
 * that allows the Node class. It also checks that a class that was not allowed, or a truncated
 * document, makes readFile throw IOException. Node bundles public fields, arrays, a list and a
 * getter and setter pair so that each kind of member is written and read.
 */
package org.zalsavel.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

public class XMLManagerTest {

    /** Fields, a property, arrays and a list, which the recursion depth lets be written. */
    public static class Node {
        private static final int recordrecursiondepth = 1;
        public String label = "";
        public double weight;
        public int[] ids;
        public List children = new ArrayList();
        public Node next;
        private char mark = 'a';
        public char getMark() { return mark; }
        public void setMark(char mark) { this.mark = mark; }
    }

    @Test
    void objectsAreWrittenAndReadBackEqual() throws Exception {
        Node n = new Node();
        // The label holds the XML special characters <, &, " and ', so the round trip checks that
        // they are escaped and unescaped.
        n.label = "<a & \"b\" 'c'>";
        n.weight = 2.5;
        n.ids = new int[] {4, 5};
        n.children.add("x");
        n.children.add(Integer.valueOf(3));
        n.setMark('z');
        Map map = new HashMap();
        map.put("Vertex0", n);
        // A key with a null value must come back as a key whose value is null.
        map.put("Vertex1", null);

        File f = Files.createTempFile("nodes", ".xml").toFile();
        new XMLManager().writeFile(f.getPath(), map);
        XMLManager reader = new XMLManager();
        // The reader must be told which classes it may create; without this call, reading a Node
        // throws.
        reader.allow(new Class[] {Node.class});
        Map read = (Map) reader.readFile(f.getPath());

        assertEquals(map.keySet(), read.keySet());
        assertNull(read.get("Vertex1"));
        Node m = (Node) read.get("Vertex0");
        assertEquals(n.label, m.label);
        assertEquals(2.5, m.weight);
        assertArrayEquals(n.ids, m.ids);
        // The list holds a String and an Integer, so equality also checks that each element keeps
        // its type.
        assertEquals(n.children, m.children);
        assertEquals('z', m.getMark());
        assertNull(m.next);
    }

    @Test
    void aClassNotAllowedOrAMalformedDocumentIsNotRead() throws Exception {
        File f = Files.createTempFile("nodes", ".xml").toFile();
        new XMLManager().writeFile(f.getPath(), new Node());
        // A new manager that allows no classes refuses the file it could otherwise read.
        assertThrows(IOException.class, () -> new XMLManager().readFile(f.getPath()));

        new XMLManager().writeFile(f.getPath(), new HashMap());
        String cut = Files.readString(f.toPath()); // the file ends within its last tag
        Files.writeString(f.toPath(), cut.substring(0, cut.length() - 3));
        assertThrows(IOException.class, () -> new XMLManager().readFile(f.getPath()));
    }
}
