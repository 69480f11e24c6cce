/*
 * Writes rule files to a temporary folder and checks what RuleSetManager makes of them: a listener
 * call, the PROPERTY definitions, flags from SET_FLAG, and the texts that OUT_PM and OUT_BUBBLE
 * entries give for an entity. CUSTOM_RULES is a shared switch; each test that needs it turns it
 * on, and the after-each hook turns it off so it does not carry over.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RuleSetManagerTest {
    @TempDir
    Path dir;

    @AfterEach
    void off() {
        Feature2.CUSTOM_RULES.setEnabled(false);
    }

    private File write(String name, String text) throws Exception {
        return Files.writeString(dir.resolve(name), text).toFile();
    }

    @Test
    void loadsRulesNotifiesListenersAndSetsFlags() throws Exception {
        Feature2.CUSTOM_RULES.setEnabled(true);
        RuleSetManager manager = new RuleSetManager();
        List<String> events = new ArrayList<>();
        manager.addActionListener(e -> events.add("loaded"));
        File file = write("rules.txt", "# custom rules\nPROPERTY Depth\nSET_FLAG mode fast\nOUT_BUBBLE Depth\n");

        // A successful load fires one action event, records the file and exposes the defined
        // properties, here only Depth.
        assertTrue(manager.loadRules(file));
        assertEquals(List.of("loaded"), events);
        assertEquals(file, manager.getFile());
        assertEquals(List.of("Depth"), manager.getItems().map(Property::name).collect(Collectors.toList()));
        List<RuleResult> flags = new ArrayList<>();
        // consumeRules hands rule nodes to the callback, and createSetFlagResult gives null for
        // those it does not handle, so exactly one result remains, carrying the flag's value.
        manager.consumeRules(node -> {
            RuleResult result = RuleSetManager.createSetFlagResult((EntityNode) node);
            if (result != null) flags.add(result);
        }, null);
        assertEquals(1, flags.size());
        assertEquals("fast", flags.get(0).text);
        // After consuming, the symbol mode resolves to fast through RuleParser.
        assertEquals("fast", RuleParser.lookupSymbol("mode"));
    }

    @Test
    void rulesGiveTheBubbleAndPmTextsOfAnEntity() throws Exception {
        Feature2.CUSTOM_RULES.setEnabled(true);
        RuleSetManager manager = new RuleSetManager();
        assertTrue(manager.loadRules(write("texts.txt", "SET unit metres\nOUT_PM depth\nOUT_BUBBLE depth $unit\n")));
        // A read-only length property whose value is 12.5 in any context; the anonymous entity
        // offers only this key.
        PropertyKey depth = EvalContext.create(PropertyType.LENGTH, "depth", (EvalContext c) -> 12.5, (c, v) -> false,
                c -> EditMode.READ_ONLY);
        EvalContext entity = new EvalContext() {
            public Stream<PropertyKey> getPropertyKeys() { return Stream.of(depth); }
            public String getLabel() { return "entity"; }
        };
        List<RuleResult> results = new ArrayList<>();
        // Each node adds a PM result then a bubble result, and the SET line passes no node, so
        // indices 0 and 1 come from OUT_PM depth and 2 and 3 from OUT_BUBBLE.
        manager.consumeRules(node -> {
            results.add(RuleSetManager.createPmResult((EntityNode) node, entity));
            results.add(RuleSetManager.createBubbleResult((EntityNode) node, entity, manager.getReporter()));
        }, entity);
        assertSame(depth, results.get(0).value);
        // The PM text is the value as text, 12.5; the bubble's $unit is replaced by the SET value,
        // giving metres.
        assertEquals("12.5", results.get(0).text);
        assertNull(results.get(1), "an OUT_PM entry gives no bubble");
        assertNull(results.get(2));
        assertSame(depth, results.get(3).value);
        assertEquals("metres", results.get(3).text);
        manager.reset();
    }

    /** The properties the rules define are what their OUT_PM and OUT_BUBBLE entries name; a hidden one shows no bubble. */
    @Test
    void rulesDefinedPropertiesGiveTheirPmAndBubble() throws Exception {
        Feature2.CUSTOM_RULES.setEnabled(true);
        // Unlike the other tests, this one loads into the shared instance.
        RuleSetManager manager = RuleSetManager.getInstance();
        assertTrue(manager.loadRules(write("notes.txt", "PROPERTY note string ENABLED SHOW\n"
                + "PROPERTY secret string ENABLED HIDE\nOUT_PM note\nOUT_BUBBLE note see below\nOUT_BUBBLE secret kept\n")));
        Node7 sphere = new SphereObject(null, null);
        List<RuleResult> results = new ArrayList<>();
        // The PROPERTY lines pass no node, so results 0 and 1 come from OUT_PM note, 2 and 3 from
        // OUT_BUBBLE note, and 4 and 5 from OUT_BUBBLE secret; the bubble text is what follows the
        // property name.
        manager.consumeRules(node -> {
            results.add(RuleSetManager.createPmResult((EntityNode) node, sphere));
            results.add(RuleSetManager.createBubbleResult((EntityNode) node, sphere, manager.getReporter()));
        }, sphere);
        // The property the rules define is found globally by its name.
        Property note = Property.findByName("note");
        assertSame(note, results.get(0).value);
        assertSame(note, results.get(3).value);
        assertEquals("see below", results.get(3).text);
        assertNull(results.get(5), "a hidden property shows no bubble");
    }

    @Test
    void refusesBadFilesMissingFilesAndTheSwitchedOffFeature() throws Exception {
        RuleSetManager manager = new RuleSetManager();
        // Every load below fails: this file with the feature off, a file that does not exist,
        // null, and then this file with the feature on because of its BOGUS line.
        File bad = write("bad.txt", "PROPERTY Depth\nIF Depth = 3\nBOGUS x\n");
        assertFalse(manager.loadRules(bad)); // feature off
        Feature2.CUSTOM_RULES.setEnabled(true);
        assertFalse(manager.loadRules(new File(dir.toFile(), "none.txt")));
        assertFalse(manager.loadRules(null));
        assertFalse(manager.loadRules(bad));
        // The failed loads leave no properties, and the manager's document reports itself invalid.
        assertEquals(0, manager.getItems().count());
        assertFalse(manager.getDocument().isValid());
    }
}
