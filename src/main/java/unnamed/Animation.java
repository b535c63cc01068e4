/*
 * Reads one animation from a stream of big-endian values: first a table of image records, then a
 * table of sequences, each holding its own list of frames. Every table is stored as parallel
 * arrays, so one index picks the same record in each array of its group. The constructor reads the
 * whole entry at once, in a fixed order that the stream must follow exactly.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The images, sequences and frames of a sprite's animation, read from a packed entry.
 */
public final class Animation {
   /**
    * One entry per image record, from imageX down to frameHeight; index i in every one of these
    * ten arrays belongs to the same record.
    */
   public short[] imageX;
   public short[] imageY;
   public short[] imageWidth;
   public short[] imageHeight;
   public short[] trimX;
   public short[] trimY;
   public short[] frameX;
   public short[] frameY;
   public short[] frameWidth;
   public short[] frameHeight;
   /**
    * Read as a signed byte, so at most 127 sequences; a byte with its top bit set gives a negative
    * count, and allocating the arrays then throws NegativeArraySizeException.
    */
   public int sequenceCount;
   public byte[] sequenceFlags;
   public byte[] frameCount;
   public short[] seqX;
   public short[] seqY;
   public short[] seqWidth;
   public short[] seqHeight;
   /**
    * Jagged tables: row s has frameCount[s] entries, one for each frame of sequence s.
    */
   public byte[][] frameImages;
   public byte[][] frameFlags;
   public short[][] frameOffsetX;
   public short[][] frameOffsetY;

   public Animation(DataInputStream stream) throws IOException {
      // The count is a signed short, so a negative value throws when the arrays are allocated,
      // before anything else is read.
      int count = stream.readShort();
      this.imageX = new short[count];
      this.imageY = new short[count];
      this.imageWidth = new short[count];
      this.imageHeight = new short[count];
      this.trimX = new short[count];
      this.trimY = new short[count];
      this.frameX = new short[count];
      this.frameY = new short[count];
      this.frameWidth = new short[count];
      this.frameHeight = new short[count];

      // Each record is ten shorts, 20 bytes, read in the order of the field declarations; for
      // example, 3 images take 2 + 60 bytes.
      for(int index = 0; index < count; ++index) {
         this.imageX[index] = stream.readShort();
         this.imageY[index] = stream.readShort();
         this.imageWidth[index] = stream.readShort();
         this.imageHeight[index] = stream.readShort();
         this.trimX[index] = stream.readShort();
         this.trimY[index] = stream.readShort();
         this.frameX[index] = stream.readShort();
         this.frameY[index] = stream.readShort();
         this.frameWidth[index] = stream.readShort();
         this.frameHeight[index] = stream.readShort();
      }

      // The sequence table starts right after the last image record; count is reused here to size
      // the per-sequence arrays.
      count = this.sequenceCount = stream.readByte();
      this.sequenceFlags = new byte[count];
      this.frameCount = new byte[count];
      this.seqX = new short[count];
      this.seqY = new short[count];
      this.seqWidth = new short[count];
      this.seqHeight = new short[count];
      this.frameImages = new byte[count][];
      this.frameFlags = new byte[count][];
      this.frameOffsetX = new short[count][];
      this.frameOffsetY = new short[count][];

      for(int sequence = 0; sequence < count; ++sequence) {
         this.sequenceFlags[sequence] = stream.readByte();
         // Each sequence header is 10 bytes: flags, frame count, then four shorts for its bounds.
         byte frames = this.frameCount[sequence] = stream.readByte();
         this.seqX[sequence] = stream.readShort();
         this.seqY[sequence] = stream.readShort();
         this.seqWidth[sequence] = stream.readShort();
         this.seqHeight[sequence] = stream.readShort();
         this.frameImages[sequence] = new byte[frames];
         this.frameFlags[sequence] = new byte[frames];
         this.frameOffsetX[sequence] = new short[frames];
         this.frameOffsetY[sequence] = new short[frames];

         // Each frame takes 6 bytes, so a sequence with 2 frames takes 10 + 12 = 22 bytes in all.
         for(int frame = 0; frame < frames; ++frame) {
            this.frameImages[sequence][frame] = stream.readByte();
            this.frameFlags[sequence][frame] = stream.readByte();
            this.frameOffsetX[sequence][frame] = stream.readShort();
            this.frameOffsetY[sequence][frame] = stream.readShort();
         }
      }

   }
}
