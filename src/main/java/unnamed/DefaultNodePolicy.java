package unnamed;

// The policy of plain tree nodes: any non-null child policy and any payload are accepted.
public class DefaultNodePolicy implements NodePolicy
{
    @Override
    public boolean allowsPayload(final NodePayload payload)
    {
        return true;
    }

    @Override
    public boolean allowsPolicy(final NodePolicy childPolicy)
    {
        // A null child policy is refused; any other policy, of any class, is accepted.
        return childPolicy != null;
    }
}
