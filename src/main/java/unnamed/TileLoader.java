package unnamed;

import app.resource.CacheFuture;
import cache.EntryFilter;

import java.awt.image.BufferedImage;
import java.text.MessageFormat;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletionException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

class TileLoader {
   private CacheFuture mainSource;
   private CacheFuture auxSource;
   private CacheFuture overlaySource;
   private EntryFilter<BufferedImage> activeFilter;
   private boolean running;
   Candidate tile;
   private final RunSettings limits;
   private final Filter io;
   private final Semaphore loadPermits;
   private final Consumer progressListener;
   private final java.util.concurrent.atomic.AtomicInteger pendingCount;
   private final AtomicLong bytesLoaded;
   private final List tiles;
   private static final String[] strings;

   public TileLoader(
      Candidate tile,
      RunSettings limits,
      Filter io,
      Semaphore loadPermits,
      Consumer progressListener,
      java.util.concurrent.atomic.AtomicInteger pendingCount,
      AtomicLong bytesLoaded,
      List tiles
   ) {
      this.limits = limits;
      this.io = io;
      this.loadPermits = loadPermits;
      this.progressListener = progressListener;
      this.pendingCount = pendingCount;
      this.bytesLoaded = bytesLoaded;
      this.tiles = tiles;
      this.running = true;
      TreeNode11 primaryNode = tile.getTreeNode();
      if (primaryNode == null) {
         Log.logger.error(strings[9] + tile.getName());
      } else {
         this.mainSource = primaryNode.request(ImageRequest.MAIN);
         this.auxSource = primaryNode.request(ImageRequest.AUX);
         this.overlaySource = primaryNode.request(ImageRequest.OVERLAY);
         this.activeFilter = cacheable -> this.running;
         this.tile = tile;
      }
   }

   // Retries until every active cache loads, freeing cache memory after an OutOfMemoryError
   public void loadWithRetry() throws InterruptedException {
      this.loadPermits.acquire();
      boolean recursive = IndexBuilder.getDepth() != 0;
      Log.logger.debug(strings[19] + this.tile.toString());
      this.progressListener.accept(strings[17] + this.tile.toString());
      this.tile.addReference(this.activeFilter);
      this.mainSource.register(this.activeFilter);
      this.overlaySource.register(this.activeFilter);
      this.auxSource.register(this.activeFilter);
      boolean loadSuccess = false;

      do {
         try {
            if (this.mainSource.isActive() && this.mainSource.getOrLoad() == null) {
               throw new ExecutionException(new OutOfMemoryError(strings[10]));
            }

            if (this.overlaySource.isActive() && this.overlaySource.getOrLoad() == null) {
               throw new ExecutionException(new OutOfMemoryError(strings[6]));
            }

            if (this.auxSource.isActive() && this.auxSource.getOrLoad() == null) {
               throw new ExecutionException(new OutOfMemoryError(strings[3]));
            }

            loadSuccess = true;
            Log.logger.debug(strings[11] + this.tile.toString());
         } catch (ExecutionException | CompletionException loadError) {
            if (loadError.getCause() instanceof OutOfMemoryError) {
               long memBeforeFree = this.overlaySource.getByteSize(true) + this.auxSource.getByteSize(true) + this.mainSource.getByteSize(true);
               this.overlaySource.removeFilter(this.activeFilter);
               this.auxSource.removeFilter(this.activeFilter);
               this.mainSource.removeFilter(this.activeFilter);
               this.overlaySource.unload(true);
               this.auxSource.unload(true);
               this.mainSource.unload(true);
               long memAfterFree = this.overlaySource.getByteSize(true) + this.auxSource.getByteSize(true) + this.mainSource.getByteSize(true);
               int remainingTiles = this.pendingCount.decrementAndGet();
               Log.logger.debug(strings[8] + CollectionUtil.formatSize(memBeforeFree - memAfterFree));

               if (remainingTiles > 0) {
                  Log.logger.debug(strings[5] + remainingTiles + strings[14]);
                  this.progressListener.accept(strings[18] + remainingTiles + strings[12]);
                  this.loadPermits.acquire();
                  if (!recursive) {
                     continue;
                  }
               }

               Log.logger.debug(strings[7]);
               System.gc();
               Thread.sleep(1000L);
            }
         }
      } while (!loadSuccess);

      Log.logger.debug(strings[13] + this.tile.toString());
   }

   public List<ModeFlags> createTiles(List<DoubleRange> boxes) {
      boolean recursive = IndexBuilder.getDepth() != 0;
      List<DoubleRange> boxList = new CopyOnWriteArrayList<>(boxes);
      Log.logger.debug(strings[23] + this.tile.toString());
      this.progressListener.accept(strings[0] + this.tile.toString());
      long startTime = System.currentTimeMillis();
      Stream<ModeFlags> tileStream = boxList.stream().map(box -> {
         int outlierUpperBound = this.limits.findPrefixValue(String.valueOf(this.tile.getKey()));
         if (outlierUpperBound <= 0) {
            outlierUpperBound = 132;
         }

         if (outlierUpperBound <= box.getMin()) {
            return null;
         }

         double maxSet = Math.min(box.getMax(), outlierUpperBound);
         return new ModeFlags(this.tile, this.io, this.tile.getCampaign(), box.getMin(), maxSet, ModeFlags.DEFAULT);
      }).filter(Objects::nonNull).parallel();
      boolean sourcesActive = this.mainSource.isActive() && this.overlaySource.isActive();
      if (sourcesActive) {
         tileStream = tileStream.peek(ModeFlags::render);
         if (recursive) {
            RuntimeFlag.set(!RuntimeFlag.isSet());
         }
      }

      // Without both caches active, each tile gets a share of a quarter of the available memory
      if (!sourcesActive || recursive) {
         Log.logger.error(strings[1] + this.tile.getName() + strings[2]);
         this.progressListener.accept(strings[16] + this.tile.getName() + strings[22]);
         long s = (long)((double)(this.tile.getMemorySize(new ImageRequest[]{ImageRequest.MEMORY}) / 4L) / boxList.size());
         this.progressListener.accept(strings[4] + s);
         tileStream = tileStream.peek(box -> box.renderWithLimit(s));
      }

      tileStream = tileStream.peek(box -> bytesLoaded.addAndGet(box.getByteSize())).sequential();
      List<ModeFlags> newTiles = tileStream.collect(Collectors.toList());
      long endTime = System.currentTimeMillis();
      MessageFormat mf = new MessageFormat(strings[15]);
      Log.logger.debug(mf.format(new Object[]{tiles.size(), this.tile.getName(), endTime - startTime}));
      this.progressListener.accept(mf.format(new Object[]{tiles.size(), this.tile.getName(), endTime - startTime}));
      this.release();
      return newTiles;
   }

   private void release() {
      this.running = false;
      this.tile.removeReference(this.activeFilter);
      this.overlaySource.removeFilter(this.activeFilter);
      this.auxSource.removeFilter(this.activeFilter);
      this.mainSource.removeFilter(this.activeFilter);
      this.overlaySource.unload(true);
      this.auxSource.unload(true);
      this.mainSource.unload(true);
      Log.logger.debug(strings[20] + this.tile.toString());
      this.progressListener.accept(strings[21] + this.tile.toString());
      System.gc();
      this.loadPermits.release();
   }

   static {
      // Decodes the string table from two packed batches of length-prefixed segments
      String[] decoded = new String[24];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      char segmentLength = '\u000f';
      int position = -1;
      int key = 3;
      boolean lastBatch = false;

      while (true) {
         position++;
         if (position + segmentLength > packedLength) break;
         String segment = packed.substring(position, position + segmentLength);
         char[] chars = segment.toCharArray();
         int index = 0;

         do {
            int mask;
            switch (index % 7) {
               case 0:
                  mask = 86;
                  break;
               case 1:
                  mask = 29;
                  break;
               case 2:
                  mask = 102;
                  break;
               case 3:
                  mask = 113;
                  break;
               case 4:
                  mask = 14;
                  break;
               case 5:
                  mask = 23;
                  break;
               default:
                  mask = 105;
                  break;
            }

            chars[index] = (char)(chars[index] ^ (key ^ mask));
            index++;
         } while (index < chars.length);

         decoded[count++] = new String(chars).intern();
         position += segmentLength;
         if (position < packedLength) {
            segmentLength = packed.charAt(position);
         } else if (!lastBatch) {
            packed = "";
            packedLength = "".length();
            segmentLength = '9';
            position = -1;
            key = 68;
            lastBatch = true;
         } else {
            break;
         }
      }

      strings = decoded;
   }
}
