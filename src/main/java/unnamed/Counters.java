package unnamed;

public class Counters {

    public int total;
    public int created;
    public int updated;
    public int deleted;
    public int skipped;
    public int failed;

    final ActivityTreeController controller;

    public Counters(ActivityTreeController _controller) {
        controller = _controller;
        total = 0;
        created = 0;
        updated = 0;
        deleted = 0;
        skipped = 0;
        failed = 0; 
    }
}
