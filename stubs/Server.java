// Stand-in for the ENOVIA server (not its code): the start. It plays the server's part for the two
// JPOs: fills a small data setup, then for each job sets the env a trigger would, calls the JPO as
// the server would and prints what the job changed.
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.dassault_systemes.iPLMDictionaryUnification.publicImplement.IPLMPublicDictionaryImpl;
import com.dassault_systemes.knowledge_impls.KweBasicSLRUCache;
import com.dassault_systemes.knowledge_impls.KweBasicSLRUCacheManager;
import com.dassault_systemes.knowledge_itfs.IKweBROpening;
import com.dassault_systemes.knowledge_itfs.IKweBROpeningSet;
import com.dassault_systemes.knowledge_itfs.KweInterfacesServices;

import matrix.db.Context;
import matrix.db.Database;

public class Server {
    public static void main(String[] args) throws Exception {
        Context context = new Context("creator");
        String set = Database.add("PLMResourceSet");
        String subItem = Database.add("PLMResourceSetSubItem", "PLMResourceSetItem_LogicalName", "Naming");
        String value1 = Database.add("PLMResourceSetSubItemCriterionValue");
        String value2 = Database.add("PLMResourceSetSubItemCriterionValue");
        Database.connect("PLMResourceSet2SubItem", set, subItem);
        Database.connect("PLMResourceSetSubItem2CriterionValue", subItem, value1);
        Database.connect("PLMResourceSetSubItem2CriterionValue", subItem, value2);
        String rule = Database.add("PLMBusinessRule", "V_OpeningId", "Validation");
        KweInterfacesServices.getBRServices().getBusinessRuleOpeningSets(context).add(new IKweBROpeningSet("Rules",
                List.of(new IKweBROpening("Validation", 2), new IKweBROpening("Naming", 3))));
        Database.programs.put("emxPLMDictionaryProgram", new HashMap<>());
        IPLMPublicDictionaryImpl.classes.put("PLMCoreReference", null);
        IPLMPublicDictionaryImpl.classes.put("VPMReference", "PLMCoreReference");
        IPLMPublicDictionaryImpl.extensionRules.put("PLMCoreReference/VPLM_SMB_Definition", "XP_PartExt");
        Database.interfaces.put("XP_PartExt", List.of("PLMCoreReference"));
        Database.interfaces.put("XP_PartExt2", List.of("VPMReference"));
        System.out.println("Objects: " + objects());

        context.env.putAll(Map.of("EVENT", "Modify", "ID", rule));
        new emxDataSetupProgram_mxJPO().mxMain(context, new String[] { "updateDataSetupStamp" });
        System.out.println("Stamp, properties of emxPLMDictionaryProgram: " + Database.programs.get("emxPLMDictionaryProgram"));

        context.env.clear();
        context.env.putAll(Map.of("RELTYPE", "PLMResourceSetSubItem2CriterionValue", "TYPE",
                "PLMResourceSetSubItemCriterionValue", "OBJECTID", value1, "OBJECT", value1));
        new emxDataSetupProgram_mxJPO().disconnect(context, new String[0]);
        System.out.println("Disconnect of " + value1 + ", objects left: " + objects());

        context.env.clear();
        context.env.put("TOOBJECTID", subItem);
        new emxDataSetupProgram_mxJPO().delete(context, new String[] { "PLMResourceSet2SubItem" });
        System.out.println("Delete of " + subItem + ", objects left: " + objects());

        context.env.clear();
        emxUnifiedDicoProgram_mxJPO dico = new emxUnifiedDicoProgram_mxJPO(context, new String[0]);
        String part = Database.add("VPMReference");
        dico.AddDeployementExtension(context, new String[] { "Create", part, "VPMReference", "VPLM_SMB_Definition" });
        System.out.println("Interfaces on new " + part + ": " + Database.objects.get(part).interfaces);

        IPLMPublicDictionaryImpl.extensionRules.put("VPMReference/VPLM_SMB_Definition", "XP_PartExt2");
        dico.invalidateAutoDeplExtCache(context, new String[0]);
        part = Database.add("VPMReference");
        dico.AddDeployementExtension(context, new String[] { "Create", part, "VPMReference", "VPLM_SMB_Definition" });
        System.out.println("Rule changed, cache invalidated, interfaces on new " + part + ": " + Database.objects.get(part).interfaces);

        KweBasicSLRUCache names = KweBasicSLRUCacheManager.getOrCreate("ItfNamesCache", Map.of("PROBATION", 10, "PROTECTED", 30));
        KweBasicSLRUCache.CacheFiller<String, String> filler = key -> {
            System.out.println("ItfNamesCache computes " + key);
            return "XP_PartExt";
        };
        names.getCachedValue("VPMReference", filler);
        names.getCachedValue("VPMReference", filler);
        dico.invalidateDeplExtCache(context, new String[0]);
        System.out.println("ItfNamesCache emptied, next lookup:");
        names.getCachedValue("VPMReference", filler);
    }

    private static List<String> objects() {
        return Database.objects.values().stream().map(o -> o.type + " " + o.id).toList();
    }
}
