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

  /** The share of the whole task this step covers, in percent, and the number of counts it is cut into. */
  float start;
  float end;
  int steps = 1;
  private RangeGroup group;

  ColorRange() {
  }

  ColorRange(float start, float end) {
    this(start, end, 1);
  }

  ColorRange(float start, float end, int steps) {
    this.start = start;
    this.end = end;
    this.steps = Math.max(1, steps);
  }

  /** The counted progress of this step (its tiles, ...), made on first use with the step's number of counts. */
  public RangeGroup getGroup() {
    if (group == null) {
      group = new RangeGroup(this, steps);
    }
    return group;
  }
}
