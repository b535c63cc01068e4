/*
 * Boots the real MIDlet once and then tests the engine directly: resource entries, image decoding
 * and caching, sprite timing and drawing, sound, record storage, key mapping, the frame clock and
 * random numbers. The tests share static GameCore state such as the paused flag, key times, the
 * sound switch and the seed, and several tests set that state back when they finish.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class EngineTest {

   /**
    * Runs once for the class; Boot.start boots only when no canvas exists yet, then stops the
    * frame thread so that the tests own the frame clock.
    */
   @BeforeClass
   public static void boot() throws Exception {
      Boot.start();
   }

   /**
    * Returns one ARGB pixel, with alpha in the top 8 bits.
    */
   static int pixel(Image image, int x, int y) {
      int[] rgb = new int[1];
      image.getRGB(rgb, 0, 1, x, y, 1, 1);
      return rgb[0];
   }

   @Test
   public void anEntryIsReadWholeAndTheLastEndsAtTheTotalSize() throws Exception {
      byte[] file = GameCore.loadResource(2);
      DataInputStream header = new DataInputStream(new ByteArrayInputStream(file));
      // The header holds 7, then the total file size, then offsets; an entry's length is the next
      // offset minus its own.
      assertEquals(7, header.readInt());
      assertEquals(file.length, header.readInt());
      int png = header.readInt();
      byte[] entry = GameCore.readEntry(0x200);
      assertEquals(header.readInt() - png, entry.length);
      assertEquals(-119, entry[0]);
      assertEquals('I', entry[entry.length - 8]);
      // Skipping four ints brings the header to the offset of entry 0x206; as the last entry, it
      // runs to the end of the file.
      header.skipBytes(16);
      byte[] wav = GameCore.readEntry(0x206);
      assertEquals(file.length - header.readInt(), wav.length);
      assertEquals('R', wav[0]);
      assertEquals(file[file.length - 1], wav[wav.length - 1]);
   }

   @Test
   public void imagesDecodePlainAndInTheExternalPaletteAndComeBackFromTheCache() throws Exception {
      Image plain = GameCore.loadImage(0x200, true);
      // The image is 8 pixels wide, with an opaque white pixel at (3,3) and a fully transparent
      // corner.
      assertEquals(8, plain.getWidth());
      assertEquals(0xffffffff, pixel(plain, 3, 3));
      assertEquals(0, pixel(plain, 0, 0) >>> 24);
      // assertSame shows that the second load returns the cached object.
      assertSame(plain, GameCore.loadImage(0x200, true));
      // The same image combined with 0x203 turns the pixel at (3,3) red and keeps the corner
      // transparent.
      Image red = GameCore.loadCompositeImage(0x200, 0x203, true);
      assertEquals(0xffff0000, pixel(red, 3, 3));
      assertEquals(0, pixel(red, 0, 0) >>> 24);
      assertEquals(0xffc06900, pixel(GameCore.loadCompositeImage(0x200, 0x204, false), 4, 4));
      assertSame(red, GameCore.loadCompositeImage(0x200, 0x203, true));
   }

   @Test
   public void sequencesLoopStopOnTheLastFrameOrRunBackwards() throws Exception {
      Sprite sprite = GameCore.createSprite(0x200, 0x201, 0x205, false);
      sprite.setSequence(0, 0);
      // With the timings checked here, 250 ms shows frame 1 and 500 ms wraps back to frame 0.
      assertEquals(0, sprite.frameIndex);
      sprite.updateTime(250);
      assertEquals(1, sprite.frameIndex);
      sprite.updateTime(500);
      assertEquals(0, sprite.frameIndex);
      assertFalse(sprite.isEnded());
      // Sprite flag 4 runs the sequence backwards: 0 ms gives frame 1, 250 ms frame 0 and 500 ms
      // frame 1 again.
      sprite.flags |= 4;
      sprite.updateTime(0);
      assertEquals(1, sprite.frameIndex);
      sprite.updateTime(250);
      assertEquals(0, sprite.frameIndex);
      sprite.updateTime(500);
      assertEquals(1, sprite.frameIndex);
      sprite.flags = 0;
      // Sequence flag 4 on the animation stops the sequence on its last frame, which is where
      // isEnded becomes true.
      sprite.animation.sequenceFlags[0] = 4;
      sprite.setSequence(0, 0);
      sprite.updateTime(250);
      assertEquals(1, sprite.frameIndex);
      assertFalse(sprite.isEnded());
      sprite.updateTime(1000);
      assertEquals(1, sprite.frameIndex);
      assertTrue(sprite.isEnded());
   }

   @Test
   public void spritesDrawMirroredAtTheRightPixelsAndNotWhenHidden() throws Exception {
      // The picture is 4 by 2 and blue, with a single red pixel in its top-left corner.
      Image picture = Image.createImage(4, 2);
      Graphics g = picture.getGraphics();
      g.setColor(0x0000ff);
      g.fillRect(0, 0, 4, 2);
      g.setColor(0xff0000);
      g.fillRect(0, 0, 1, 1);
      Sprite sprite = new Sprite(Image.createImage(picture), null);
      Image target = Image.createImage(16, 16);
      Surface surface = new Surface(target.getGraphics());
      assertTrue(sprite.draw(surface, 2, 3));
      assertEquals(0xffff0000, pixel(target, 2, 3));
      // Integer.MIN_VALUE sets only the sign bit, which mirrors left to right: the red pixel moves
      // from column 0 to column 3, so it lands at x 2+3=5.
      assertTrue(sprite.drawWithFlags(surface, 2, 6, Integer.MIN_VALUE));
      assertEquals(0xffff0000, pixel(target, 5, 6));
      assertEquals(0xff0000ff, pixel(target, 2, 6));
      // Bit 30 mirrors top to bottom: the red pixel moves to row 1, so it lands at y 9+1=10.
      assertTrue(sprite.drawWithFlags(surface, 2, 9, 1073741824));
      assertEquals(0xffff0000, pixel(target, 2, 10));
      // At x 20 the image lies wholly outside the 16-pixel clip, so nothing is drawn.
      assertFalse(sprite.draw(surface, 20, 3));

      Sprite token = GameCore.createSprite(0x200, 0x203, 0x205, false);
      token.setSequence(0, 0);
      target = Image.createImage(16, 16);
      surface = new Surface(target.getGraphics());
      // Drawn at the same point, frame 0 puts red at (3,12) and frame 1 puts it at (3,2), so the
      // two frames place the image differently.
      token.draw(surface, 0, 5);
      assertEquals(0xffff0000, pixel(target, 3, 12));
      token.updateTime(250);
      target = Image.createImage(16, 16);
      surface = new Surface(target.getGraphics());
      token.draw(surface, 0, 5);
      assertEquals(0xffff0000, pixel(target, 3, 2));
      assertEquals(0xffffffff, pixel(target, 3, 12));
      // Sprite flag 8 hides the sprite: draw returns false and leaves the target white.
      token.flags |= 8;
      target = Image.createImage(16, 16);
      assertFalse(token.draw(new Surface(target.getGraphics()), 0, 5));
      assertEquals(0xffffffff, pixel(target, 3, 5));
   }

   @Test
   public void aSoundLoadsOncePlaysEndsStopsSuspendsResumesAndIsSilentWhenDisabled() throws Exception {
      // Sounds are cleared first so that the first load returns true; the repeated load returns
      // false.
      GameCore.clearSounds();
      assertTrue(GameCore.loadSound(0x206, 0, 1));
      assertFalse(GameCore.loadSound(0x206, 0, 1));
      GameCore.playSound(0, 0);
      assertTrue(GameCore.isSoundPlaying(0));
      // Waits up to 50 × 100 ms, 5 s, for the single play to end.
      for(int wait = 0; wait < 50 && GameCore.isSoundPlaying(0); ++wait) {
         Thread.sleep(100L);
      }
      assertFalse(GameCore.isSoundPlaying(0));
      GameCore.playSound(0, -1);
      assertTrue(GameCore.isSoundPlaying(0));
      GameCore.suspendSound();
      assertFalse(GameCore.isSoundPlaying(0));
      GameCore.resumeSound();
      assertTrue(GameCore.isSoundPlaying(0));
      GameCore.stopSound();
      assertFalse(GameCore.isSoundPlaying(0));
      GameCore.setSoundEnabled(false);
      GameCore.playSound(0, 0);
      assertFalse(GameCore.isSoundPlaying(0));
      // Sound is switched back on so that later tests still hear it.
      GameCore.setSoundEnabled(true);
   }

   @Test
   public void recordsAreAddedUpdatedAddedAgainWhenGoneAndMissingOnesAreNull() throws Exception {
      // Id -1 adds a record; writing to an existing id updates it, and writing to a deleted id
      // adds a record with a new id.
      int id = GameCore.writeRecord("test", -1, new byte[] {1});
      assertEquals(id, GameCore.writeRecord("test", id, new byte[] {2}));
      assertEquals(2, GameCore.readRecord("test", id)[0]);
      RecordStore store = RecordStore.openRecordStore("test", false);
      store.deleteRecord(id);
      store.closeRecordStore();
      assertNull(GameCore.readRecord("test", id));
      int again = GameCore.writeRecord("test", id, new byte[] {3});
      assertTrue(again != id);
      assertEquals(3, GameCore.readRecord("test", again)[0]);
      assertNull(GameCore.readRecord("none", 1));
   }

   @Test
   public void keysMapToActionsAndMinusElevenWaitsAfterASoftKey() {
      // Each result packs two values into the high and low 16 bits; GameState acts on the low
      // half.
      assertEquals(20 << 16 | 14, GameCore.mapKey(-5));
      assertEquals(15 << 16 | 2, GameCore.mapKey(GameState.canvas.getKeyCode(Canvas.UP)));
      assertEquals(6 << 16 | 1, GameCore.mapKey(53));
      assertEquals(17 << 16 | 17, GameCore.mapKey(-6));
      // Just after a soft key, -11 maps to 0; once all three key times are cleared, it maps to
      // 21<<16|13.
      GameCore.lastSoftKeyTime = System.currentTimeMillis();
      assertEquals(0, GameCore.mapKey(-11));
      GameCore.lastSoftKeyTime = 0L;
      GameCore.lastFireKeyTime = 0L;
      GameCore.lastBackKeyTime = 0L;
      assertEquals(21 << 16 | 13, GameCore.mapKey(-11));
   }

   @Test
   public void theFrameClockStopsWhilePausedAndCapsAFrameAt200Ms() {
      // While paused, a 500 ms gap adds nothing; once unpaused, the same gap adds only 200 ms.
      GameCore.paused = true;
      int before = GameCore.getAccumulatedTime();
      GameCore.lastFrameTime = GameCore.elapsedMillis() - 500;
      GameCore.updateFrameTime();
      assertEquals(before, GameCore.getAccumulatedTime());
      GameCore.paused = false;
      GameCore.lastFrameTime = GameCore.elapsedMillis() - 500;
      GameCore.updateFrameTime();
      assertEquals(200, GameCore.frameDelta);
      assertEquals(before + 200, GameCore.getAccumulatedTime());
   }

   @Test
   public void randomNumbersRepeatForASeedAndStayInRange() {
      // Seed 5 repeats its first draw, every draw stays in 0 to 5, and a range of 0 returns 0.
      GameCore.setRandomSeed(5);
      int first = GameCore.nextRandom(6);
      for(int draw = 0; draw < 100; ++draw) {
         int value = GameCore.nextRandom(6);
         assertTrue(value >= 0 && value < 6);
      }
      GameCore.setRandomSeed(5);
      assertEquals(first, GameCore.nextRandom(6));
      assertEquals(0, GameCore.nextRandom(0));
      // The two bytes swap places: 0x12F0 becomes 0xF012 as a short.
      assertEquals((short)0xF012, GameCore.swapBytes((short)0x12F0));
   }
}
