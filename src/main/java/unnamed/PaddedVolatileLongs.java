/*
 * Declares fifteen volatile long fields and no methods, so subclasses inherit fifteen 64-bit
 * fields with volatile read and write semantics.
 */
package unnamed;

class PaddedVolatileLongs {

  volatile long paddingLong1;
  volatile long paddingLong2;
  volatile long paddingLong3;
  volatile long paddingLong4;
  volatile long paddingLong5;
  volatile long paddingLong6;
  volatile long paddingLong7;
  volatile long paddingLong8;

  volatile long paddingLong9;
  volatile long paddingLong10;
  volatile long paddingLong11;
  volatile long paddingLong12;
  volatile long paddingLong13;
  volatile long paddingLong14;
  volatile long paddingLong15;
}
