package unnamed;

import annotations.NotNull;

// The image store of a scan pack (candidate): which pack's images an image locator or a paged file serves.
public interface Filter4
{
    @NotNull
    Candidate getCandidate();
}
