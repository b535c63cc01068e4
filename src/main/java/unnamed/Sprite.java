/*
 * draws one Image, either whole or, with an Animation, one region of it per frame, chosen by
 * sequence and time. flags holds the sprite's own state: bit 1 mirrors vertically, bit 2
 * horizontally, bit 4 plays sequences backwards and bit 8 hides the sprite. baseRect, cropRect,
 * imageIndex and renderFlags are derived from the position, flags, sequence and frame. Each setter
 * here refreshes them through the update methods in a fixed order: image index, base rect, crop
 * rect, render flags. Code that changes posX, posY or flags directly must call those updates
 * itself.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Sprite {
   /**
    * scratch rect rebuilt by each draw call, so it is only valid during drawing
    */
   public Rect screenRect = new Rect();
   /**
    * bounding box of the whole sequence, or of the current frame when no sequence runs, placed at
    * posX and posY
    */
   public Rect baseRect = new Rect();
   /**
    * area the current image region covers at posX and posY; draw copies it when the sprite is
    * drawn at its own position
    */
   public Rect cropRect = new Rect();
   public Image image;
   public Animation animation;
   /**
    * the top bit asks the Surface for a horizontal mirror and bit 30 for a vertical one
    */
   public int renderFlags;
   public int currentTime;
   public int startTime;
   public int endTime;
   public int posX;
   public int posY;
   public int flags;
   /**
    * -1 means no sequence runs and frameIndex then names an image directly
    */
   public int sequenceIndex;
   public int frameIndex;
   public int imageIndex;

   public Sprite(Image image, Animation animation) {
      this.image = image;
      this.animation = animation;
      // a new sprite starts with no sequence, showing image 0
      this.sequenceIndex = -1;
      this.updateBaseRect();
      this.updateCropRect();
      this.updateRenderFlags();
   }

   public final void release() {
      this.image = null;
      this.animation = null;
   }

   public final int getSequenceDuration(int sequence) {
      // the low six bits of the sequence flags hold the frame rate
      int rate = this.animation.sequenceFlags[sequence] & 63;
      byte frames = this.animation.frameCount[sequence];
      // 8 frames at rate 12 give 8000 / 12 = 666 ms
      return frames * 1000 / rate;
   }

   public final int getDrawX() {
      if(this.sequenceIndex == -1) {
         return this.posX;
      } else if((this.flags & 2) != 0) {
         // a horizontally mirrored sprite applies the frame's offset in the other direction
         return this.posX - this.animation.frameOffsetX[this.sequenceIndex][this.frameIndex];
      } else {
         return this.posX + this.animation.frameOffsetX[this.sequenceIndex][this.frameIndex];
      }
   }

   public final int getDrawY() {
      if(this.sequenceIndex == -1) {
         return this.posY;
      } else if((this.flags & 1) != 0) {
         return this.posY - this.animation.frameOffsetY[this.sequenceIndex][this.frameIndex];
      } else {
         return this.posY + this.animation.frameOffsetY[this.sequenceIndex][this.frameIndex];
      }
   }

   public final int getWidth() {
      return this.baseRect.width;
   }

   public final int getHeight() {
      return this.baseRect.height;
   }

   public final void computeBounds(Rect rect, int x, int y) {
      if(this.animation == null) {
         rect.set(x, y, this.image.getWidth(), this.image.getHeight());
      } else {
         int offsetX;
         int offsetY;
         short width;
         short height;
         if(this.sequenceIndex == -1) {
            offsetX = this.animation.frameX[this.imageIndex];
            offsetY = this.animation.frameY[this.imageIndex];
            width = this.animation.frameWidth[this.imageIndex];
            height = this.animation.frameHeight[this.imageIndex];
         } else {
            offsetX = this.animation.seqX[this.sequenceIndex];
            offsetY = this.animation.seqY[this.sequenceIndex];
            width = this.animation.seqWidth[this.sequenceIndex];
            height = this.animation.seqHeight[this.sequenceIndex];
         }

         if((this.flags & 2) != 0) {
            // mirroring reflects the anchor inside the box, so offset 5 in a 20-pixel-wide box
            // becomes 14
            offsetX = width - 1 - offsetX;
         }

         if((this.flags & 1) != 0) {
            offsetY = height - 1 - offsetY;
         }

         rect.set(x - offsetX, y - offsetY, width, height);
      }
   }

   public final void computeFrameBounds(Rect rect, int x, int y) {
      if(this.animation == null) {
         rect.set(x, y, this.image.getWidth(), this.image.getHeight());
      } else {
         // the anchor is moved by the trim, so the rect covers only the stored region of the
         // image, sized imageWidth by imageHeight
         int offsetX = this.animation.frameX[this.imageIndex] - this.animation.trimX[this.imageIndex];
         int offsetY = this.animation.frameY[this.imageIndex] - this.animation.trimY[this.imageIndex];
         short width = this.animation.imageWidth[this.imageIndex];
         short height = this.animation.imageHeight[this.imageIndex];
         if(this.sequenceIndex != -1) {
            // the frame's own mirroring is applied before its offset, and the sprite's mirroring
            // after it, so both compose
            if((this.animation.frameFlags[this.sequenceIndex][this.frameIndex] & 2) != 0) {
               offsetX = width - 1 - offsetX;
            }

            if((this.animation.frameFlags[this.sequenceIndex][this.frameIndex] & 1) != 0) {
               offsetY = height - 1 - offsetY;
            }

            offsetX -= this.animation.frameOffsetX[this.sequenceIndex][this.frameIndex];
            offsetY -= this.animation.frameOffsetY[this.sequenceIndex][this.frameIndex];
         }

         if((this.flags & 2) != 0) {
            offsetX = width - 1 - offsetX;
         }

         if((this.flags & 1) != 0) {
            offsetY = height - 1 - offsetY;
         }

         rect.set(x - offsetX, y - offsetY, width, height);
      }
   }

   public final boolean isLooping() {
      if(this.animation != null && this.sequenceIndex != -1) {
         return (this.animation.sequenceFlags[this.sequenceIndex] & 64) != 0;
      } else {
         return false;
      }
   }

   public final boolean isEnded() {
      if(this.animation != null && this.sequenceIndex != -1) {
         if((this.animation.sequenceFlags[this.sequenceIndex] & 64) != 0) {
            return false;
         } else {
            // only a sequence that does not loop can end, once currentTime passes endTime. With no
            // sequence a sprite always counts as ended
            return this.currentTime > this.endTime;
         }
      } else {
         return true;
      }
   }

   public final void setMirrorX(boolean mirror) {
      if(mirror) {
         this.flags |= 2;
      } else {
         this.flags &= -3;
      }

      this.updateBaseRect();
      this.updateCropRect();
      this.updateRenderFlags();
   }

   public final void setSequence(int sequence, int time) {
      // an out-of-range sequence falls back to the static image. An animation must be set, since
      // sequenceCount is read
      if(sequence < 0 || sequence >= this.animation.sequenceCount) {
         sequence = -1;
      }

      if(sequence == -1) {
         this.sequenceIndex = sequence;
         // keeps the image that was showing by using its index as the static frame
         this.frameIndex = this.imageIndex;
         this.startTime = time;
         this.endTime = time;
         this.updateBaseRect();
         this.updateCropRect();
         this.updateRenderFlags();
      } else {
         // frameIndex starts at 0 so that updateTime sees a change from the first frame. The
         // update calls after it run anyway, so derived state is current either way
         this.frameIndex = 0;
         this.startTime = time;
         this.endTime = time + this.getSequenceDuration(sequence);
         this.sequenceIndex = sequence;
         // uses the sprite's last time, so the new sequence may open on a later frame than 0
         this.updateTime(this.currentTime);
         this.updateImageIndex();
         this.updateBaseRect();
         this.updateCropRect();
         this.updateRenderFlags();
      }
   }

   public final void restartSequence(int sequence) {
      this.setSequence(sequence, 0);
   }

   public final int getDuration() {
      return this.endTime - this.startTime;
   }

   public final boolean updateTime(int time) {
      if(this.sequenceIndex == -1) {
         return false;
      } else {
         int previousFrame = this.frameIndex;
         this.currentTime = time;
         // start 1000, time 1500 and rate 10 give frame 5
         int frame = (this.currentTime - this.startTime) * (this.animation.sequenceFlags[this.sequenceIndex] & 63) / 1000;
         // a sequence that starts later than now shows its first frame until then
         if(this.currentTime < this.startTime) {
            frame = 0;
         }
         if((this.flags & 4) != 0) {
            // reversed playback counts down from the last frame, so frame 2 of 8 becomes 5
            frame = this.animation.frameCount[this.sequenceIndex] - frame - 1;
         }

         // looping sequences wrap around, others stop at the first or last frame
         if((this.animation.sequenceFlags[this.sequenceIndex] & 64) != 0) {
            byte count = this.animation.frameCount[this.sequenceIndex];
            if(frame < 0) {
               // negative frames wrap upward: with 8 frames, -1 gives 7 and -3 gives 5
               this.frameIndex = (frame + 1) % count + count - 1;
            } else {
               this.frameIndex = frame % count;
            }
         } else if(frame < 0) {
            this.frameIndex = 0;
         } else if(frame >= this.animation.frameCount[this.sequenceIndex]) {
            this.frameIndex = this.animation.frameCount[this.sequenceIndex] - 1;
         } else {
            this.frameIndex = frame;
         }

         // derived state is refreshed only when the frame changes, and true tells the caller a
         // redraw is needed
         if(previousFrame != this.frameIndex) {
            this.updateImageIndex();
            this.updateBaseRect();
            this.updateCropRect();
            this.updateRenderFlags();
            return true;
         } else {
            return false;
         }
      }
   }

   public final boolean drawSequence(int sequence, Surface surface, int x, int y) {
      // always restarts the sequence at time 0, so the sprite's current frame is then decided by
      // its last update time
      this.setSequence(sequence, 0);
      return this.draw(surface, x, y);
   }

   public final boolean draw(Surface surface, int x, int y) {
      // a hidden sprite draws nothing and reports false
      if((this.flags & 8) != 0) {
         return false;
      } else {
         this.screenRect.copyFrom(this.cropRect);
         // drawing at a position other than posX and posY rebuilds the rect there, without
         // changing the stored position
         if(x != this.posX || y != this.posY) {
            this.computeFrameBounds(this.screenRect, x, y);
         }

         boolean drawn;
         if(this.animation == null) {
            if(this.renderFlags == 0) {
               drawn = surface.drawImage(this.image, this.screenRect.x, this.screenRect.y);
            } else {
               drawn = surface.drawImage(this.image, this.screenRect.x, this.screenRect.y, this.renderFlags);
            }
         } else {
            // frame flag 4 skips drawing that frame
            if(this.sequenceIndex != -1 && (this.animation.frameFlags[this.sequenceIndex][this.frameIndex] & 4) != 0) {
               return false;
            }

            if(this.sequenceIndex != -1) {
               // the rect is shifted back by the sequence's anchor before drawRegion takes it
               this.screenRect.x -= this.animation.seqX[this.sequenceIndex];
               this.screenRect.y -= this.animation.seqY[this.sequenceIndex];
            }

            if(this.renderFlags == 0) {
               drawn = surface.drawRegion(this.image, this.screenRect.x, this.screenRect.y, this.screenRect.width, this.screenRect.height, this.animation.imageX[this.imageIndex], this.animation.imageY[this.imageIndex]);
            } else {
               drawn = surface.drawRegion(this.image, this.screenRect.x, this.screenRect.y, this.screenRect.width, this.screenRect.height, this.animation.imageX[this.imageIndex], this.animation.imageY[this.imageIndex], this.renderFlags);
            }
         }

         return drawn;
      }
   }

   public final boolean drawWithFlags(Surface surface, int x, int y, int extraFlags) {
      int savedFlags = this.renderFlags;
      if((extraFlags & Integer.MIN_VALUE) != 0) {
         // a horizontal mirror requested by the caller moves the crop to its mirrored place in the
         // base box. With base x 0 and width 40, and crop x 5 and width 20, x grows by 40 - 25 - 5
         // = 10
         x += this.baseRect.x + this.baseRect.width - (this.cropRect.x + this.cropRect.width) - (this.cropRect.x - this.baseRect.x);
      }

      this.renderFlags |= extraFlags;
      boolean drawn = this.draw(surface, x, y);
      // the extra flags apply to this one draw only
      this.renderFlags = savedFlags;
      return drawn;
   }

   public final void updateBaseRect() {
      this.computeBounds(this.baseRect, this.posX, this.posY);
   }

   public final void updateCropRect() {
      this.computeFrameBounds(this.cropRect, this.posX, this.posY);
   }

   public final void updateImageIndex() {
      if(this.sequenceIndex == -1) {
         this.imageIndex = this.frameIndex;
      } else {
         // a sequence frame names its image through frameImages, while a static sprite uses
         // frameIndex as the image index
         this.imageIndex = this.animation.frameImages[this.sequenceIndex][this.frameIndex];
      }
   }

   public final void updateRenderFlags() {
      this.renderFlags = 0;
      if(this.animation != null && this.sequenceIndex != -1) {
         byte frameFlags = this.animation.frameFlags[this.sequenceIndex][this.frameIndex];
         // the sprite's mirroring and the frame's mirroring cancel each other out
         if(((this.flags & 2) == 0) != ((frameFlags & 2) == 0)) {
            this.renderFlags |= Integer.MIN_VALUE;
         }

         if(((this.flags & 1) == 0) != ((frameFlags & 1) == 0)) {
            this.renderFlags |= 1073741824;
         }

      } else {
         // with no sequence, only the sprite's own mirroring applies
         if((this.flags & 2) != 0) {
            this.renderFlags |= Integer.MIN_VALUE;
         }

         if((this.flags & 1) != 0) {
            this.renderFlags |= 1073741824;
         }

      }
   }

   public final int getFrameFlags() {
      // needs a running sequence, since index -1 cannot select a frame row
      return this.animation.frameFlags[this.sequenceIndex][this.frameIndex];
   }
}
