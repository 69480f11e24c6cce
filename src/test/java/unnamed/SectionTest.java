/*
 * Builds a small section tree: site holds floors and roof, and floors holds Level2.png.
 * collectTree mirrors that tree as scene nodes owning each section, and addChild sets the child's
 * parent. findChild locates a descendant at any depth by its base name.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class SectionTest {

    private static Section section(String name) {
        Section section = new Section(null);
        section.setName(name);
        return section;
    }

    @Test
    void sectionTreeMirrorsTheSectionsAndFindsADescendantByItsBaseName() {
        Section site = section("site");
        Section floors = section("floors");
        Section level2 = section("Level2.png");
        site.addChild(floors);
        site.addChild(section("roof"));
        floors.addChild(level2);

        SceneNode tree = site.collectTree(true);
        assertSame(site, tree.getOwner().getValue());
        assertEquals(2, tree.getChildren().size());
        // Children keep the order they were added in, so floors comes first.
        SceneNode floorsNode = tree.getChildren().get(0);
        assertSame(level2, floorsNode.getChildren().get(0).getOwner().getValue());
        assertSame(floors, level2.getParent());

        // the name is compared without its folder, extension or case
        assertSame(level2, site.findChild("LEVEL2.jpg"));
        assertSame(level2, site.findChild("plans/level2"));
        // No section has the base name level3, so findChild returns null.
        assertNull(site.findChild("level3"));
    }
}
