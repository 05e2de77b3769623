/*
 * Drives the two JPOs through the matrix.db and dictionary classes: emxDataSetupProgram_mxJPO for
 * data-setup stamping, delete and disconnect, and emxUnifiedDicoProgram_mxJPO for adding
 * deployment extensions and for clearing its caches. A @BeforeAll fills static data once: an
 * opening set, a class tree, extension rules and the types each interface applies to. Each test
 * then adds its own objects, sets the context env or custom data, calls one JPO method and checks
 * the Database. Static maps are never cleared, so objects from earlier tests stay and ids keep
 * rising.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dassault_systemes.iPLMDictionaryUnification.publicImplement.IPLMPublicDictionaryImpl;
import com.dassault_systemes.knowledge_impls.KweBasicSLRUCache;
import com.dassault_systemes.knowledge_impls.KweBasicSLRUCacheManager;
import com.dassault_systemes.knowledge_itfs.IKweBROpening;
import com.dassault_systemes.knowledge_itfs.IKweBROpeningSet;
import com.dassault_systemes.knowledge_itfs.KweInterfacesServices;

import matrix.db.Context;
import matrix.db.Database;

class JobsTest {
    /**
     * JUnit makes a new instance per test, so env and customData start empty in each test; the
     * static Database and dictionary data do not.
     */
    private final Context context = new Context("creator");

    @BeforeAll
    static void dataSetup() {
        // Opening Scope2 has scope 2 and Scope1 has scope 1; rules point at an opening through
        // V_OpeningId, and the stamp tests rest on that difference. The set is static, so adding
        // it once serves every test.
        KweInterfacesServices.getBRServices().getBusinessRuleOpeningSets(null).add(
                new IKweBROpeningSet("Set", List.of(new IKweBROpening("Scope2", 2), new IKweBROpening("Scope1", 1))));
        // Class tree as child to parent: Part under Core, and Core, Other and Cached under Root.
        IPLMPublicDictionaryImpl.classes.putAll(Map.of("Core", "Root", "Part", "Core", "Other", "Root", "Cached", "Root"));
        // Rules keyed "class/policy", all for policy P; Part has none and must take Core's.
        IPLMPublicDictionaryImpl.extensionRules.putAll(Map.of("Core/P", "ExtCore", "Other/P", "ExtCore", "Cached/P", "Ext1"));
        // ExtCore applies to Core only, so the rule that gives it to Other must not be applied;
        // Cached gets Ext1 now and Ext2 once its rule changes.
        Database.interfaces.putAll(Map.of("ExtCore", List.of("Core"), "Ext1", List.of("Cached"), "Ext2", List.of("Cached")));
    }

    /**
     * Runs updateDataSetupStamp with the env given as name, value pairs (an odd count throws at
     * env[i + 1]) and tells whether the job wrote the DataSetupTimeStamp property.
     */
    private boolean stamped(String... env) throws Exception {
        // A fresh property map removes any earlier stamp and also makes the program exist, which
        // the mod prog command requires.
        Database.programs.put("emxPLMDictionaryProgram", new HashMap<>());
        // Cleared so that variables from an earlier call in the same test don't carry over.
        context.env.clear();
        for (int i = 0; i < env.length; i += 2) {
            context.env.put(env[i], env[i + 1]);
        }
        new emxDataSetupProgram_mxJPO().mxMain(context, new String[] { "updateDataSetupStamp" });
        return Database.programs.get("emxPLMDictionaryProgram").containsKey("DataSetupTimeStamp");
    }

    @Test
    void stampOnModifyOfRuleWithOpeningOfScope2() throws Exception {
        assertTrue(stamped("EVENT", "Modify", "ID", Database.add("PLMBusinessRule", "V_OpeningId", "Scope2")));
    }

    @Test
    void stampOnlyWhenDataSetupIsImpacted() throws Exception {
        String rule = Database.add("PLMBusinessRule", "V_OpeningId", "Scope2");
        // A Connect on that same Scope2 rule still gives no stamp when RELTYPE is Other.
        assertFalse(stamped("EVENT", "Connect", "OBJECTID", rule, "TYPE", "PLMBusinessRule", "RELTYPE", "Other"));
        // A Modify of a rule whose opening has scope 1 gives no stamp.
        assertFalse(stamped("EVENT", "Modify", "ID", Database.add("PLMBusinessRule", "V_OpeningId", "Scope1")));
        // Ids start at 1.1, so 1.0 names no object; the stamp for a PLMPosDeliverableCnx connect
        // is expected all the same.
        assertTrue(stamped("EVENT", "Connect", "OBJECTID", "1.0", "TYPE", "PLMPosDeliverableCnx"));
        // A method name that mxMain does not know gives 1.
        assertEquals(1, new emxDataSetupProgram_mxJPO().mxMain(context, new String[] { "other" }));
    }

    @Test
    void deleteRemovesSubItemAndItsResourceSetObjects() throws Exception {
        // Builds set to subItem to value, and subItem to other, where other is not of the
        // criterion-value type.
        String set = Database.add("PLMResourceSet"), subItem = Database.add("PLMResourceSetSubItem");
        String value = Database.add("PLMResourceSetSubItemCriterionValue"), other = Database.add("Other");
        Database.connect("PLMResourceSet2SubItem", set, subItem);
        Database.connect("PLMResourceSetSubItem2CriterionValue", subItem, value);
        Database.connect("PLMResourceSetSubItem2CriterionValue", subItem, other);
        context.env.put("TOOBJECTID", subItem);
        new emxDataSetupProgram_mxJPO().delete(context, new String[] { "PLMResourceSet2SubItem" });
        // After delete, the sub item and its criterion value are gone, while the set and the
        // object of type Other are kept.
        assertEquals(List.of(false, false, true, true), Stream.of(subItem, value, set, other).map(Database.objects::containsKey).toList());
    }

    @Test
    void disconnectDeletesOnlyMatchingRelationship() throws Exception {
        String value = Database.add("PLMResourceSetSubItemCriterionValue");
        context.env.putAll(Map.of("RELTYPE", "PLMResourceSet2SubItem", "TYPE", "PLMResourceSetSubItemCriterionValue", "OBJECTID", value));
        // With RELTYPE PLMResourceSet2SubItem the value is kept; only
        // PLMResourceSetSubItem2CriterionValue leads to its deletion.
        new emxDataSetupProgram_mxJPO().disconnect(context, new String[0]);
        assertTrue(Database.objects.containsKey(value));
        context.env.put("RELTYPE", "PLMResourceSetSubItem2CriterionValue");
        new emxDataSetupProgram_mxJPO().disconnect(context, new String[0]);
        assertFalse(Database.objects.containsKey(value));
    }

    /** Creates an object of the type with the interfaces, runs the trigger on it and returns its interfaces. */
    private Set<String> created(String type, String... interfaces) throws Exception {
        String id = Database.add(type);
        Database.objects.get(id).interfaces.addAll(List.of(interfaces));
        // Arguments are the event, object id, type and policy, in that order.
        new emxUnifiedDicoProgram_mxJPO(context, new String[0]).AddDeployementExtension(context, new String[] { "Create", id, type, "P" });
        // The object's live set, so it shows what the call added.
        return Database.objects.get(id).interfaces;
    }

    @Test
    void addsTheRuleExtensionOfTheNearestAncestor() throws Exception {
        // Part has no rule of its own; its parent Core gives ExtCore.
        assertEquals(Set.of("ExtCore"), created("Part"));
    }

    @Test
    void addsNoExtensionThatIsNotWanted() throws Exception {
        assertEquals(Set.of(), created("Other"), "interface not applying to a kind of the class");
        // A type missing from the class tree gets nothing.
        assertEquals(Set.of(), created("Unknown"));
        // With IPMLCommandName set to Export no extension is added, unless customData IS_IN_SYNC
        // is "true", as the next check shows.
        context.env.put("IPMLCommandName", "Export");
        assertEquals(Set.of(), created("Part"));
        context.customData.put("IS_IN_SYNC", "true");
        assertEquals(Set.of("ExtCore"), created("Part"));
        // The stand-in refuses to add an interface twice: if the JPO did not drop it, the failure would abort the transaction
        context.start(false);
        assertEquals(Set.of("ExtCore"), created("Part", "ExtCore"));
        assertTrue(context.isTransactionActive());
        assertEquals(1, context.getTransactionType());
        // The print and the mod bus fail on an object that is gone: the read transaction comes back all the same
        new emxUnifiedDicoProgram_mxJPO(context, new String[0]).AddDeployementExtension(context, new String[] { "Create", "9.9", "Part", "P" });
        assertTrue(context.isTransactionActive());
        assertEquals(1, context.getTransactionType());
    }

    @Test
    void invalidateAutoDeplExtCacheAppliesTheChangedRule() throws Exception {
        assertEquals(Set.of("Ext1"), created("Cached"));
        // The extension for Cached/P has already been computed, so the changed rule is not seen
        // until that cache is invalidated.
        IPLMPublicDictionaryImpl.extensionRules.put("Cached/P", "Ext2");
        assertEquals(Set.of("Ext1"), created("Cached"));
        new emxUnifiedDicoProgram_mxJPO(context, new String[0]).invalidateAutoDeplExtCache(context, new String[0]);
        assertEquals(Set.of("Ext2"), created("Cached"));
    }

    @Test
    void invalidateDeplExtCacheEmptiesItfNamesCache() throws Exception {
        // No VALUEHANDLER is given, so entries never age out; getOrCreate returns the existing
        // cache if one is already registered under this name.
        KweBasicSLRUCache cache = KweBasicSLRUCacheManager.getOrCreate("ItfNamesCache", Map.of("PROBATION", 5, "PROTECTED", 5));
        int[] computed = new int[1];
        // Each computation appends a rising count, so k1 marks the first computation and k2 a
        // second one.
        KweBasicSLRUCache.CacheFiller<String, String> filler = key -> key + ++computed[0];
        assertEquals("k1", cache.getCachedValue("k", filler));
        // A hit: the count stays at 1.
        assertEquals("k1", cache.getCachedValue("k", filler));
        new emxUnifiedDicoProgram_mxJPO(context, new String[0]).invalidateDeplExtCache(context, new String[0]);
        assertEquals("k2", cache.getCachedValue("k", filler));
    }

    @Test
    void classCacheEntryOlderThanMaxAgeIsOutdated() {
        emxUnifiedDicoProgram_mxJPO.TimeAndResetValueUpdate ages = new emxUnifiedDicoProgram_mxJPO.TimeAndResetValueUpdate();
        // Dates 5000 then 5500 count as up to date; 0 then 5000 do not.
        assertTrue(ages.isUptodate(5000L, 5500L));
        assertFalse(ages.isUptodate(0L, 5000L));
    }
}
