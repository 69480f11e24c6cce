package unnamed;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ReflectionNameMapperTest
{
    // without a mapping table the names the plugin loader and node editors look up are used as they are
    @Test
    void namesPassUnchangedWithoutAMappingTable() throws Exception
    {
        assertEquals("java.lang.String", ReflectionNameMapper.mapTypeName("java.lang.String"));
        // Array descriptors pass through unchanged too.
        assertEquals("[Ljava.lang.String;", ReflectionNameMapper.mapTypeName("[Ljava.lang.String;"));
        final String method = ReflectionNameMapper.mapMethodName("substring", String.class, new Class[]{int.class});
        // Compared against the name reflection reports, not a literal.
        assertEquals(String.class.getMethod("substring", int.class).getName(), method);
        assertEquals("value", ReflectionNameMapper.mapFieldName(String.class, "value"));
    }
}
