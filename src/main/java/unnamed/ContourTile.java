package unnamed;

import app.render.IsolationFilter;
import app.resource.ImageFactory;
import app.resource.PointFormat;
import geom.Coordinate;
import geom.DoublePoint3;
import geom.FloatPoint3;
import geom.FloatVector3;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

public class ContourTile extends TileBase {
   public static final int MODE_ONE = 1;
   public static final int MODE_TWO = 2;
   public static final int MODE_THREE = 3;
   private Transform base = null;
   private Transform current = null;
   public List<DoublePoint3> outlinePoints = null;
   public Transform boundShape = null;
   public List<DoublePoint3> ringPoints = null;
   public Transform ringShape = null;
   public double width = 0d;
   public double height = 0d;
   public double spacingRatio = 0d;
   private double widthFactor = 0d;
   private double heightFactor = 0d;
   private double marginX = 0d;
   private double marginY = 0d;
   public boolean edgeFlag = false;
   public boolean closedFlag = false;
   public int kernelSize = 0;
   public boolean saved = false;
   public boolean mirrored = false;
   public int sampleCountA = 0;
   public int sampleCountB = 0;
   public int sampleCountC = 0;
   public double tolerance = 0.05D;
   public Path outputDir = null;
   public String baseName = null;
   public double threshold = 0.005D;
   public double ratio = 0.1D;
   public FieldProfiler grid = null;
   public double boundWidth = 0d;
   public double boundHeight = 0d;
   public String pngName = null;
   public String jpgName = null;
   public boolean auxFlag = false;
   public double offsetX = 0d;
   public double offsetY = 0d;
   public PropertyBag params = new PropertyBag();
   public double minSize;
   public PointFormat styleMode;
   public int mode;
   public double sampleRate;
   public double offsetRatio;
   public int samples;
   public boolean reuseFlag;
   public boolean trimFlag;
   public boolean smoothFlag;
   public int blurRadius;
   public double gainValue;
   public int cropSize;
   public boolean aspectFlag;
   /** The levels the tile's contours are drawn at: from min to max in steps, shifted by the offset (from the tile's plane). */
   public double contourMin;
   public double contourMax;
   public double contourStep;
   public double contourOffset;
   private static final ImageFormat imageFormat = ImageFormat.JPG;
   private static final String[] strings;

   static {
      // Decodes the string table: length-prefixed segments, each XOR-masked with a per-blob key.
      String[] decoded = new String[6];
      int count = 0;
      String blob = "";
      int blobLength = "".length();
      char segmentLength = '\u0004';
      int pos = -1;
      int key = 30;
      boolean lastBlob = false;
      while (!blob.isEmpty()) { // the table is empty: the strings stay unset
         ++pos;
         char[] chars = blob.substring(pos, pos + segmentLength).toCharArray();
         int index = 0;
         do {
            int mask;
            switch (index % 7) {
            case 0:
               mask = 46;
               break;
            case 1:
               mask = 59;
               break;
            case 2:
               mask = 71;
               break;
            case 3:
               mask = 1;
               break;
            case 4:
               mask = 41;
               break;
            case 5:
               mask = 111;
               break;
            default:
               mask = 29;
               break;
            }
            chars[index] = (char)(chars[index] ^ (key ^ mask));
            ++index;
         } while (index < chars.length);
         decoded[count++] = new String(chars).intern();
         pos += segmentLength;
         if (pos < blobLength) {
            segmentLength = blob.charAt(pos);
         } else if (!lastBlob) {
            blob = "";
            blobLength = "".length();
            segmentLength = '\f';
            pos = -1;
            key = 95;
            lastBlob = true;
         } else {
            break;
         }
      }
      strings = decoded;
   }

   public void initFromShape(Transform transform, Campaign campaign) {
      this.base = new Transform(transform);
      this.initPlane(new DoublePoint3(this.base.getCenter()), campaign);
   }

   public void setContourMin(double value) {
      this.contourMin = value;
   }

   public void setContourMax(double value) {
      this.contourMax = value;
   }

   public void setContourStep(double value) {
      this.contourStep = value;
   }

   public void setContourOffset(double value) {
      this.contourOffset = value;
   }

   public void setCurrentShape(Transform transform) {
      this.current = transform;
   }

   public FloatVector3 createBounds() {
      return new FloatVector3(this.current.getNormal());
   }

   public double getTileWidth() {
      return Math.max(this.widthFactor * this.width, this.minSize);
   }

   public double getTileHeight() {
      return Math.max(this.heightFactor * this.height, this.minSize);
   }

   public double getScaledMarginX() {
      return this.marginX * this.width;
   }

   public double getScaledMarginY() {
      return this.marginY * this.height;
   }

   public double getMaxWidth() {
      return Math.min(2.0D * this.width, this.getTileWidth());
   }

   public double getMaxHeight() {
      return Math.min(2.0D * this.height, this.getTileHeight());
   }

   public int computeTileCountX(int value) {
      return (int)(0.5D * this.getScaledMarginX() * (double)value / this.getMaxWidth());
   }

   public int computeTileCountY(int value) {
      return (int)(0.5D * this.getScaledMarginY() * (double)value / this.getMaxHeight());
   }

   public double getMarginX() {
      return this.marginX;
   }

   public double getMarginY() {
      return this.marginY;
   }

   public void setWidthFactor(double val) {
      this.widthFactor = val;
   }

   public void setHeightFactor(double val) {
      this.heightFactor = val;
   }

   public void setMarginX(double val) {
      this.marginX = val;
   }

   public void setMarginY(double val) {
      this.marginY = val;
   }

   public BufferedImage loadImage() {
      if (this.outputDir != null && this.jpgName != null) {
         Path path = this.outputDir.resolve(this.jpgName);
         if (path == null) {
            return null;
         } else {
            BufferedImage image = null;
            try {
               image = ImageIO.read(path.toFile());
            } catch (IOException ioe) {
               Log.LOGGER.error(strings[1] + path.toString());
            }
            return image;
         }
      }
      return null;
   }

   public double computeThreshold(double value) {
      boolean mode = AbstractParameterSet.getLabel() != null;
      double threshold = this.threshold;
      double area = this.getTileWidth() * this.getTileHeight();
      if (area > value) {
         int factor;
         if (area < 4.0D * value && mode) {
            factor = 2;
         } else if (area < 8.0D * value && mode) {
            factor = 3;
         } else {
            factor = area < 12.0D * value && mode ? 4 : 5;
         }
         threshold = threshold * (double)factor;
      }
      return threshold;
   }

   public double getAspectValue() {
      return this.aspectFlag ? Settings.ASPECT_WIDE : Settings.ASPECT_TALL;
   }

   public void copyFrom(ContourTile other) {
      this.widthFactor = other.widthFactor;
      this.heightFactor = other.heightFactor;
      this.marginX = other.marginX;
      this.marginY = other.marginY;
      this.edgeFlag = other.edgeFlag;
      this.closedFlag = other.closedFlag;
      this.kernelSize = other.kernelSize;
      this.aspectFlag = other.aspectFlag;
      this.sampleCountB = other.sampleCountB;
      this.sampleCountC = other.sampleCountC;
      this.tolerance = other.tolerance;
      this.clearFirst = other.clearFirst;
      this.clearTarget = other.clearTarget;
      this.outputDir = other.outputDir;
      this.baseName = other.baseName;
      this.threshold = other.threshold;
      this.ratio = other.ratio;
      this.boundWidth = other.boundWidth;
      this.boundHeight = other.boundHeight;
      this.pngName = other.pngName;
      this.jpgName = other.jpgName;
      this.auxFlag = other.auxFlag;
      this.offsetX = other.offsetX;
      this.offsetY = other.offsetY;
      this.minSize = other.minSize;
      this.styleMode = other.styleMode;
      this.mode = other.mode;
      this.sampleRate = other.sampleRate;
      this.offsetRatio = other.offsetRatio;
      this.samples = other.samples;
      this.reuseFlag = other.reuseFlag;
      this.trimFlag = other.trimFlag;
      this.smoothFlag = other.smoothFlag;
      this.blurRadius = other.blurRadius;
      this.gainValue = other.gainValue;
      this.cropSize = other.cropSize;
      this.contourMin = other.contourMin;
      this.contourMax = other.contourMax;
      this.contourStep = other.contourStep;
      this.contourOffset = other.contourOffset;
      this.overlay = other.overlay;
   }

   public ContourTile(RenderJob job) {
      super(job);
      this.styleMode = PointFormat.STANDARD;
      this.mode = 1;
      this.sampleRate = Settings.DEFAULT_SAMPLE_RATE;
      this.offsetRatio = Settings.DEFAULT_OFFSET_RATIO;
      this.samples = Settings.DEFAULT_SAMPLES;
      this.reuseFlag = Settings.DEFAULT_REUSE;
      this.trimFlag = false;
      this.smoothFlag = Settings.DEFAULT_SMOOTH;
      this.blurRadius = Settings.DEFAULT_BLUR_RADIUS;
      this.gainValue = Settings.DEFAULT_GAIN;
      this.cropSize = Settings.DEFAULT_CROP_SIZE;
      this.aspectFlag = Settings.DEFAULT_ASPECT;
   }

   private ContourTile[] buildTiles(int targetCount, double maxSearchDistance, double fallbackStep, boolean bi_directional, boolean[] tryAtFeatures, Coordinate[] specifiedLocations, boolean useLabel, int index) {
      boolean mode = AbstractParameterSet.getLabel() != null;
      double tightSearchDist = maxSearchDistance * this.spacingRatio;
      if (tightSearchDist == 0.0) {
         tightSearchDist = fallbackStep;
      }

      double maxTileDiameter = this.getAspectValue();
      ContourTile[] tilesA = new ContourTile[2];
      if (!this.edgeFlag) {
         Coordinate rot = this.base.getOrigin();
         if (specifiedLocations != null) {
            if (specifiedLocations[0] != null) {
               rot = specifiedLocations[0];
            } else if (specifiedLocations[1] != null) {
               rot = specifiedLocations[1];
            }
         }

         PlaneFit fit = PlaneFit.fitFromScene(rot, this.campaign, 0.1D, this.getSceneItems(), 2, null, false, 0, true, true);
         if (fit != null && fit.axis != null && fit.residual < 0.01D) {
            if (Distances.dot(fit.axis, this.base.getNormal()) < 0.0D) {
               fit.axis.negate();
            }

            this.base = this.base.rebase(this.base.getOrigin(), fit.axis);
         }
      }

      double scale = 1.0;
      Analysis projection = Analysis.create(this.base, this.campaign, scale * this.getTileWidth() / 2.0D, scale * this.getTileHeight() / 2.0D, tightSearchDist / 2.0D, "", -1f, false, false, false, false, false);
      IsolationFilter filter = new IsolationFilter(projection);
      List filters = new ArrayList();
      filters.add(filter);
      this.grid = new FieldProfiler(this.getSceneItems(), filters, TileRasterizerFactory::new);
      int binCount = 500;
      int numSamples = 2 * binCount + 1;
      double rasterStep = tightSearchDist / numSamples;
      int originBinIndex = (int)(0.5D * tightSearchDist / rasterStep);
      int stride = (int)Math.ceil(maxTileDiameter / rasterStep);
      if (this.mode == 3) {
         stride = 20;
      }

      this.grid.buildProfiles(this.base, rasterStep, binCount, stride, 0.5D * this.getScaledMarginX(), 0.5D * this.getScaledMarginY());
      tilesA[0] = null;
      tilesA[1] = null;
      Collector startRef = new Collector();
      Collector endRef = new Collector();
      BooleanHolder boundaryAnchor = new BooleanHolder();
      ContourTile[] result = new ContourTile[1];
      Consumer<ContourTile[]> action = (out) -> {
         out[0] = null;
         out[0] = this.searchTile(startRef.getValue(), endRef.getValue(), targetCount, originBinIndex, boundaryAnchor.getFlag(), this.mode, 0.5D * this.getScaledMarginX(), 0.5D * this.getScaledMarginY());
      };
      FloatPoint3 origin = this.base.getCenter();
      startRef.setValue(binCount);
      if (bi_directional) {
         Histogram field = this.grid.getField();
         for(int i = 0; i < 2; ++i) {
            if (tryAtFeatures[i]) {
               boundaryAnchor.setFlag(false);
               endRef.setValue(i == 0 ? field.getBins().length - 1 : 0);
               action.accept(result);
               tilesA[i] = result[0];
            }
         }

         // Without a label the search continues with the single-tile path below.
         if (mode) {
            return tilesA;
         }
      }

      Coordinate precomputed = null;
      if (specifiedLocations != null) {
         if (specifiedLocations[0] != null) {
            precomputed = specifiedLocations[0];
         } else if (specifiedLocations[1] != null) {
            precomputed = specifiedLocations[1];
         }
      }

      if (precomputed != null) {
         double sampleIndex = this.grid.getSmoothField().getMin();
         tilesA[0] = this.createTile((int)((this.grid.getPlane().offsetOf(precomputed) - sampleIndex) / rasterStep), originBinIndex, this.mode != 3, 0.5D * this.getScaledMarginX(), 0.5D * this.getScaledMarginY());
         if (mode) {
            return tilesA;
         }
      }

      boundaryAnchor.setFlag(true);
      if (useLabel) {
         endRef.setValue(index == 1 ? numSamples - 1 : 0);
         action.accept(result);
         tilesA[0] = result[0];
         if (mode) {
            return tilesA;
         }
      }

      ContourTile minRes = null;
      ContourTile minAlt = null;
      endRef.setValue(numSamples - 1);
      action.accept(result);
      minRes = result[0];
      if (this.mode != 3) {
         endRef.setValue(0);
         action.accept(result);
         minAlt = result[0];
      }

      if (minRes != null && minRes.boundShape != null) {
         tilesA[0] = minRes;
         double bestDistance = Distances.distance(origin, minRes.boundShape.getCenter(), minRes.boundShape.getNormal());
         if (minAlt != null && minAlt.boundShape != null && Distances.distance(origin, minAlt.boundShape.getCenter(), minAlt.boundShape.getNormal()) < bestDistance) {
            tilesA[0] = minAlt;
            if (mode) {
               return tilesA;
            }
         }
      } else {
         tilesA[0] = minAlt;
      }

      return tilesA;
   }

   private int findBestIndex(int start, int end, int preferredPos, boolean allowLocked, int histMax) {
      int result = -1;
      Histogram histogram = this.grid.getSmoothField();
      double f = histogram.getBinWidth();
      boolean flag = AbstractParameterSet.getLabel() != null;
      int nBins = histogram.getBinCount();
      histogram.getMin();
      int steps = (int)Math.ceil(this.getAspectValue() / f);
      int initFlag = end < start ? -1 : 1;
      int iBins = start;
      int sBins = end;
      int[] bins = histogram.getBins();
      switch(this.mode) {
      case 2:
         if (allowLocked && preferredPos != -1) {
            result = Histogram.findFirstAbove(bins, preferredPos, steps, nBins, histMax);
         }

         result = Histogram.findPeakIndex(bins, iBins, sBins, nBins, result, false, 0);
         if (flag) {
            return result;
         }
      case 3:
         int limit;
         if (initFlag > 0) {
            limit = Math.max(iBins - steps, 0);
         } else {
            limit = Math.min(iBins + steps, bins.length - 1);
         }

         result = Histogram.findPeakIndex(bins, sBins, limit, nBins, -1, true, histMax);
         if (flag) {
            return result;
         }
      default:
         if (allowLocked && preferredPos != -1) {
            result = Histogram.findFirstAbove(bins, preferredPos, steps, nBins, histMax);
         }

         if (result == -1) {
            result = Histogram.findPeakIndex(bins, iBins, sBins, nBins, result, true, histMax);
         }
      }

      return result;
   }

   private ContourTile createTile(int targetIndex, int originBinIndex, boolean checkClosed, double n, double n4) {
      if (targetIndex == -1) {
         return null;
      } else {
         int binDiff = targetIndex - originBinIndex;
         Histogram histogram = this.grid.getSmoothField();
         double f = histogram.getBinWidth();
         int nBins = histogram.getBinCount();
         double min = histogram.getMin();
         this.grid.regroup(targetIndex, this.getAspectValue());
         Transform contour = this.grid.findSlice(this.base, this.getScaledMarginX(), this.getScaledMarginY(), this.campaign, this.getSource(), this.kernelSize, min + (0.5D + (double)targetIndex) * f, this.closedFlag, this.edgeFlag, checkClosed);
         if (contour == null) {
            return null;
         } else {
            this.grid.buildProfiles(contour, f, nBins, binDiff, n, n4);
            double boundW = this.getTileWidth();
            double boundH = this.getTileHeight();
            List outline = new ArrayList();
            outline.add(contour.transformPoint(-boundW / 2.0D, -boundH / 2.0D, 0.0D));
            outline.add(contour.transformPoint(-boundW / 2.0D, boundH / 2.0D, 0.0D));
            outline.add(contour.transformPoint(boundW / 2.0D, boundH / 2.0D, 0.0D));
            outline.add(contour.transformPoint(boundW / 2.0D, -boundH / 2.0D, 0.0D));
            ContourTile tile = new ContourTile((RenderJob)null);
            tile.copyFrom(this);
            tile.setCurrentShape(this.current);
            tile.initFromShape(contour, this.campaign);
            tile.setSceneItems(this.getSceneItems());
            tile.outlinePoints = outline;
            tile.boundWidth = boundW;
            tile.boundHeight = boundH;
            tile.boundShape = contour;
            tile.grid = this.grid;
            return tile;
         }
      }
   }

   private ContourTile searchTile(int searchStart, int searchEnd, int preferredPos, int originBinIndex, boolean allowLocked, int mode, double n, double n4) {
      double peakFloor = 0.2D;
      Histogram hist = this.grid.getSmoothField();
      boolean flag = AbstractParameterSet.getLabel() != null;
      int[] bins = hist.getBins();
      int maxBin = 0;

      // Without a label the first bin is read before the bound is checked.
      for(int bi = 0; !flag && bi == 0 || bi < bins.length; ++bi) {
         if (bins[bi] > maxBin) {
            maxBin = bins[bi];
         }
      }

      int histMax = Math.max((int)(peakFloor * (double)maxBin), preferredPos);
      int bestTileIndex = this.findBestIndex(searchStart, searchEnd, originBinIndex, allowLocked, histMax);
      return this.createTile(bestTileIndex, originBinIndex, mode != 3, n, n4);
   }

   public ContourTile[] generateTiles(boolean createDirs, int maxCount, Map<TileKey, TileKey> tileMap, int minRes, double maxDistance, double fallbackStep, boolean singleValue, boolean bidirectional, String baseName, int index, double initialThresh, boolean recenter, double maxThresh, boolean[] tryAtFeatures, Coordinate[] specifiedLocations) {
      int[] suffixNumbers = new int[]{1, 2};
      boolean battery = AbstractParameterSet.getLabel() != null;
      boolean badInputs = false;
      if (this.getSource() == null) {
         badInputs = true;
      }

      if (this.kernelSize == 0) {
         badInputs = true;
      }

      if (this.getAspectValue() == 0.0D) {
         badInputs = true;
      }

      if (this.current == null) {
         badInputs = true;
      }

      this.saved = false;
      if (badInputs) {
         return null;
      } else {
         if (this.outputDir != null && this.baseName != null) {
            FileUtils2.ensureDirectory(this.outputDir.resolve(this.baseName).getParent());
         }

         if (this.clearFirst) {
            FileUtils2.clearDirectory(this.clearTarget);
         }

         ContourTile[] generated = this.buildTiles(minRes, maxDistance, fallbackStep, singleValue, tryAtFeatures, specifiedLocations, bidirectional, index);
         for(int i = 0; i < 2; ++i) {
            if (generated[i] != null || !battery) {
               String fileSuffix = "";
               if (singleValue) {
                  fileSuffix = fileSuffix + String.valueOf(suffixNumbers[i]);
                  if (!battery) {
                     fileSuffix = baseName != null ? baseName : "";
                  }
               } else {
                  fileSuffix = baseName != null ? baseName : "";
               }

               generated[i].baseName = this.baseName + fileSuffix;
               if (singleValue) {
                  generated[i].params.put(strings[0], Integer.valueOf(suffixNumbers[i]));
               }

               if ((!singleValue || !battery) && bidirectional) {
                  generated[i].params.put(strings[5], Integer.valueOf(index));
               }

               generated[i].width = this.width;
               generated[i].height = this.height;
               generated[i].threshold = recenter ? maxThresh : this.computeThreshold(initialThresh);
               generated[i].overlay = this.overlay;
               generated[i].saveImages(recenter, Settings.DEFAULT_SAVE_FLAG);
            }
         }

         return generated;
      }
   }

   private boolean saveImages(boolean fromRanking, boolean writeGradients) {
      boolean bVerbose = AbstractParameterSet.getLabel() != null;
      this.pngName = this.jpgName = null;
      if (this.outputDir != null && this.baseName != null && imageFormat != null) {
         boolean badInputs = false;
         if (this.outlinePoints == null) {
            badInputs = true;
         }

         if (this.boundShape == null) {
            badInputs = true;
         }

         if (this.boundWidth == 0.0D) {
            badInputs = true;
         }

         if (this.boundHeight == 0.0D) {
            badInputs = true;
         }

         if (badInputs) {
            return false;
         } else {
            ImageRenderer renderer = null;
            renderer = new ImageRenderer(this.boundShape, this.campaign, this.boundWidth, this.boundHeight, this.threshold = Math.max(Math.max(this.boundWidth, this.boundHeight) / (double)this.samples, this.threshold), this.samples, false, false, true, this.blurRadius);
            renderer.setTrim(this.trimFlag);
            List ranking = this.grid.getRanking();
            Map profileCounts = this.grid.getProfileCounts();
            Candidate val = !CollectionUtil.isEmpty(ranking) && ranking.get(0) != null ? (Candidate)((ScoredItem)ranking.get(0)).getItem() : null;
            Options2 options = val != null ? val.getOptions() : null;
            String overlayKey = null;
            if (val != null) {
               overlayKey = (options != null ? options.getPrefix() : "") + "" + String.valueOf(val.getId());
               if (!fromRanking || this.reuseFlag) {
                  renderer.register(profileCounts, overlayKey, true);
               }
            }

            this.threshold = renderer.computeThreshold();
            boolean ok = fromRanking ? renderer.collect(ranking, 0.5D * this.getAspectValue(), this.sampleRate, false, false, null) : this.grid.validate(renderer, this.sampleRate, false, false, null);
            if (!ok) {
               return false;
            } else {
               renderer.render();
               BufferedImage image = renderer.getImage();
               BufferedImage edgeMap = renderer.getDistanceField();
               if (image != null) {
                  this.jpgName = this.baseName + imageFormat.extension();
                  if (writeGradients) {
                     // Gradient magnitude of the distance field, written as a green overlay.
                     double[] gradients = new double[image.getHeight() * image.getWidth()];
                     int imageWidth = image.getWidth();
                     int imageHeight = image.getHeight();
                     int maxSteps = 5;

                     for(int x = 0; x < imageWidth; ++x) {
                        for(int y = 0; y < imageHeight; ++y) {
                           double dist0 = ImageRenderer.sampleDistance(edgeMap, x, y);
                           if (dist0 != Double.POSITIVE_INFINITY) {
                              double dist = 0.0D;
                              int cx = 0;

                              for(int k = 0; k < maxSteps; ++k) {
                                 if (x + 1 + k >= imageWidth && bVerbose) {
                                    break;
                                 }

                                 dist = ImageRenderer.sampleDistance(edgeMap, x + 1 + k, y);
                                 ++cx;
                                 if (dist != Double.POSITIVE_INFINITY && bVerbose) {
                                    break;
                                 }
                              }

                              double dist2 = 0.0D;
                              int cy = 0;

                              for(int k = 0; k < maxSteps; ++k) {
                                 if (y + 1 + k >= imageHeight && bVerbose) {
                                    break;
                                 }

                                 dist2 = ImageRenderer.sampleDistance(edgeMap, x, y + 1 + k);
                                 ++cy;
                                 if (dist2 != Double.POSITIVE_INFINITY && bVerbose) {
                                    break;
                                 }
                              }

                              double gradX = cx != 0 && dist != Double.POSITIVE_INFINITY ? (dist - dist0) / (double)cx : 0.0D;
                              double gradY = cy != 0 && dist2 != Double.POSITIVE_INFINITY ? (dist2 - dist0) / (double)cy : 0.0D;
                              double mag = Math.sqrt(gradY * gradY + gradX * gradX);
                              if (mag != 0.0D) {
                                 gradients[y * imageWidth + x] = 1000.0D * mag;
                              }
                           }
                        }
                     }

                     BufferedImage gImage = new BufferedImage(imageWidth, imageHeight, 1);
                     double lo = 3.0D;
                     double hi = 100.0D;

                     for(int x = 0; x < imageWidth; ++x) {
                        for(int y = 0; y < imageHeight; ++y) {
                           double mag = Math.abs(gradients[y * imageWidth + x]);
                           if (!(mag <= lo) || !bVerbose) {
                              int color = ColorMapper.toArgb(0, (int)(Math.min(mag, hi) / hi * 255.0D), 0, 0);
                              gImage.setRGB(x, y, color);
                           }
                        }
                     }

                     ImageWriter.write(gImage, this.outputDir.resolve(strings[3]).toFile(), imageFormat);
                  }

                  if (writeGradients) {
                     // Luminance gradient of the rendered image, written as a blue overlay.
                     double[] gradients = new double[image.getHeight() * image.getWidth()];
                     int imageWidth = image.getWidth();
                     int imageHeight = image.getHeight();
                     int maxSteps = 2;

                     for(int x = 0; x < imageWidth; ++x) {
                        for(int y = 0; y < imageHeight; ++y) {
                           double v0 = ImageWriter.luminance(image.getRGB(x, y));
                           double nextX = 0.0D;
                           int cx = 0;

                           for(int k = 0; k < maxSteps; ++k) {
                              if (x + 1 + k >= imageWidth && bVerbose) {
                                 break;
                              }

                              nextX = ImageWriter.luminance(image.getRGB(x + 1 + k, y));
                              ++cx;
                              if (nextX != 0.0D && bVerbose) {
                                 break;
                              }
                           }

                           double nextY = 0.0D;
                           int cy = 0;

                           for(int k = 0; k < maxSteps; ++k) {
                              if (y + 1 + k >= imageHeight && bVerbose) {
                                 break;
                              }

                              nextY = ImageWriter.luminance(image.getRGB(x, y + 1 + k));
                              ++cy;
                              if (nextY != 0.0D && bVerbose) {
                                 break;
                              }
                           }

                           double gradX = cx != 0 ? (nextX - v0) / (double)cx : 0.0D;
                           double gradY = cy != 0 ? (nextY - v0) / (double)cy : 0.0D;
                           gradients[y * imageWidth + x] = Math.sqrt(gradY * gradY + gradX * gradX);
                        }
                     }

                     BufferedImage e = new BufferedImage(imageWidth, imageHeight, 1);
                     double minEdge = Settings.LOW_THRESHOLD;
                     double maxEdge = Settings.HIGH_THRESHOLD;

                     for(int x = 0; x < imageWidth; ++x) {
                        for(int y = 0; y < imageHeight; ++y) {
                           double mag = Math.abs(gradients[y * imageWidth + x]);
                           if ((!(mag <= minEdge) || !bVerbose) && (!(mag >= maxEdge) || !bVerbose)) {
                              e.setRGB(x, y, ColorMapper.toArgb(0, 0, (int)(Math.min(mag, maxEdge) / maxEdge * 255.0D), 0));
                           }
                        }
                     }

                     ImageWriter.write(e, this.outputDir.resolve(strings[4]).toFile(), imageFormat);
                  }

                  File imgFile = this.outputDir.resolve(this.jpgName).toFile();
                  ImageWriter.write(image, imgFile, imageFormat);
                  ImageFactory.INSTANCE.open(imgFile).save();
               }

               if (edgeMap != null) {
                  String prefix = this.baseName;
                  String extension = ImageFormat.PNG.extension();
                  this.pngName = prefix + strings[2] + extension;
                  File pngFile = this.outputDir.resolve(this.pngName).toFile();
                  ImageWriter.write(edgeMap, pngFile, ImageFormat.PNG);
                  ImageFactory.INSTANCE.open(pngFile).save();
               }

               this.saved = true;
               return true;
            }
         }
      } else {
         return false;
      }
   }
}
