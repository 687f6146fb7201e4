package org.zalsavel.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

public class RecordManagerTest {

    /** Public fields of several kinds and a get/set pair. */
    public static class Item {
        public String name;
        public int n;
        public double[] values;
        public int[][] grid;
        public String[] words;
        private boolean flag;
        public boolean isFlag() { return flag; }
        public void setFlag(boolean flag) { this.flag = flag; }
    }

    /** Records of records, written as deep as the recursion depth given. */
    public static class Shelf {
        public Item[] items;
    }

    static Item item(String name, int n) {
        Item i = new Item();
        i.name = name;
        i.n = n;
        i.values = new double[] {1.5, -2.0};
        i.grid = new int[][] {{1, 2}, {3}};
        // An empty array must come back as an empty array.
        i.words = new String[0];
        i.flag = true;
        return i;
    }

    /**
     * Compares field by field, as Item has no equals. This is not JUnit's identity check of the
     * same name.
     */
    static void assertSame(Item a, Item b) {
        assertEquals(a.name, b.name);
        assertEquals(a.n, b.n);
        assertArrayEquals(a.values, b.values);
        assertArrayEquals(a.grid[0], b.grid[0]);
        assertArrayEquals(a.grid[1], b.grid[1]);
        assertArrayEquals(a.words, b.words);
        assertEquals(a.isFlag(), b.isFlag());
    }

    @Test
    void recordsAreWrittenAndReadBackEqual() throws Exception {
        File f = Files.createTempFile("items", ".rec").toFile();
        RecordManager rm = new RecordManager(Item.class);
        // Each line of the remark is written as its own "# " line.
        rm.setRemark("two items\nwritten by a test");
        rm.setSort(true);
        rm.setComparator((a, b) -> ((Item) a).name.compareTo(((Item) b).name));
        // Written as b then a; with sorting on, they are read back as a then b.
        rm.writeFile(f.getPath(), Arrays.asList(item("b", 2), item("a", 1)));

        String text = Files.readString(f.toPath());
        assertTrue(text.startsWith("# two items\n# written by a test\n"), text);
        assertTrue(text.contains("grid = {{1, 2}, {3}}"), text);

        Collection read = rm.readFile(f.getPath());
        assertEquals(2, read.size());
        Iterator it = read.iterator();
        assertSame(item("a", 1), (Item) it.next());
        assertSame(item("b", 2), (Item) it.next());

        // a writer that fails fails the writing
        FileWriter closed = new FileWriter(f);
        closed.close();
        assertThrows(IOException.class, () -> new RecordManager(Item.class).write(closed, List.of(item("a", 1))));
    }

    @Test
    void aMissingRecordInAnArrayOfRecordsKeepsTheOthersInPlace() throws Exception {
        File f = Files.createTempFile("shelves", ".rec").toFile();
        Shelf shelf = new Shelf();
        shelf.items = new Item[] {item("a", 1), null, item("b", 2)};
        // Depth 1 lets the Items inside a Shelf be written as records.
        RecordManager rm = new RecordManager(Shelf.class, 1);
        rm.writeFile(f.getPath(), List.of(shelf));

        Item[] read = ((Shelf) rm.readFile(f.getPath()).iterator().next()).items;
        // The null in the middle keeps its slot, so b stays at index 2.
        assertEquals(3, read.length);
        assertSame(item("a", 1), read[0]);
        assertSame(item("b", 2), read[2]);
    }

    @Test
    void recordsWithIdsAreReadIntoAMap() throws Exception {
        File f = Files.createTempFile("items", ".ids").toFile();
        Map map = new HashMap();
        map.put("x", item("first", 1));
        // An id with a comma and space must come back as one key.
        map.put("y, z", item("second", 2));
        RecordManager sorted = new RecordManager(Item.class);
        sorted.setComparator((a, b) -> ((Item) a).name.compareTo(((Item) b).name)); // for the records, not the ids
        sorted.writeFileWithIDs(f.getPath(), map);
        assertTrue(Files.readString(f.toPath()).indexOf("= x") < Files.readString(f.toPath()).indexOf("= y, z"));

        Map read = new RecordManager(Item.class).readFileWithIDs(f.getPath());
        assertEquals(map.keySet(), read.keySet());
        assertSame((Item) map.get("y, z"), (Item) read.get("y, z"));

        // a value that does not fit its field is left out, the rest of the record is read
        Files.writeString(f.toPath(), "SpecialRecordID = bad\nn = x\nname = kept\n\n");
        Item bad = (Item) new RecordManager(Item.class).readFileWithIDs(f.getPath()).get("bad");
        assertEquals(0, bad.n);
        assertEquals("kept", bad.name);

        // A record without SpecialRecordID makes the whole read fail.
        Files.writeString(f.toPath(), "name = no id\n\n");
        assertThrows(IOException.class, () -> new RecordManager(Item.class).readFileWithIDs(f.getPath()));
    }
}
