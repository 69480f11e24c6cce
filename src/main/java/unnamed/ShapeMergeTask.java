package unnamed;

import java.util.ArrayList;
import java.util.List;

class ShapeMergeTask extends ProgressWorker {

  //@formatter:off
  private final List shapes;

  private final static String[] messages;
  static {
    // entries are stored xor-encoded, each behind its length character
    final String[] decoded = new String[4];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    char entryLength = '\u0004';
    int key = 45;
    boolean secondBlock = false;
    int pos = -1;
    while (!packed.isEmpty()) { // the table is empty: the strings stay unset
      pos++;
      final char[] chars = packed.substring(pos, pos + entryLength).toCharArray();
      int k = 0;
      do {
        int mask;
        switch (k % 7) {
          case 0:
            mask = 31;
            break;
          case 1:
            mask = 20;
            break;
          case 2:
            mask = 114;
            break;
          case 3:
            mask = 82;
            break;
          case 4:
            mask = 10;
            break;
          case 5:
            mask = 106;
            break;
          default:
            mask = 106;
            break;
        }
        chars[k] = (char) (chars[k] ^ (key ^ mask));
        k++;
      } while (k < chars.length);
      decoded[count++] = new String(chars).intern();
      if ((pos += entryLength) < packedLength) {
        entryLength = packed.charAt(pos);
        continue;
      }
      if (secondBlock) {
        break;
      }
      secondBlock = true;
      packed = "";
      packedLength = packed.length();
      entryLength = '\u0013';
      key = 78;
      pos = -1;
    }
    messages = decoded;
  }

  //@formatter:on

  /**
    * Constructor
    * 
    * @param panel
    *          the progress panel
    */
  ShapeMergeTask(ProgressPanel panel, List shapes) {
    super(panel);
    this.shapes = shapes;
  }

  @Override
  public Integer doInBackground() {
    String flag = WorkerSupport.state();
    super.doInBackground();

    ProgressPanel pn = this.getReporter();
    ProgressPanel.start(pn, Message2.format(ShapeMergeTask.messages[2]), 0);
    if (pn != null) {
      pn.setIndeterminate(false);
    }
    this.reportProgress(0);

    final double threshold = 0.8;
    final double dt = 5;
    final double var = 0.2;
    final boolean[] processed = new boolean[this.shapes.size()];

    // without a flag the first shape is taken before the size is checked
    for (int i = 0; (i == 0 && flag == null) || i < this.shapes.size(); i++) {
      final RouteResult s1 = (RouteResult) this.shapes.get(i);
      s1.apply(var, true);
      if (i < this.shapes.size() - 1) {
        for (int j = i + 1; j < this.shapes.size(); j++) {
          if (!processed[j] || flag == null) {
            final RouteResult s2 = (RouteResult) this.shapes.get(j);
            final List merged = SegmentMerger.merge(s1, s2, threshold, dt);
            if (merged != null) {
              processed[j] = true;
              s1.setSegments(merged);
              s1.setSize(0.5 * (s1.getSize(false) + s2.getSize(false)));
              s1.finish();
              s1.refresh();
              s1.notifyChange(ChangeKind.RECALCULATE_SHAPE, false);
            }
          }

        }
      }

    }

    // collect the shapes that were merged into others
    final List survivors = new ArrayList<>();
    for (int i = 0; i < this.shapes.size(); i++) {
      final RouteResult s = (RouteResult) this.shapes.get(i);
      if (processed[i]) {
        survivors.add(s);
        if (flag == null) {
          s.apply(var, true);
        }
      } else {
        s.apply(var, true);
      }

    }

    if (!CollectionUtil.isEmpty(survivors)) {
      final Settings3 opts = new Settings3();
      opts.put(ShapeMergeTask.messages[1], survivors);
      opts.put(ShapeMergeTask.messages[3], Boolean.valueOf(true));
      AppContext3.getInstance().dispatch(opts);
    }

    Log.logger.debug(ShapeMergeTask.messages[0]);

    this.reportProgress(Math.min(100, 100));
    ProgressPanel.hide(pn);

    return null;
  }
}
