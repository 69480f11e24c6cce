package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.nio.file.Path;

// An image layer of a scan pack: the candidate (pack) it belongs to, its home folder, and whether it is only a placeholder.
public class TreeNode11
{
    @NotNull
    private final Candidate candidate;
    @Nullable
    private final Path home;
    private final boolean loaded;

    public TreeNode11(@NotNull Candidate candidate, @Nullable Path home, boolean loaded)
    {
        this.candidate = candidate;
        this.home = home;
        this.loaded = loaded;
    }

    @NotNull
    public Candidate getCandidate()
    {
        return candidate;
    }

    @Nullable
    public Path getHome()
    {
        return home;
    }

    public boolean isLoaded()
    {
        return loaded;
    }

    // a layer is usable when its home folder is known and exists
    public boolean isValid()
    {
        return home != null && home.toFile().exists();
    }
}
