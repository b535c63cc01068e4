package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws images on a Graphics. In flags the sign bit mirrors left to right and bit 30 top to
 * bottom. Each call returns whether the drawn area meets the clip.
 */
public final class Surface {
   private Graphics graphics;

   public Surface(Graphics graphics) {
      this.graphics = graphics;
   }

   public final boolean drawImage(Image image, int x, int y) {
      return this.drawRegion(image, x, y, image.getWidth(), image.getHeight(), 0, 0, 0);
   }

   public final boolean drawImage(Image image, int x, int y, int flags) {
      return this.drawRegion(image, x, y, image.getWidth(), image.getHeight(), 0, 0, flags);
   }

   public final boolean drawRegion(Image image, int x, int y, int width, int height, int srcX, int srcY) {
      return this.drawRegion(image, x, y, width, height, srcX, srcY, 0);
   }

   /**
    * Returns false without drawing only when the area lies wholly outside the clip. A partly
    * visible area is drawn and clipped.
    */
   public final boolean drawRegion(Image image, int x, int y, int width, int height, int srcX, int srcY, int flags) {
      Graphics g = this.graphics;
      if(x >= g.getClipX() + g.getClipWidth() || y >= g.getClipY() + g.getClipHeight() || x + width <= g.getClipX() || y + height <= g.getClipY()) {
         return false;
      } else {
         // 2 is the left-right mirror, 1 the top-bottom one, and both together 3, a half turn.
         int transform = 0;
         // A negative value means the sign bit is set.
         if(flags < 0) {
            transform = 2;
         }

         if((flags & 1073741824) != 0) {
            transform ^= 1;
         }

         // The anchor stays at the top-left, so a mirrored region fills the same box at x, y.
         g.drawRegion(image, srcX, srcY, width, height, transform, x, y, Graphics.TOP | Graphics.LEFT);
         return true;
      }
   }
}
