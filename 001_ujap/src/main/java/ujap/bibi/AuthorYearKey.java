package ujap.bibi;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JOptionPane;

/**
 * Implementation of the KeyGenerator for key generation rules concatenating
 * author's last names and year, e.g., Doe_94.<p>
 * As it is generated from the authors field, the author must not contain any
 * braces and <b>must</b> comply to Java identifier rules. {} are not 
 * tested for and will be probably copied to the key, leading to invalid keys.<br>
 * If no author (or editor) is present, the localized word for "unknown" is used.<br>
 * If no year is present, the string "0000" is used.<br>
 * Currently the author is extracted as follows: the author field is
 * split at the first occurrance of "and". The first author name is used.
 * This author name is cut at the first comma that separates
 * last and first name. Then all non-javaIdentifer chars are
 * removed (e.g., spaces).<br>
 * If there are more than one author, an "_et_al_" is
 * inserted between author names and year, else a "_". <p>
 * 
 * Disambiguation: In case an identical key was already generated an a, b, ...
 * is appended.
 *
 **/

class AuthorYearKey extends KeyGenerator {

  /** Generate keys for all entries. An authors field or editors field must be
      present for an entry, as well as year field, or else the resulting keys
      will have dummy entries.

    @param c The entries are contained in a Collection.
  */
  @Override
  public void generateKeysForAll(Collection c) {
    // The set starts empty, so existing keys are ignored and every entry gets a fresh key.
    Set keys = new HashSet();

    for (Iterator it = c.iterator(); it.hasNext(); ) {
      Entry e = (Entry)it.next();
      generateSingleKey(e, keys);
    }
  }
    
  /** Generate keys for all entries not having keys yet.
   */
  @Override
  public void generateKeysForEmpty(Collection c) {
    // Keys that entries already have are reserved first, so new keys cannot collide with them.
    Set keys = createKeySet(c);

    for (Iterator it = c.iterator(); it.hasNext(); ) {
      Entry e = (Entry)it.next();
      if (e.getKey()==null || e.getKey().length()==0)
        generateSingleKey(e, keys);
    }
  }

  /** Create a set containing the keys from entries
   * @param entries A collection containing {@link Entry} objects
   * @return A set containing all keys
  */
  private Set createKeySet(Collection entries) {
    Set keys = new HashSet(entries.size());

    for (Iterator it = entries.iterator(); it.hasNext(); ) {
      Entry e = (Entry)it.next();
      // Null and empty keys are not reserved, since those entries are the ones that still need
      // keys.
      if (e.getKey()==null || e.getKey().length() ==0) continue;

      // A duplicate is reported to the user but stays in the data. Only one copy goes into the
      // set.
      if (keys.contains(e.getKey())) {
        JOptionPane.showMessageDialog(null,
          getResources().getString("message.duplicatekey1") + " " + e.getKey() +
          getResources().getString("message.duplicatekey2"),
          getResources().getString("message.duplicatekey.title"),
          JOptionPane.INFORMATION_MESSAGE);
        continue;
      }
      keys.add(e.getKey());
    }
    
    return keys;
  }

  /** Generate a single key.
   * @param e The entry to generate the key for.
   * @param allEntries All entries. Used to check for existing keys.
  */
  @Override
  public void generateKey(Entry e, Collection allEntries) {
    // The reserved set is rebuilt from all entries on every call, so duplicate dialogs can appear
    // each time.
    generateSingleKey(e, createKeySet(allEntries));
  }

  private void generateSingleKey(Entry e, Set keys) {
    // The editor is used only when the author is missing or empty, not merely when it is unusable.
    String authors = e.getFields().get("author");
    if (authors == null || authors.length() == 0)
      authors = e.getFields().get("editor");
    //Use authors, or else editors, and if that fails, "unknown"
    if (authors == null || authors.length() == 0)
      authors = getResources().getString("word.unknown");
    else
      authors = parseAuthors(authors);
      
    // Only a null year becomes "0000"; an empty year adds nothing to the key.
    String year = e.getFields().get("year");
    if (year==null) year = "0000";
    // "Doe, John and Roe, Jane" with year "1994" gives "Doe_et_al_1994".
    String key = authors + year;
    
    // A second entry with the same base gets "Doe_et_al_1994a", a third "Doe_et_al_1994b".
    if (keys.contains(key)) {
      char i = 'a';
      String candidate;
      do {  //Append a, b, ... to the base key until it is unused
        candidate = key + i++;
      } while (keys.contains(candidate));
      key = candidate;
    }
    e.setKey(key);
    // The new key is reserved at once, so later entries in the same run are disambiguated against
    // it.
    keys.add(key);
  }
  
  /**
   * Parses author names separated by "and" and
   * extracts the primary author names.<br>
   * Currently does only comma removal and non-Java-identifier part removal
   * @param authors A non-null, and non-empty String with author names 
   * @return A string with the author's last name, followed by "_et_al_"
   * or a "_" (e.g., "Doe_" or "Doe_et_al_")
   */
  private String parseAuthors(String authors) {
    String firstname =  null;
    
    // This match is case-sensitive and needs spaces on both sides, so "AND" or "and" at a line
    // break does not split authors.
    int stelle = authors.indexOf(" and ");
    System.out.println("Authors is " + authors + " 'and' index is " + stelle);
    
    //Exclude alls but the first author
    if (stelle != -1)
      firstname = authors.substring(0, stelle);
    else
      firstname = authors;
      
    //What about "initials, surname" lines?
    //Does not seem right this way
    //Find "," in authorname
    int stelle2 = firstname.indexOf(',');
    System.out.println("firstname is " + firstname +
                       " comma index is " + stelle2);
    //If found: take only what is before the comma
    if (stelle2 != -1) firstname = firstname.substring(0, stelle2).trim();

    System.out.println("firstname before trimming " + firstname);
    //Get rid of non-JavaIdentifierParts, including spaces.
    //IMPORTANT: We have to parse from the end, as deleting shifts later indices
    StringBuffer t = new StringBuffer(firstname);
    for (int i = t.length()-1 ;i >= 0 ; i--) {
      System.out.println("char is " + t.charAt(i) +
        "\nis identifierpart: " +Character.isJavaIdentifierPart(t.charAt(i)));
      if (!Character.isJavaIdentifierPart(t.charAt(i)))
        t.deleteCharAt(i);
      System.out.println("t is " + t);
    }
    firstname = t.toString();
    System.out.println("firstname is now: " + firstname);
    
    // The suffix depends only on whether " and " was found, not on how many authors follow.
    if (stelle != -1)
      firstname +="_et_al_";
    else
      firstname +="_";
      
      System.out.println("returning firstname " + firstname);
    return firstname;
  }



}
