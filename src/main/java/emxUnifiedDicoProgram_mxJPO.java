/*
 * Adds deployment-extension interfaces to a business object through AddDeployementExtension, and
 * offers two entry points that clear dictionary caches. AddDeployementExtension reads the object
 * id, type and policy from its arguments and checks environment flags and session data. It then
 * loads the PLM dictionary, switches the context application to VPLM, and fetches the type's
 * public class through a shared SLRU cache keyed by tenant, user and role. Next it asks the
 * dictionary for candidate extensions (getDeployementExtension), drops those already on the object
 * (ItfAlreadyExistOnObject) and those whose interface does not cover the class
 * (ItfAuthorizedForType), and adds the rest with one MQL modify command. getDeployementExtension
 * reads the _dico field set earlier in the same call, so it must run after the dictionary is
 * fetched.
 */
import com.dassault_systemes.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.dassault_systemes.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.dassault_systemes.iPLMDictionaryPublicItf.IPLMDictionaryPublicInterfaceItf;
import com.dassault_systemes.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;
import com.dassault_systemes.knowledge_impls.KweBasicSLRUCache;
import com.dassault_systemes.knowledge_impls.KweBasicSLRUCacheManager;
import com.dassault_systemes.knowledge_itfs.IKweInstance;
import com.dassault_systemes.knowledge_itfs.KweInterfacesServices;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.domain.util.PropertyUtil;
import com.matrixone.jsystem.util.Sys;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import matrix.db.AccessMask;
import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class emxUnifiedDicoProgram_mxJPO {
    /**
     * Set by AddDeployementExtension and read by getDeployementExtension; it stays null until a
     * dictionary has been fetched.
     */
    private IPLMDictionaryPublicItf _dico = null;
    /**
     * Shared logger name, also used by TimeAndResetValueUpdate, which builds its own logger from
     * it.
     */
    private static String _traceName = "DeployementExtensionTrigger";

    private Logger _logger = LoggerFactory.getLogger(_traceName);
    /**
     * Trace level is sampled once per instance at construction, so changing the logger level later
     * does not affect an existing instance.
     */
    private boolean _isTracing = _logger != null ? _logger.isTraceEnabled() : false;

    /**
     * These flags are read from the process environment once, when the class loads; only the
     * presence of each variable counts, not its value.
     */
    private static boolean bComputeSuperUser = System.getenv("TXO_DeplExtComputeAccess") != null;
    private static boolean bNoDeplExt = System.getenv("TXO_NoDeploymentExtensions") != null;
    private static boolean bForceDeplExtOnCloud = System.getenv("TXO_ForceDeploymentExtensionsOnCloud") != null;
    /**
     * Fixed at class load from isCloud.
     */
    private static boolean bOnCloud = isCloud();

    public emxUnifiedDicoProgram_mxJPO(Context context,
            String[] args) throws Exception {

    }

    /**
     * Writes s only when tracing was enabled at construction; level has no effect on what is
     * written.
     */
    public void trace(final int level, final String s) {
        if (_isTracing) {
            _logger.trace(s);
        }
    }

    /**
     * Immutable triple of a stamp, a type name and a policy name, compared field by field.
     */
    public static class TypePolicyPair {
        public final String CEStamp;
        public final String typeName;
        public final String policyName;

        public TypePolicyPair(String ceStamp, String typeName,
                String policyName) {
            this.CEStamp = ceStamp;
            this.typeName = typeName;
            this.policyName = policyName;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof TypePolicyPair)) {
                return false;
            }
            TypePolicyPair other = (TypePolicyPair) obj;
            // Prefixing with "" turns a null field into the text "null", so two null fields
            // compare equal without a NullPointerException; a null field also matches a field
            // holding the literal text "null".
            return ("" + CEStamp).equals("" + other.CEStamp)
                    && ("" + typeName).equals("" + other.typeName)
                    && ("" + policyName).equals("" + other.policyName);
        }

        @Override
        public String toString() {
            return "[" + CEStamp + ";" + typeName + ";" + policyName + "]";
        }
    }

    /**
     * Cache key for PLMPublicClassCache: the tenant/user/role stamp plus the type name, so the
     * same type is cached separately for each such combination.
     */
    public static class PLMPublicClassKey {
        public final String CEStamp;
        public final String className;

        public PLMPublicClassKey(String ceStamp, String className) {
            this.CEStamp = ceStamp;
            this.className = className;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof PLMPublicClassKey)) {
                return false;
            }
            PLMPublicClassKey other = (PLMPublicClassKey) obj;
            // Same null handling as TypePolicyPair.equals: null fields compare as the text "null".
            return ("" + CEStamp).equals("" + other.CEStamp)
                    && ("" + className).equals("" + other.className);
        }

        @Override
        public String toString() {
            return "[" + CEStamp + ";" + className + "]";
        }
    }

    /**
     * Value handler for the SLRU cache that stamps entries with wall-clock milliseconds and treats
     * an entry as stale once it is older than maxAge.
     */
    public static class TimeAndResetValueUpdate extends
            KweBasicSLRUCacheManager.ValueHandler {

        final long maxAge;

        public TimeAndResetValueUpdate() {
            long age = 0;
            try {
                // A missing or non-numeric DeploymentExtensionCacheMaxAge lands in the catch; both
                // that case and an explicit 0 fall back to 1000 milliseconds. A negative value is
                // kept and makes every entry stale at once.
                age = Long.parseLong(Sys.getEnvEx("DeploymentExtensionCacheMaxAge"));
            } catch (Throwable co) {
                age = 0;
            }
            if (age == 0) {
                age = 1000;
            }
            maxAge = age;
            LoggerFactory.getLogger(_traceName).trace("DeploymentExtensionCacheMaxAge = {}", maxAge);
        }

        @Override
        public boolean resetAgeOnAccess() {
            return true;
        }

        @Override
        public Object getCurrentDate() {
            // Milliseconds since the epoch, the same unit maxAge is compared in.
            return new Long(System.currentTimeMillis());
        }

        @Override
        public boolean isUptodate(final Object previousDate_,
                final Object currentDate_) {
            final long previousDate = ((Long) previousDate_).longValue();
            final long currentDate = ((Long) currentDate_).longValue();
            // With maxAge 1000 and an entry stamped 5000, a check at 5800 gives 4800 <= 5000, so
            // the entry is fresh; a check at 6100 gives 5100 > 5000, so it is stale.
            return currentDate - maxAge <= previousDate;
        }

        @Override
        public void disposeHandler() {

        }
    }

    /**
     * Reads args[0] to args[3] as event, object id, type and policy, so fewer than four entries
     * throws ArrayIndexOutOfBoundsException once the cloud check has passed. Every return gives 0;
     * extensions are added only when all checks pass and at least one candidate survives both
     * filters.
     */
    public int AddDeployementExtension(Context context, String[] args) throws MatrixException {

        Date dateStartTime = new Date();
        final boolean isTracing = _isTracing;

        // The cloud exit can be overridden by TXO_ForceDeploymentExtensionsOnCloud.
        if (bOnCloud && !bForceDeplExtOnCloud) {
            if (isTracing) {
                _logger.trace("AddDeployementExtension : Deployement extensions are deactivated on the cloud.");
            }
            return 0;
        }

        String event = args[0];
        String objectId = args[1];
        String type = args[2];
        String policy = args[3];
        // Printed to standard output whatever the trace level, unlike the other early exits.
        if (bNoDeplExt) {
            System.out.println("AddDeployementExtension : Deployement extensions are deactivated through 'TXO_DeplExtComputeAccess'. No extension will be added on " + objectId + " type=" + type + " policy="
                    + policy);
            return 0;
        }

        // Export commands run without the sync flag end here; see shouldDEBeAdded.
        if (!shouldDEBeAdded(context)) {
            if (isTracing) {
                _logger.trace("AddDeployementExtension : No extensions will be added on " + objectId + " type=" + type + " policy=" + policy + " because it will carried out by the rich client");
            }
            return 0;
        }
        /////////////////////////////////////////////////////////
        // Phase 1 : Getting the dictionary
        ////////////////////////////////////////////////////
        IPLMDictionaryPublicFactory dicoFact = new IPLMDictionaryPublicFactory();
        // The substituted name is used only for logging and as the tenantName passed to
        // getDeployementExtension; the cache stamp below calls context.getTenant() again and does
        // not see it.
        String tenant = context.getTenant();
        if (tenant == null || tenant.isEmpty()) {
            tenant = "SingleTenant";
        }

        if (isTracing) {
            _logger.trace("AddDeployementExtension : Start. IPLMDictionaryPublicFactory got for tenant " + tenant + " user=" + context.getUser() + " Transaction active : "
                    + context.isTransactionActive() + " Transaction type : " + context.getTransactionType());
        }

        try {
            // Stored in the field because getDeployementExtension reads _dico instead of taking it
            // as a parameter.
            _dico = dicoFact.getDictionary();
            if (isTracing) {
                _logger.trace("AddDeployementExtension : PLMDictionary got.");
            }
        } catch (Exception co) {
            if (isTracing) {
                _logger.trace("AddDeployementExtension : Cannot get PLMdictionary  ");
                co.printStackTrace();
            }
            return 0;
        }

        if (_dico == null) {
            return 0;
        }

        boolean activateMX = false;
        try {
            // A MatrixException is swallowed and leaves activateMX false, so the call ends as if
            // new typing were off.
            activateMX = _dico.isNewTypingActivated(context);
        } catch (MatrixException e) {
        }
        if (!activateMX) {
            if (isTracing) {
                _logger.trace("AddDeployementExtension End : New typing is deactivated. Exit.");
            }
            return 0;
        }

        //////////////////////////////////////////////////////////
        // Phase 2 : Setting the application to VPLM mode
        // Mandatory to access dictionary
        ////////////////////////////////////////////////////
        {
            try {

                String currentTenantApplication = context.getApplication();
                if (isTracing) {
                    trace(0, "AddDeployementExtension : event=" + event + " objectid=" + objectId + " type=" + type + " policy=" + policy + ", current application=" + context.getApplication());
                }
                // compareTo serves as an equality test, and a null application is switched too. No
                // later step sets the application back, so the caller's context stays in VPLM mode
                // after this method returns.
                if (null == currentTenantApplication || currentTenantApplication.compareTo("VPLM") != 0) {
                    if (isTracing) {
                        _logger.trace("AddDeployementExtension : Switch to VPLM mode");
                    }

                    context.setApplication("VPLM");

                    if (isTracing) {
                        _logger.trace("AddDeployementExtension : Switch to VPLM mode done");
                    }
                }
            } catch (Exception co) {
                co.printStackTrace();
                return 0;
            }
        }

        // The cache is shared by name across calls, so the probation and protected sizes, 10 and
        // 30, and the value handler apply only when a call finds no cache and creates it.
        KweBasicSLRUCache cache = KweBasicSLRUCacheManager.get("PLMPublicClassCache");
        if (null == cache) {
            Map props = new HashMap();
            props.put("PROBATION", Integer.valueOf(10));
            props.put("PROTECTED", Integer.valueOf(30));

            props.put("VALUEHANDLER", new TimeAndResetValueUpdate());

            cache = KweBasicSLRUCacheManager.getOrCreate("PLMPublicClassCache", props);
        }
        // Final copies so the anonymous filler can capture them.
        final IPLMDictionaryPublicItf finalDico = _dico;
        final Context contextFinal = context;
        final Logger loggerFinal = _logger;
        // Called by the cache on a miss. It asks the dictionary for the class of the captured type
        // argument, not key.className, though both hold the same type. A MatrixException is logged
        // and yields null.
        KweBasicSLRUCache.CacheFiller filler = new KweBasicSLRUCache.CacheFiller<PLMPublicClassKey, IPLMDictionaryPublicClassItf>() {
            @Override
            public IPLMDictionaryPublicClassItf compute(PLMPublicClassKey key) {
                IPLMDictionaryPublicClassItf itf = null;
                try {
                    itf = finalDico.getClass(contextFinal, type);
                } catch (MatrixException e) {
                    loggerFinal.trace("getClass failed : " + e.getMessage());
                }
                return itf;
            }
        };

        IPLMDictionaryPublicClassItf plmPublicClass = null;
        try {
            // Example: tenant T1, user U and role R give the stamp "T1_U_R", so type Part is
            // looked up under key [T1_U_R;Part]. A null tenant gives the text "null" in the stamp.
            String ceStamp = context.getTenant() + "_" + context.getUser() + "_" + context.getRole();
            plmPublicClass = (IPLMDictionaryPublicClassItf) cache.getCachedValue(new PLMPublicClassKey(ceStamp, type), filler);
            // A null class is routed through the catch, which logs the elapsed time and returns 0.
            if (null == plmPublicClass) {
                throw new Exception("Unknown public class '" + type + "'");
            }
            if (isTracing) {
                _logger.trace("AddDeployementExtension : Class " + type + " got.");
                if (null == plmPublicClass) {
                    _logger.trace("AddDeployementExtension : " + type + " is not a PLM Type. No Deployement Extension will be added.");
                }
            }
        } catch (Exception co) {
            if (isTracing) {
                Date dateEndTime = new Date();
                String logString = "AddDeployementExtension End. Cannot find class  " + type + " Time spent=" + (dateEndTime.getTime() - dateStartTime.getTime());
                _logger.trace(logString);

            }
            return 0;
        }

        //////////////////////////////////////////////////////////
        // Phase 3 : Computing the extensions.
        ////////////////////////////////////////////////////

        boolean useCtx = false;
        boolean restoreTransaction = false;
        // There are three cases. An active read transaction (type 1) is replaced by an update
        // transaction and restarted as read at the end. With no active transaction, a fresh update
        // transaction is started, and this method commits or aborts it. An active update
        // transaction is used as is and left for the caller to commit.
        boolean transactionActive = ContextUtil.isTransactionActive(context);
        final int transactionType = context.getTransactionType();

        // A read transaction is replaced by an update transaction, restored afterwards
        if (transactionActive && transactionType == 1) {
            context.abort();
            context.start(true);

            useCtx = true;
            restoreTransaction = true;
        } else if (!transactionActive) {
            context.start(true);
            useCtx = true;
        }

        if (isTracing) {
            _logger.trace("AddDeployementExtension : Compute extensions, start. Transaction active : " + context.isTransactionActive() + " Transaction type : " + context.getTransactionType());
        }

        // contextFinal is the same object as context.
        List<String> validInterfaces = getDeployementExtension(contextFinal, tenant, plmPublicClass, policy);

        // Each exit from here on must undo the transaction set-up: commit or abort only when
        // useCtx is set, then restart a read transaction when restoreTransaction is set.
        if (validInterfaces == null) {
            if (isTracing) {
                Date dateEndTime = new Date();
                String logString = "AddDeployementExtension : Compute  extensions, exception. Transaction active : " + context.isTransactionActive() + " Transaction type : "
                        + context.getTransactionType() + " return 0" + " Time spent=" + (dateEndTime.getTime() - dateStartTime.getTime());
                _logger.trace(logString);
            }
            if (useCtx) {
                context.abort();
            }
            if (restoreTransaction) {
                context.start(false);
            }

            return 0;
        }

        // Copied so the removals below do not alter the list returned by getDeployementExtension.
        List<String> ItfToAdd = new ArrayList<String>(validInterfaces);

        if (ItfToAdd.isEmpty()) {
            if (isTracing) {
                Date dateEndTime = new Date();
                String logString = "AddDeployementExtension End. No Deployement/Customer extensions candidate found for type " + type + ". Transaction active : "
                        + context.isTransactionActive() + " Transaction type : " + context.getTransactionType() + " Time spent=" + (dateEndTime.getTime() - dateStartTime.getTime());
                _logger.trace(logString);

            }
            if (useCtx) {
                context.commit();
            }
            if (restoreTransaction) {
                context.start(false);
            }

            return 0;
        }

        // Flags are matched by position, so index i must name the same interface in both lists;
        // walking from the end keeps this true while removing. Example: [A,B,C] with flags
        // [false,true,false] removes B at index 1 and leaves [A,C].
        List<Boolean> alreadyExistList = ItfAlreadyExistOnObject(context, objectId, ItfToAdd);
        for (int i = ItfToAdd.size() - 1; i >= 0; i--) {
            if (alreadyExistList.get(i)) {
                if (isTracing) {
                    String logString = "AddDeployementExtension. Extension '" + ItfToAdd.get(i) + "' is already on " + objectId + " of type " + type;
                    _logger.trace(logString);
                }
                ItfToAdd.remove(i);
            }
        }
        // Taken before any removal, so it matches the one-flag-per-interface size of
        // AuthorizedList.
        int nbToTest = ItfToAdd.size();
        List<Boolean> AuthorizedList = ItfAuthorizedForType(context, ItfToAdd, plmPublicClass);
        for (int i = nbToTest - 1; i >= 0; i--) {
            if (!AuthorizedList.get(i)) {
                if (isTracing) {
                    String logString = "AddDeployementExtension cannot add '" + ItfToAdd.get(i) + "' on " + objectId + " of type " + type;
                    _logger.trace(logString);
                }
                ItfToAdd.remove(i);
            }
        }

        String interfaceList = "";

        int nb = ItfToAdd.size();
        if (nb > 0) {
            // Builds a single command for all remaining interfaces, for example mod bus <id> add
            // interface "A" add interface "C"; so they are added in one call.
            String mqlToExec = "mod bus " + objectId;
            String itfName = "";
            for (int i = 0; i < nb; i++) {
                itfName = ItfToAdd.get(i);
                interfaceList = interfaceList + itfName + " ";
                mqlToExec = mqlToExec + " add interface \"" + itfName + "\"";
            }

            mqlToExec = mqlToExec + ";";

            String result = null;
            try {
                // The command runs with the user agent by default. With TXO_DeplExtComputeAccess
                // set, it uses the user agent only when computeSuperUser finds that the user lacks
                // change-type access on the object.
                boolean isUserAgentNeeded = true;

                if (bComputeSuperUser) {
                    isUserAgentNeeded = computeSuperUser(context, objectId, "type");
                    if (isTracing) {
                        _logger.trace("AddDeployementExtension User Agent needed : " + isUserAgentNeeded);
                    }
                }

                result = MqlUtil.mqlCommand(context, mqlToExec, isUserAgentNeeded);
            } catch (Exception co) {
                if (isTracing) {
                    Date dateEndTime = new Date();
                    String logString = "AddDeployementExtension End. Cannot add '" + interfaceList + "' on " + objectId + " of type " + type + " result is : <" + result + ">."
                            + " Transaction active : " + context.isTransactionActive() + " Transaction type : " + context.getTransactionType() + (dateEndTime.getTime() - dateStartTime.getTime());
                    _logger.trace(logString);
                }
                // A failed modify undoes the transaction this method opened, so no interface from
                // the list is added.
                if (useCtx) {
                    context.abort();
                }
                if (restoreTransaction) {
                    context.start(false);
                }

                return 0;
            }
        }

        // Success path: the update transaction opened here is committed before any read
        // transaction is restored.
        if (useCtx) {
            context.commit();
        }
        if (restoreTransaction) {
            context.start(false);
        }

        if (isTracing) {
            Date dateEndTime = new Date();
            String logString = "AddDeployementExtension End. Extension(s) added :<" + interfaceList + ">." + " Transaction active : " + context.isTransactionActive() + " Transaction type : "
                    + context.getTransactionType() + " Time spent=" + (dateEndTime.getTime() - dateStartTime.getTime());
            _logger.trace(logString);
        }

        return 0;
    }

    /**
     * Returns false only when the IPMLCommandName RPE value is non-empty and the IS_IN_SYNC custom
     * data is null or empty. A failure reading the RPE value is printed and treated as no command,
     * so extensions are added.
     */
    private boolean shouldDEBeAdded(Context context) {
        boolean ret = true; // By default we add DE
        String commandName = null;
        try {
            commandName = PropertyUtil.getGlobalRPEValue(context, "IPMLCommandName");
        } catch (FrameworkException e) {
            e.printStackTrace();
        }
        boolean exportCommand = commandName != null && !commandName.isEmpty();
        String isInsync = context.getCustomData("IS_IN_SYNC");
        boolean syncCommand = isInsync != null && !isInsync.isEmpty();

        if (exportCommand && !syncCommand) {
            ret = false; // We do not add DE if export command without sync flag on the context.
        }

        return ret;
    }

    /**
     * Returns true only for rightToCheck "type" when the access mask lacks change-type access. Any
     * other right, or a MatrixException while opening the object or reading its mask, gives false,
     * so the MQL then runs without the user agent.
     */
    private boolean computeSuperUser(Context context, String objectId, String rightToCheck) {
        boolean ret = false;
        if (rightToCheck.equals("type")) {
            BusinessObject busObj = null;
            try {
                busObj = new BusinessObject(objectId);
                AccessMask am = busObj.getAccessMask(context);
                if (am.hasChangeTypeAccess()) {
                    ret = false;
                } else {
                    ret = true;
                }
            } catch (MatrixException e) {
                e.printStackTrace();
            }

        }
        return ret;
    }

    /**
     * Returns one flag per entry of itfList, in order. For each interface it lists the types the
     * interface applies to as a comma-separated dump, and sets the flag true once the public class
     * is a kind of one of them. An MQL or dictionary error gives false for that interface only.
     */
    private List<Boolean> ItfAuthorizedForType(Context context, List<String> itfList, IPLMDictionaryPublicClassItf plmPublicClass)
    {
        int nb = itfList.size();
        List<Boolean> presenceList = new ArrayList(nb);

        String mqlToExec = null;
        MQLCommand mql = null;
        String strRes = "";
        String itfname = "";
        for (int i = 0; i < nb; i++) {
            boolean bPresent = false;
            strRes = "";
            itfname = itfList.get(i);
            mqlToExec = "list interface \"" + itfname + "\" select type dump;";

            try {
                mql = new MQLCommand();
                strRes = MQLCommand.executeCommand(mql, context, mqlToExec);

                StringTokenizer st = new StringTokenizer(strRes, ",");
                // Stops at the first match, so later type names are not checked.
                while ((!bPresent) && st.hasMoreTokens()) {

                    String name = st.nextToken();
                    bPresent = plmPublicClass.isKindOf(context, name);
                }

            } catch (Exception e) {
                bPresent = false;
            }

            presenceList.add(Boolean.valueOf(bPresent));
        }
        return presenceList;
    }

    // Tells, for each interface name, whether it is already on the object.
    private List<Boolean> ItfAlreadyExistOnObject(Context context, String objectId, List<String> ItfNamesToCheck) {
        // Issues one print for all names, for example print bus <id> select interface[A]
        // interface[B] dump |; and reads back one true/false token per name, split on the bar.
        int nb = ItfNamesToCheck.size();
        List<Boolean> presenceList = new ArrayList(nb);

        String mqlToExec = null;
        MQLCommand mql = null;
        String strRes = "";

        String printInterfaceExpression = " select ";
        for (int i = 0; i < nb; i++) {
            printInterfaceExpression = printInterfaceExpression + "interface[" + ItfNamesToCheck.get(i) + "] ";
        }
        printInterfaceExpression = printInterfaceExpression + "dump |;";

        mqlToExec = "print bus " + objectId + printInterfaceExpression;
        try {
            mql = new MQLCommand();
            strRes = MQLCommand.executeCommand(mql, context, mqlToExec);

            StringTokenizer st = new StringTokenizer(strRes, "|");
            while (st.hasMoreTokens()) {
                // Boolean.parseBoolean gives false for any token other than true, ignoring case.
                presenceList.add(Boolean.valueOf(Boolean.parseBoolean(st.nextToken())));
            }

        } catch (Exception e) {
            // On failure every interface counts as absent, and the list still has one flag per
            // name, so the caller's indexes stay valid.
            e.printStackTrace();
            for (int i = 0; i < nb; i++) {
                presenceList.add(Boolean.FALSE);
            }
        }

        return presenceList;

    }

    /**
     * Returns the deduplicated extension names the dictionary computes for the class and policy,
     * or an empty list when plmPublicClass is null. Dictionary exceptions are printed rather than
     * thrown and leave whatever names were already gathered. The method reads _dico, so it depends
     * on AddDeployementExtension having set it.
     */
    private List<String> getDeployementExtension(Context context, String tenantName, IPLMDictionaryPublicClassItf plmPublicClass, String policy) throws MatrixException {
        List<String> alldicoInterfaceName = new ArrayList();

        if (plmPublicClass == null) {
            return alldicoInterfaceName;
        }

        final boolean isTracing = _isTracing;
        if (isTracing) {
            String strLog = "getDeployementExtension for " + plmPublicClass.getName() + " in tenant " + tenantName;
            _logger.trace(strLog);
        }

        IKweInstance refDoc = null;
        KweInterfacesServices.getBRServices();
        try {
            // The list itself is passed to the call with refDoc set to null; the interface the
            // call returns, if any, is then inserted at the front.
            IPLMDictionaryPublicInterfaceItf itf = _dico.computeDeploymentExtensionToApply(context, refDoc, plmPublicClass, policy,
                    (List) alldicoInterfaceName);
            if (null != itf) {
                alldicoInterfaceName.add(0, itf.getName());
            }

            if (isTracing) {
                _logger.trace("getDeployementExtension : # of Extensions computed through BL = {}, Extensions = " + alldicoInterfaceName.size(), alldicoInterfaceName);
            }
        } catch (MatrixException e) {
            if (isTracing) {
                _logger.trace("getDeployementExtension : Exception below not rethrown :");
                e.printStackTrace();
                _logger.trace("getDeployementExtension : Exception above not rethrown");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isTracing) {
            String stringtoLog = "getDeployementExtension for " + plmPublicClass.getName() + " in tenant " + tenantName + ". Found " + alldicoInterfaceName.size() + " extensions(s) "
                    + "using the Business rule : " + alldicoInterfaceName + ". Transaction type : " + context.getTransactionType() + ". Now looking for Automatic Extensions...";
            _logger.trace(stringtoLog);
        }

        // Removes duplicates
        HashSet<String> uniqueNames = new HashSet(alldicoInterfaceName);
        // The HashSet drops repeated names but also discards order, so the returned interface does
        // not keep its front position.
        alldicoInterfaceName = new ArrayList(uniqueNames);

        return alldicoInterfaceName;
    }

    /**
     * Always returns false, so bOnCloud is false and the cloud check in AddDeployementExtension
     * never ends the call.
     */
    private static boolean isCloud() {
        return false;
    }

    /**
     * Invalidates the automatic deployment extension cache for partial ODT.
     */
    public int invalidateAutoDeplExtCache(Context context, String[] args) throws MatrixException {
        _logger.debug("invalidateAutoDeplExtCache in emxUnifiedDicoProgram_mxJPO");
        try {
            // Loads the implementation class by name and calls its static no-argument
            // invalidateAutoExtCacheForODT through reflection. Any failure, including a missing
            // class or method, is printed, and the method still returns 0.
            Class dictionaryImpl = Class.forName("com.dassault_systemes.iPLMDictionaryUnification.publicImplement.IPLMPublicDictionaryImpl");
            Method m = dictionaryImpl.getMethod("invalidateAutoExtCacheForODT");
            m.invoke(null);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return 0;
    }

    /**
     * Invalidates the interface names cache for ODT.
     */
    public int invalidateDeplExtCache(Context context, String[] args) throws MatrixException {
        _logger.debug("invalidateDeplExtCache in emxUnifiedDicoProgram_mxJPO");
        // Clears only the cache named ItfNamesCache; PLMPublicClassCache, filled by
        // AddDeployementExtension, is not cleared here.
        KweBasicSLRUCacheManager.cleanOneCache4ODT("ItfNamesCache");
        return 0;
    }
}
