/*
 * Turns a Java array into JSON array text on the serializer's output writer, with one branch for
 * each primitive element type and one for reference arrays. A null array becomes [] when
 * WriteNullListAsEmpty is on, and null otherwise. A byte[] is handed to writeByteArray, and a
 * char[] is written as one string rather than as a list. For reference arrays it installs a serial
 * context for the array around the element loop and restores the previous context afterwards.
 * Elements whose class is exactly elementClass use the element writer given at construction, and
 * the serializer looks up a writer for every other element.
 */
package unnamed;

import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.ObjectSerializer;
import com.alibaba.fastjson.serializer.SerialContext;
import com.alibaba.fastjson.serializer.SerializeWriter;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.IOException;
import java.lang.reflect.Type;

final class ArrayValueWriter
  implements ObjectSerializer {
  /**
   * Matched with == against each element's runtime class, so an instance of a subclass does not
   * use elementWriter and gets a looked-up writer instead.
   */
  private final Class<?> elementClass;
  private final ObjectSerializer elementWriter;
  
  ArrayValueWriter(Class<?> elementClass, ObjectSerializer elementWriter) {
    this.elementClass = elementClass;
    this.elementWriter = elementWriter;
  }
  
  @Override
  public final void write(JSONSerializer context, Object array, Object fieldName, Type fieldType, int features)
    throws IOException
  {
    SerializeWriter writer = context.out;
    if (array == null)
    {
      if (writer.isEnabled(SerializerFeature.WriteNullListAsEmpty))
      {
        writer.write("[]");
        return;
      }
      writer.writeNull();
      return;
    }
    int i;
    if ((array instanceof boolean[]))
    {
      boolean[] values = (boolean[])array;
      // Codes 91, 44 and 93 are the characters '[', ',' and ']'. A comma goes before every element
      // except the first.
      writer.write(91);
      i = 0;
      while (i < values.length)
      {
        if (i != 0) {
          writer.write(44);
        }
        writer.write(values[i]);
        i += 1;
      }
      writer.write(93);
    }
    else
    {
      int j;
      if ((array instanceof byte[]))
      {
        writer.writeByteArray((byte[])array);
      }
      else if ((array instanceof char[]))
      {
        writer.writeString(new String((char[])array));
      }
      else if ((array instanceof double[]))
      {
        double[] values = (double[])array;
        // j is the last index. The loop writes each earlier element followed by a comma, and the
        // last one is written after the loop without a comma, so an empty array (j == -1) must
        // return [] first. For {1.5, NaN} this gives [1.5,null].
        j = values.length - 1;
        if (j == -1)
        {
          writer.append("[]");
          return;
        }
        writer.write(91);
        i = 0;
        while (i < j)
        {
          double value = values[i];
          // JSON has no NaN literal, so NaN is written as null. Infinities are not checked and go
          // through Double.toString.
          if (Double.isNaN(value)) {
            writer.writeNull();
          } else {
            writer.append(Double.toString(value));
          }
          writer.write(44);
          i += 1;
        }
        double value = values[j];
        if (!Double.isNaN(value)) {
          writer.append(Double.toString(value));
        } else {
          writer.writeNull();
        }
        writer.write(93);
      }
      else if ((array instanceof float[]))
      {
        float[] values = (float[])array;
        j = values.length - 1;
        if (j == -1)
        {
          writer.append("[]");
          return;
        }
        writer.write(91);
        i = 0;
        while (i < j)
        {
          float f = values[i];
          if (Float.isNaN(f)) {
            writer.writeNull();
          } else {
            writer.append(Float.toString(f));
          }
          writer.write(44);
          i += 1;
        }
        float f = values[j];
        if (Float.isNaN(f)) {
          writer.writeNull();
        } else {
          writer.append(Float.toString(f));
        }
        writer.write(93);
      }
      else if ((array instanceof int[]))
      {
        int[] values = (int[])array;
        writer.write(91);
        j = 0;
        while (j < values.length)
        {
          if (j != 0) {
            writer.write(44);
          }
          writer.writeInt(values[j]);
          j += 1;
        }
        writer.write(93);
      }
      else if ((array instanceof long[]))
      {
        long[] values = (long[])array;
        writer.write(91);
        j = 0;
        while (j < values.length)
        {
          if (j != 0) {
            writer.write(44);
          }
          writer.writeLong(values[j]);
          j += 1;
        }
        writer.write(93);
      }
      else if ((array instanceof short[]))
      {
        short[] values = (short[])array;
        writer.write(91);
        j = 0;
        while (j < values.length)
        {
          if (j != 0) {
            writer.write(44);
          }
          writer.writeInt(values[j]);
          j += 1;
        }
        writer.write(93);
      }
      else
      {
        // All eight primitive array types are handled above, so only reference arrays reach here.
        // A value that is not an array fails this cast with ClassCastException.
        Object[] values = (Object[])array;
        int k = values.length;
        SerialContext previousState = context.getContext();
        context.setContext(previousState, array, fieldName, 0);
        try
        {
          writer.write(91);
          j = 0;
          while (j < k)
          {
            if (j != 0) {
              writer.write(44);
            }
            Object item = values[j];
            if (item == null) {
              // A null element becomes an empty string only when WriteNullStringAsEmpty is on and
              // the array's runtime type is String[]. For example, new String[]{null} then gives
              // [""], while an Object[] holding null, or any array with the feature off, gives
              // [null].
              if ((writer.isEnabled(SerializerFeature.WriteNullStringAsEmpty)) && ((array instanceof String[]))) {
                writer.writeString("");
              } else {
                writer.append("null");
              }
            } else if (item.getClass() == this.elementClass) {
              // The element's index is passed as its field name, with no declared type and no
              // extra features.
              this.elementWriter.write(context, item, Integer.valueOf(j), null, 0);
            } else {
              context.getObjectWriter(item.getClass()).write(context, item, Integer.valueOf(j), null, 0);
            }
            j += 1;
          }
          writer.write(93);
          return;
        }
        finally
        {
          // Runs even if an element writer throws, so the previous serial context is put back on
          // every exit path.
          context.setContext(previousState);
        }
      }
    }
  }
}
