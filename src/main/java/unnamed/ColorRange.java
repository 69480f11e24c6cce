package unnamed;

class ColorRange {
  int minX = 0;
  int minY = 0;
  int maxX = 255;
  int maxY = 255;
  
  float red;
  float green;
  float blue;

  /** The progress of the task this range belongs to (the parent of a nested progress). */
  AbstractProgress progress;

  public AbstractProgress getProgress() {
    return progress;
  }
}
