/*
 * static services for the game: sound playback over 32 byte-array slots through one MMAPI Player,
 * resource packs read from "/N.v" files with an offset table per file, cached images and
 * animations, PNG images rebuilt with a palette taken from another entry, record store reads and
 * writes, key code mapping and frame timing. initialize must run first, since it allocates the
 * sound slots and the listener instance. Most state is static and shared. openResourceStream
 * leaves the entry length in dataLength for readEntry and loadCompositeImage to read. loadResource
 * reads into resourceBuffer, so setResourceBufferSize must be called before any resource is
 * loaded.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * one instance exists, created by initialize, and it is registered as the listener on every Player
 * created here
 */
public final class GameCore implements PlayerListener {
   private static GameCore instance;
   public static long lastSoftKeyTime = 0L;
   public static long lastFireKeyTime = 0L;
   public static long lastBackKeyTime = 0L;
   private static long startTime;
   private static Random random = new Random(System.currentTimeMillis());
   /**
    * indexed by the type stored in soundTypes for each slot, so type 1 plays its bytes as
    * "audio/x-wav"
    */
   private static final String[] mimeTypes = new String[]{"audio/midi", "audio/x-wav", "audio/mpeg", "audio/vnd.qcelp", "audio/amr", "", ""};
   private static boolean soundEnabled;
   private static byte[][] soundData;
   private static int[] soundTypes;
   private static Player player;
   /**
    * 1 while a sound has been started and not yet finished or stopped, 0 otherwise
    */
   private static int playState;
   /**
    * slot whose bytes the current player was built from, or -1 when no player is ready
    */
   private static int currentSound;
   private static int queuedSound;
   /**
    * counts down on each end of media, so -1 (endless) never reaches 0
    */
   private static int loopsRemaining;
   /**
    * keeps the loop count that was asked for, so resumeSound can tell an endless loop from a
    * finished one
    */
   private static int loopCount;
   private static Hashtable imageCache = new Hashtable();
   private static Hashtable animationCache = new Hashtable();
   /**
    * the first 33 bytes of each stored image, copied unchanged to the front of the rebuilt image
    */
   private static byte[] headerBuffer = new byte[33];
   /**
    * receives palette bytes in decodeImage, so one palette read is capped at 780 bytes
    */
   private static byte[] chunkBuffer = new byte[780];
   public static byte[] resourceBuffer;
   private static Hashtable resourceCache = new Hashtable();
   /**
    * set by openResourceStream and read through getDataLength; the next open overwrites it, so
    * read it straight after opening
    */
   private static int dataLength;
   /**
    * holds the palette entry in loadCompositeImage, which caps a palette entry at 1024 bytes
    */
   private static byte[] readBuffer = new byte[1024];
   /**
    * sum of all unpaused, capped frame deltas, in milliseconds
    */
   public static int accumulatedTime;
   public static int frameDelta;
   public static int lastFrameTime;
   public static boolean paused;
   private static int[] keyMap = new int[128];

   public static final void initialize() {
      instance = new GameCore();
      startTime = System.currentTimeMillis();
      // allocates the 32 sound slots; sound calls made before this point would index null arrays
      resetSounds();
      initKeyMap();
   }

   public static final void closeInputStream(InputStream stream) {
      try {
         if(stream != null) {
            stream.close();
         }

      } catch (Exception e) {
         ;
      }
   }

   public static final void closeOutputStream(OutputStream stream) {
      try {
         if(stream != null) {
            stream.close();
         }

      } catch (Exception e) {
         ;
      }
   }

   public static final short swapBytes(short value) {
      // swaps the two low bytes, so 0x1234 becomes 0x3412
      return (short)((value & 255) << 8 | value >> 8 & 255);
   }

   public static final int elapsedMillis() {
      return (int)(System.currentTimeMillis() - startTime);
   }

   public static final int nextRandom(int bound) {
      if(bound <= 0) {
         return 0;
      } else {
         int value;
         // the sign of a negative draw is dropped before the modulo, so with bound 10 a draw of
         // -37 gives 7 and 42 gives 2
         return (value = random.nextInt()) < 0?-value % bound:value % bound;
      }
   }

   public static final void setRandomSeed(int seed) {
      random.setSeed(seed);
   }

   public static final void resetSounds() {
      soundData = new byte[32][];
      soundTypes = new int[32];
      playState = 0;
      currentSound = -1;
      queuedSound = -1;
      loopsRemaining = 0;
      loopCount = 0;
   }

   public final void playerUpdate(Player source, String event, Object eventData) {
      // on end of media a sound with no loops left marks playback finished. Otherwise one loop is
      // used up, and an endless count of -1 is left as it is
      if(event == PlayerListener.END_OF_MEDIA) {
         if(loopsRemaining == 0) {
            playState = 0;
            return;
         }

         if(loopsRemaining > 0) {
            --loopsRemaining;
         }
      }

   }

   public static final boolean isSoundPlaying(int sound) {
      return playState == 1 && sound == currentSound;
   }

   public static final boolean loadSound(int entry, int slot, int type) throws IOException {
      // fills only an empty slot in range 0 to 31 and returns false for a taken slot, a bad index
      // or a failed read, so clearSounds must run before a slot is reused
      if(slot >= 0 && slot < 32 && soundData[slot] == null) {
         try {
            soundData[slot] = readEntry(entry);
            soundTypes[slot] = type;
            return true;
         } catch (IOException e) {
            return false;
         }
      }

      return false;
   }

   public static final void prepareSound(int sound) {
      // does nothing while a sound is playing or when that sound is already prepared, so the
      // player in use is never closed under it
      if(currentSound != sound && playState == 0) {
         try {
            if(player != null) {
               player.close();
               player = null;
            }
         } catch (Exception e) {
            ;
         }

         ByteArrayInputStream stream = null;

         try {
            // the player reads the slot's bytes through a stream that is closed in the finally
            // block once the player is realized
            player = Manager.createPlayer(stream = new ByteArrayInputStream(soundData[sound]), mimeTypes[soundTypes[sound]]);
            player.addPlayerListener(instance);
            player.realize();
            currentSound = sound;
         } catch (Exception e) {
            currentSound = -1;
            playState = 0;
            if(player != null) {
               player.close();
               player = null;
            }
         } finally {
            closeInputStream(stream);
         }

      }
   }

   public static final void playSound(int sound, int loops) {
      if(soundEnabled && sound != -1) {
         if(soundData[sound] == null) {
            return;
         }

         // a different sound needs a new player. State is reset first so that prepareSound's guard
         // lets it through. The same sound is only stopped and rewound
         if(currentSound != sound) {
            currentSound = -1;
            playState = 0;
            prepareSound(sound);
         } else {
            try {
               player.stop();
            } catch (Exception e) {
               ;
            }

            // some devices refuse a media time of 0
            try {
               player.setMediaTime(0L);
            } catch (Exception e) {
               try {
                  player.setMediaTime(1L);
               } catch (Exception e1) {
                  ;
               }
            }
         }

         try {
            // loops counts extra plays, but Player.setLoopCount counts total plays and rejects 0.
            // So 0 becomes 1 play, 2 becomes 3 plays, and -1 passes through as endless
            loopCount = loops;
            loopsRemaining = loops;
            if(loops != -1) {
               ++loops;
            }

            player.setLoopCount(loops);
            player.start();
            playState = 1;
         } catch (Exception e) {
            // any failure, including a player left null by a failed prepare, drops the player so
            // the next call starts from scratch
            currentSound = -1;
            playState = 0;
            if(player != null) {
               player.close();
               player = null;
            }
         }

      }
   }

   public static final void suspendSound() {
      if(playState == 1) {
         // remembers the sound only if it was playing, then stops it
         queuedSound = currentSound;
      } else {
         queuedSound = -1;
      }

      stopSound();
   }

   public static final void resumeSound() {
      // only an endless loop is restarted after a suspend; a sound with a set number of plays
      // stays stopped
      if(queuedSound != -1 && loopCount == -1) {
         playSound(queuedSound, loopCount);
      }

   }

   public static final void stopSound() {
      try {
         // stops but keeps the player and its sound, so the same sound can be restarted without
         // building a new player
         if(player != null) {
            player.stop();
            currentSound = -1;
            playState = 0;
         }

      } catch (Exception e) {
         ;
      }
   }

   /**
    * closes the player and forgets it even when close fails, so the next playSound must build a
    * new player
    */
   public static final void releaseSound() {
      try {
         if(player != null) {
            player.close();
         }

      } catch (Exception e) {
         ;
      } finally {
         currentSound = -1;
         playState = 0;
         player = null;
      }

   }

   public static final void clearSounds() {
      releaseSound();

      // releases the player first so no player is left holding data from a slot being emptied
      for(int slot = 0; slot < 32; ++slot) {
         soundData[slot] = null;
      }

   }

   public static final void setSoundEnabled(boolean enabled) {
      if(!enabled) {
         // disabling also stops the current sound. Enabling does not restart it
         stopSound();
      }

      soundEnabled = enabled;
   }

   public static final void setResourceBufferSize(int size) {
      if(size == 0) {
         resourceBuffer = null;
      } else {
         // the buffer is reallocated only when the size changes, and size 0 frees it
         if(resourceBuffer == null || size != resourceBuffer.length) {
            resourceBuffer = new byte[size];
         }

      }
   }

   public static final byte[] loadResource(int id) throws IOException {
      InputStream stream = null;
      // id 7 becomes the path "/7.v"
      String path = new StringBuffer().append("/").append(id).append(".v").toString();

      byte[] data;
      try {
         if((data = (byte[])resourceCache.get(path)) == null) {
            int length;
            // one read fills at most resourceBuffer.length bytes, and the copy is trimmed to the
            // count read. Files are cached by path for as long as the class lives
            data = new byte[length = (stream = path.getClass().getResourceAsStream(path)).read(resourceBuffer)];
            System.arraycopy(resourceBuffer, 0, data, 0, length);
            resourceCache.put(path, data);
         }
      } finally {
         closeInputStream(stream);
      }

      return data;
   }

   // the high bits select the resource file, the low byte the entry in its offset table
   public static final DataInputStream openResourceStream(int id) throws IOException {
      DataInputStream data = null;
      ByteArrayInputStream bytes = null;
      // for example, id 0x0302 reads entry 2 of file "/3.v"
      int fileId = id >> 8;

      try {
         byte[] file = loadResource(fileId);
         bytes = new ByteArrayInputStream(file);
         // layout read here: entry count, total size, then one int offset per entry, measured from
         // the start of the file
         int entryCount = (data = new DataInputStream(bytes)).readInt();
         int entryIndex = id & 255;
         int totalSize = data.readInt();
         int start = 0;
         int end = 0;

         // every offset is read, even past the wanted entry, so the stream ends right after the
         // table before the skip
         for(int index = 0; index < entryCount; ++index) {
            int offset = data.readInt();
            if(index == entryIndex) {
               start = offset;
            } else if(index == entryIndex + 1) {
               end = offset;
            }
         }

         // the last entry ends at the total size
         if(end == 0) {
            end = totalSize;
         }

         // with 4 entries, offsets 24, 100, 160 and 300, and total 400, entry 2 gives start 160
         // and end 300, so 140 bytes. The table takes 24 bytes, so 136 are skipped to reach offset
         // 160
         dataLength = end - start;
         int headerSize = 8 + 4 * entryCount;
         int skip;
         if((skip = start - headerSize) > 0) {
            data.skipBytes(skip);
         }
      } finally {
         closeInputStream(bytes);
      }

      return data;
   }

   public static final byte[] readEntry(int id) throws IOException {
      DataInputStream stream = null;

      try {
         stream = openResourceStream(id);
         byte[] data;
         // the array is sized from dataLength, which the open just set
         stream.read(data = new byte[getDataLength()]);
         return data;
      } finally {
         closeInputStream(stream);
      }
   }

   public static final int getDataLength() {
      return dataLength;
   }

   public static final Sprite createSprite(int imageId, int paletteId, int animationId, boolean cache) throws IOException {
      Image image = null;
      // paletteId -1 loads a plain image, and animationId -1 gives a sprite with no animation
      if(paletteId != -1) {
         image = loadCompositeImage(imageId, paletteId, cache);
      } else {
         image = loadImage(imageId, cache);
      }

      if(image != null) {
         if(animationId == -1) {
            return new Sprite(image, null);
         } else {
            Animation animation;
            return (animation = loadAnimation(animationId, cache)) != null?new Sprite(image, animation):null;
         }
      } else {
         return null;
      }
   }

   public static final Animation loadAnimation(int id, boolean cache) throws IOException {
      Integer key = null;
      Animation animation = null;
      if(cache) {
         // with cache false no key is made and nothing is looked up or stored, so each call loads
         // a fresh copy
         key = new Integer(id);
         animation = (Animation)animationCache.get(key);
      }

      if(animation == null) {
         DataInputStream stream = openResourceStream(id);

         try {
            animation = new Animation(stream);
         } finally {
            closeInputStream(stream);
         }

         if(cache) {
            animationCache.put(key, animation);
         }
      }

      return animation;
   }

   public static final Image loadImage(int id, boolean cache) throws IOException {
      Integer key = null;
      Image image = null;
      if(cache) {
         key = new Integer(id);
         image = (Image)imageCache.get(key);
      }

      byte[] data;
      if(image == null && (image = Image.createImage(data = readEntry(id), 0, data.length)) != null && cache) {
         imageCache.put(key, image);
      }

      return image;
   }

   public static final Image loadCompositeImage(int imageId, int paletteId, boolean cache) throws IOException {
      Integer key = null;
      Image image = null;
      if(cache) {
         // images with a palette share imageCache with plain ones under a packed key, so palette 2
         // with image 5 gives 0x20005
         key = new Integer(paletteId << 16 | imageId);
         image = (Image)imageCache.get(key);
      }

      if(image == null) {
         DataInputStream imageStream = null;
         DataInputStream paletteStream = null;
         ByteArrayInputStream paletteBytes = null;

         try {
            imageStream = openResourceStream(paletteId);
            // the palette length is kept before the image is opened, since that open overwrites
            // dataLength
            int paletteLength = getDataLength();
            imageStream.read(readBuffer, 0, paletteLength);
            closeInputStream(imageStream);
            imageStream = null;
            // the palette stream reads the whole 1024-byte buffer, but decodeImage takes only
            // paletteLength bytes from it
            paletteBytes = new ByteArrayInputStream(readBuffer);
            paletteStream = new DataInputStream(paletteBytes);
            image = assembleImage(imageStream = openResourceStream(imageId), paletteStream, paletteLength);
         } finally {
            closeInputStream(imageStream);
            closeInputStream(paletteStream);
            closeInputStream(paletteBytes);
         }

         if(image != null && cache) {
            imageCache.put(key, image);
         }
      }

      return image;
   }

   public static final Image assembleImage(DataInputStream imageStream, DataInputStream paletteStream, int paletteLength) throws IOException {
      return decodeImage(imageStream, paletteStream, null, paletteLength);
   }

   // rebuilds a PNG from the stored header, an external palette and the remaining chunks
   private static final Image decodeImage(DataInputStream imageStream, DataInputStream paletteStream, byte[] palette, int paletteLength) throws IOException {
      ByteArrayOutputStream output = null;
      ByteArrayOutputStream chunk = null;
      DataOutputStream chunkData = null;

      byte[] png;
      try {
         output = new ByteArrayOutputStream();
         // the fixed header comes first, then the palette bytes, then the chunks that follow in
         // the image entry
         imageStream.read(headerBuffer);
         output.write(headerBuffer);
         if(palette != null) {
            output.write(palette, 0, paletteLength);
         } else if(paletteLength == -1) {
            int read = paletteStream.read(chunkBuffer);
            output.write(chunkBuffer, 0, read);
         } else {
            paletteStream.read(chunkBuffer, 0, paletteLength);
            output.write(chunkBuffer, 0, paletteLength);
         }

         int chunkType;
         do {
            // each chunk is rebuilt as length, type, body and the trailing int, so a 100-byte body
            // takes 112 bytes
            int chunkLength = imageStream.readInt();
            chunkType = imageStream.readInt();
            chunk = new ByteArrayOutputStream(chunkLength + 12);
            (chunkData = new DataOutputStream(chunk)).writeInt(chunkLength);
            chunkData.writeInt(chunkType);
            if(chunkLength > 0) {
               byte[] body = new byte[chunkLength];
               imageStream.read(body);
               chunk.write(body);
            }

            chunkData.writeInt(imageStream.readInt());
            // the stored palette chunk is replaced by the external one
            if(chunkType != 1347179589) {
               output.write(chunk.toByteArray());
            }
         } while(chunkType != 1229278788);

         png = output.toByteArray();
      } finally {
         closeOutputStream(chunkData);
         closeOutputStream(chunk);
         closeOutputStream(output);
      }

      return Image.createImage(png, 0, png.length);
   }

   public static final byte[] readRecord(String storeName, int recordId) {
      byte[] data = null;
      RecordStore store = null;

      try {
         try {
            // opens without creating, so a missing store or record yields null, because both are
            // record store exceptions caught here
            data = (store = RecordStore.openRecordStore(storeName, false)).getRecord(recordId);
         } catch (RecordStoreException e) {
            ;
         }
      } finally {
         try {
            if(store != null) {
               store.closeRecordStore();
            }
         } catch (RecordStoreException e) {
            ;
         }

      }

      return data;
   }

   public static final int writeRecord(String storeName, int recordId, byte[] data) {
      int result = -1;
      RecordStore store = null;

      try {
         try {
            store = RecordStore.openRecordStore(storeName, true);
            // -1 always appends a new record. Otherwise the record is overwritten, or appended
            // when that id does not exist, and the id actually used is returned, or -1 on failure
            if(recordId == -1) {
               result = store.addRecord(data, 0, data.length);
            } else {
               try {
                  store.setRecord(recordId, data, 0, data.length);
                  result = recordId;
               } catch (InvalidRecordIDException e) {
                  result = store.addRecord(data, 0, data.length);
               }
            }
         } catch (RecordStoreException e) {
            ;
         }
      } finally {
         try {
            if(store != null) {
               store.closeRecordStore();
            }
         } catch (RecordStoreException e) {
            ;
         }

      }

      return result;
   }

   /**
    * The result packs two codes: the high 16 bits hold the key's id and the low 16 bits its
    * action. Raw key codes override game actions, and zero means the key is unmapped.
    */
   public static final int mapKey(int keyCode) {
      int keyId = 0;
      int action = 0;

      try {
         // standard Canvas game actions: UP 1, LEFT 2, RIGHT 5, DOWN 6 and FIRE 8
         switch(GameState.canvas.getGameAction(keyCode)) {
         case 1:
            keyId = 15;
            action = 2;
            break;
         case 2:
            keyId = 13;
            action = 4;
            break;
         case 5:
            keyId = 14;
            action = 5;
            break;
         case 6:
            keyId = 16;
            action = 3;
            break;
         case 8:
            keyId = 30;
            action = 1;
         }
      } catch (IllegalArgumentException e) {
         ;
      }

      // raw codes checked second replace any game-action mapping. Keys 48 to 57 are the digits 0
      // to 9, 35 is # and 42 is *
      switch(keyCode) {
      case -7:
         keyId = 18;
         action = 18;
         break;
      case -6:
         keyId = 17;
         action = 17;
         break;
      case -5:
         keyId = 20;
         action = 14;
         break;
      case -11:
      case -8:
         // ignore the -11 key shortly after other key events
         if(keyCode != -8 && (System.currentTimeMillis() - lastSoftKeyTime <= 500L || System.currentTimeMillis() - lastFireKeyTime <= 500L || System.currentTimeMillis() - lastBackKeyTime <= 500L)) {
            break;
         }

         keyId = 21;
         action = 13;
         lastBackKeyTime = System.currentTimeMillis();
         break;
      case 48:
         keyId = 1;
         action = 12;
         break;
      case 49:
         keyId = 2;
         action = 6;
         break;
      case 50:
         keyId = 3;
         action = 2;
         break;
      case 51:
         keyId = 4;
         action = 7;
         break;
      case 52:
         keyId = 5;
         action = 4;
         break;
      case 53:
         keyId = 6;
         action = 1;
         break;
      case 54:
         keyId = 7;
         action = 5;
         break;
      case 55:
         keyId = 8;
         action = 8;
         break;
      case 56:
         keyId = 9;
         action = 3;
         break;
      case 57:
         keyId = 10;
         action = 9;
         break;
      case 35:
         keyId = 12;
         action = 11;
         break;
      case 42:
         keyId = 11;
         action = 10;
      }

      // key 53, the digit 5, gives keyId 6 and action 1, so 0x60001
      return keyId << 16 | action;
   }

   public static final int getAccumulatedTime() {
      return accumulatedTime;
   }

   public static final void updateFrameTime() {
      int now;
      int delta;
      // a clock that has not advanced gives delta 0 and leaves lastFrameTime alone
      if((delta = (now = elapsedMillis()) - lastFrameTime) > 0) {
         lastFrameTime = now;
      } else {
         delta = 0;
      }

      // while paused lastFrameTime still advances, so resuming does not produce one long frame
      if(paused) {
         frameDelta = 0;
      } else {
         // a gap of 350 ms counts as 200, so a stall never skips more than 200 ms of game time
         if(delta > 200) {
            delta = 200;
         }

         frameDelta = delta;
         accumulatedTime += frameDelta;
      }

   }

   private static void initKeyMap() {
      // every key slot starts at -1
      keyMap = new int[128];
      for(int index = 0; index < 128; ++index) {
         keyMap[index] = -1;
      }

   }
}
