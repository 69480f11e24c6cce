/*
 * Wraps an object as a token; the no-argument constructor uses a fresh Object, so each such token
 * differs from every other under record equality.
 */
package unnamed;

@Immutable
record Token(Object token)
{
    Token()
    {
        this(new Object());
    }
}
