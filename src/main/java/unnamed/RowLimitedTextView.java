/*
 * Sets the view's height to a row count times the row height, using two rows unless a "rows"
 * attribute overrides it.
 */
package unnamed;

public class RowLimitedTextView extends AttributeTextView {
   public static final int DEFAULT_ROWS = 2;
   private int rowCount = 2;

   @Override
   protected void applyAttributes() {
      super.applyAttributes();
      // Read after the parent's attributes are applied; a String must parse to a positive number,
      // while an Integer is taken as is.
      Object value = this.getAttributes().get("rows");
      if(value != null) {
         if(value instanceof String) {
            try {
               int rows = Integer.parseInt((String)value);
               if(rows > 0) {
                  this.rowCount = rows;
               }
            } catch (NumberFormatException e) {
               e.printStackTrace();
            }
         } else if(value instanceof Integer) {
            this.rowCount = ((Integer)value).intValue();
         }
      }

   }

   @Override
   protected float computeHeight() {
      return this.getRowHeight() * (float)this.rowCount;
   }
}
