/*
 * Token kind numbers and the matching display strings for a tokenizer of publication text; each
 * constant above is an index into tokenImage, whose last two literal entries have no named
 * constant.
 */
package ujap.generated;

public interface PubTestConstants {

  int EOF = 0;
  int KLAMMER_AUF = 1;
  int KLAMMER_ZU = 2;
  int SEMIKOLON = 3;
  int DOPPELPUNKT = 4;
  int MINUS = 5;
  int WHITE_SPACE = 6;
  int MONTH = 7;
  int AUTHOR_CHAR = 8;
  int AUTHOR = 9;
  int EXTRA_ZEICHEN = 10;
  int YEAR = 11;
  int NUMBER_CHAR = 12;
  int PAGES = 13;

  int DEFAULT = 0;

  String[] tokenImage = {
    "<EOF>",
    "\"(\"",
    "\")\"",
    "\";\"",
    "\":\"",
    "\"-\"",
    "<WHITE_SPACE>",
    "<MONTH>",
    "<AUTHOR_CHAR>",
    "<AUTHOR>",
    "<EXTRA_ZEICHEN>",
    "<YEAR>",
    "<NUMBER_CHAR>",
    "<PAGES>",
    "\".\"",
    "\"#\"",
  };

}
