package unnamed;

import java.util.List;

class RejectingFilter implements Filter {
    @Override
    public boolean accepts(List<String> path) {
        return false;
    }
}
