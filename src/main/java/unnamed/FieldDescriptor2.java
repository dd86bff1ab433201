/*
 * Immutable name, type code and id triple, printed as a tagged string.
 */
package unnamed;

public class FieldDescriptor2 {

  public final String name;
  public final byte type;
  public final short id;

  public FieldDescriptor2() {
    // The no-argument form uses an empty name and zero for type and id.
    this("", (byte)0, (short)0);
  }

  public FieldDescriptor2(String n, byte t, short i) {
    name = n;
    type = t;
    id = i;
  }

  public String toString() {
    return "<TField name:'" + name + "' type:" + type +
      " field-id:" + id + ">";
  }

}
