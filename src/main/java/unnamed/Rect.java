package unnamed;

/**
 * A rectangle given by its top-left corner and size.
 */
public final class Rect {
   public int x;
   public int y;
   public int width;
   public int height;

   public final void set(int x, int y, int width, int height) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
   }

   public final void copyFrom(Rect rect) {
      // Copies the four values only, so later changes to rect do not reach this one.
      this.set(rect.x, rect.y, rect.width, rect.height);
   }
}
