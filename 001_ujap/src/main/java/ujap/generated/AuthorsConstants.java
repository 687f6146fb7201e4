package ujap.generated;

/**
 * Token literal values and constants.
 */
public interface AuthorsConstants {

  /** End of File. */
  int EOF = 0;
  /** RegularExpression Id. */
  int EOL = 4;
  /** RegularExpression Id. */
  int and = 5;
  /** RegularExpression Id. */
  int GROSS = 6;
  /** RegularExpression Id. */
  int KLEIN = 7;
  /** RegularExpression Id. */
  int TRENN = 8;
  /** RegularExpression Id. */
  int TRENN2 = 9;
  /** RegularExpression Id. */
  int ZUSATZ = 10;
  /** RegularExpression Id. */
  int FIRST_LETTER = 11;
  /** RegularExpression Id. */
  int NAME = 12;

  /** Lexical state. */
  int DEFAULT = 0;

  /** Literal token values. */
  String[] tokenImage = {
    "<EOF>",
    "\" \"",
    "\"\\r\"",
    "\"\\t\"",
    "\"\\n\"",
    "\"and\"",
    "<GROSS>",
    "<KLEIN>",
    "<TRENN>",
    "<TRENN2>",
    "<ZUSATZ>",
    "<FIRST_LETTER>",
    "<NAME>",
    "\".\"",
    "\",\"",
  };

}
