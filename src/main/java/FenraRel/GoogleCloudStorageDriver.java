/*
 * Implements a JDBC Driver for Google Cloud Storage URLs. It registers itself with DriverManager
 * when the class loads, decides which URLs it accepts, and turns a URL plus Properties into a
 * GoogleCloudStorageConnection. connect and getPropertyInfo parse prefixes the same way: the text
 * after a recognised prefix goes through DriverUtils.toConnectionString and PropertyParser.parse
 * into name/value pairs. connect normalises every property name, can validate it against an
 * allow-list, and merges given Properties, ProductRegistry definitions and URL values into one
 * table for ConnectionManager. getPropertyInfo reports either product definitions or a fixed list
 * whose values come from the URL, the given Properties or built-in defaults.
 */
package FenraRel;

import cdata.jdbc.googlecloudstorage.GoogleCloudStorageConnection;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * validatePropertyName is called unqualified in connect and no static import supplies it, so it
 * comes from BaseDriver or one of its ancestors. The instance keeps no fields of its own;
 * per-connection state lives in locals of connect, and the only shared mutable state is the static
 * runtimeKey.
 */
public class GoogleCloudStorageDriver extends BaseDriver implements Driver {

  /**
   * This field points at the very array object held in ProductRegistry.prefixes. The prefix loops
   * in acceptsURL, connect and getPropertyInfo all start at index 1, so element 0 is never tried
   * as a URL prefix by this class.
   */
  private static final String[] productPrefixes = ProductRegistry.prefixes;
  /**
   * Process-wide fallback for the "rtk" setting, read by connect on every call. It is applied only
   * when a connection's merged settings have no "rtk" value or an empty one, so a non-empty value
   * from the URL or the Properties always wins over it.
   */
  public static String runtimeKey;

  static {
    // Runs once, when the class is initialised. Loading the class, for example through
    // Class.forName, is therefore enough for DriverManager to find this driver without any
    // explicit registration by the caller.
    try {
      java.sql.DriverManager.registerDriver(new GoogleCloudStorageDriver());
    } catch (SQLException e) {
      // Wrapping the SQLException in ExceptionInInitializerError makes class initialisation itself
      // fail, instead of leaving the class loaded but unregistered.
      throw new ExceptionInInitializerError(e);
    }
  }

  /**
   * Adds no work beyond BaseDriver's constructor. The static block above uses it to create the
   * instance that is handed to DriverManager.
   */
  public GoogleCloudStorageDriver() throws SQLException {
  }

  /**
   * Changes the shared fallback for every later connect call on every instance of this class.
   * Connections that are already open keep the value they were built with, because connect copies
   * the value into a new table each time.
   */
  public static void setRTK(String rtk) {
    runtimeKey = rtk;
  }

  /**
   * Matching ignores case because the URL is lower-cased before any test. A null or empty URL
   * returns false, which also makes connect return null for it. Accepted forms are the long
   * prefix, the short prefix "jdbc:googlecloudstorage:", and either one preceded by a registry
   * prefix and a colon.
   */
  @Override
  public boolean acceptsURL(String url) throws SQLException {
    // The flag is read on every call, so changing it takes effect without reloading the class.
    // When it is true, a bare short-prefix URL is refused and only the long prefix is accepted at
    // the start of the URL.
    boolean isCDataOnly = Boolean.parseBoolean(ConfigUtils.getProperty("cdata.jdbc.useCDataPrefixOnly", "false"));
    if (url != null && !url.isEmpty()) {
      String protocol = url.toLowerCase();
      // Example: with the flag false, "JDBC:GoogleCloudStorage:ProjectId=p" lower-cases to a
      // short-prefix match and returns true. URLs in the config form also pass here, because they
      // begin with the long prefix.
      if (protocol.startsWith("jdbc:cdata:googlecloudstorage:") || (!isCDataOnly && protocol.startsWith("jdbc:googlecloudstorage:"))) {
        return true;
      }
      // For a product-prefixed URL both forms are tested on the same line, whatever the flag says.
      // Example: with a registry prefix "x", both "x:jdbc:googlecloudstorage:..." and the long
      // form preceded by "x:" return true.
      for (int i = 1; i < productPrefixes.length; i++) {
        if (protocol.startsWith(productPrefixes[i] + ":jdbc:cdata:googlecloudstorage:") || protocol.startsWith(productPrefixes[i] + ":jdbc:googlecloudstorage:")) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Builds a new list on every call, so callers may iterate it or keep it without affecting later
   * calls. Each name is already lower-case and free of spaces and underscores, which is the form
   * connect's normalisation produces, so set and Properties lookups match. connect uses the list
   * twice: to widen the set of allowed names, and to copy these names from the given Properties
   * into the settings table.
   */
  private static ArrayList<String> getDriverPropertyNames() {
    ArrayList<String> driverPropertyNames = new ArrayList<String>();
    driverPropertyNames.add("allownormalizebitasbool");
    driverPropertyNames.add("allowreadonlycolumnsinupdate");
    driverPropertyNames.add("appendzerosuffixtodecimal");
    driverPropertyNames.add("booleanasbit");
    driverPropertyNames.add("booleancolumnsize");
    driverPropertyNames.add("cachecommandtimeout");
    driverPropertyNames.add("cachedbhaspoolingenabled");
    driverPropertyNames.add("cacheoptions");
    driverPropertyNames.add("cacheschema");
    driverPropertyNames.add("cachestatusconnection");
    driverPropertyNames.add("cachestatusprovider");
    driverPropertyNames.add("cachetransactionsize");
    driverPropertyNames.add("charset");
    driverPropertyNames.add("checkpromptmode");
    driverPropertyNames.add("class");
    driverPropertyNames.add("clientculture");
    driverPropertyNames.add("connecttimeout");
    driverPropertyNames.add("contentbidiformatstr");
    driverPropertyNames.add("convertdatetimetogmt");
    driverPropertyNames.add("culture");
    driverPropertyNames.add("customizeddefaultcatalogname");
    driverPropertyNames.add("customizeddefaultschemaname");
    driverPropertyNames.add("customizedlog");
    driverPropertyNames.add("database");
    driverPropertyNames.add("datestringformat");
    driverPropertyNames.add("datetimestringformat");
    driverPropertyNames.add("dbtable");
    driverPropertyNames.add("decimalroundingmode");
    driverPropertyNames.add("defaultbinarysize");
    driverPropertyNames.add("defaultcolumnsize");
    driverPropertyNames.add("defaultdecimalprecision");
    driverPropertyNames.add("defaultdecimalscale");
    driverPropertyNames.add("defaultlongvarcharcolumnsize");
    driverPropertyNames.add("defaulttimestampscale");
    driverPropertyNames.add("disabletelemetry");
    driverPropertyNames.add("driver");
    driverPropertyNames.add("driverconfigonly");
    driverPropertyNames.add("emptydatevalue");
    driverPropertyNames.add("enabledscripttypes");
    driverPropertyNames.add("enableexecspschemaonlyquery");
    driverPropertyNames.add("enableloosecriteriaevaluation");
    driverPropertyNames.add("enablemultipesyncs");
    driverPropertyNames.add("enablepowerbicriteriamodifier");
    driverPropertyNames.add("encalgo");
    driverPropertyNames.add("enciv");
    driverPropertyNames.add("enckey");
    driverPropertyNames.add("enckeylen");
    driverPropertyNames.add("excludeembeddedschemas");
    driverPropertyNames.add("executestoredprocforschema");
    driverPropertyNames.add("fetchsize");
    driverPropertyNames.add("hideconnectionstringinlog");
    driverPropertyNames.add("hidecustomerdatainexceptions");
    driverPropertyNames.add("hideproperties");
    driverPropertyNames.add("httpversion");
    driverPropertyNames.add("identifierquotestring");
    driverPropertyNames.add("ignoretypeerrors");
    driverPropertyNames.add("ignoretypes");
    driverPropertyNames.add("includespresultcolumns");
    driverPropertyNames.add("includesynonyms");
    driverPropertyNames.add("invariantdecimalstring");
    driverPropertyNames.add("jar");
    driverPropertyNames.add("javatruststorepassword");
    driverPropertyNames.add("javatruststorepath");
    driverPropertyNames.add("javatruststoreprovider");
    driverPropertyNames.add("javatruststoretype");
    driverPropertyNames.add("jdbcdriverclassname");
    driverPropertyNames.add("jdbcurl");
    driverPropertyNames.add("logprefix");
    driverPropertyNames.add("maxbinarysize");
    driverPropertyNames.add("maxkeycolumnsize");
    driverPropertyNames.add("maxprecision");
    driverPropertyNames.add("maxthreads");
    driverPropertyNames.add("metadatabidiformatstr");
    driverPropertyNames.add("metadatasources");
    driverPropertyNames.add("minimumdatetime");
    driverPropertyNames.add("oauthencryptkey");
    driverPropertyNames.add("oauthgranttype");
    driverPropertyNames.add("oauthrefreshcontext");
    driverPropertyNames.add("odadriverclass");
    driverPropertyNames.add("odajndiname");
    driverPropertyNames.add("odapassword");
    driverPropertyNames.add("odapropertyconfigid");
    driverPropertyNames.add("odaurl");
    driverPropertyNames.add("odauser");
    driverPropertyNames.add("oemkey");
    driverPropertyNames.add("password");
    driverPropertyNames.add("platformsslvalidatormode");
    driverPropertyNames.add("pli");
    driverPropertyNames.add("preferreddateformats");
    driverPropertyNames.add("preferredtimeformats");
    driverPropertyNames.add("preloaddatalocation");
    driverPropertyNames.add("prompt");
    driverPropertyNames.add("providerpermissions");
    driverPropertyNames.add("pwd");
    driverPropertyNames.add("query");
    driverPropertyNames.add("querycache");
    driverPropertyNames.add("queryenginemode");
    driverPropertyNames.add("readonly");
    driverPropertyNames.add("refreshmetadataonschemadiscovery");
    driverPropertyNames.add("remarksreporting");
    driverPropertyNames.add("replaceinvaliddateswithnull");
    driverPropertyNames.add("replaceinvalidvalueswithnull");
    driverPropertyNames.add("replicateignoredeletederrors");
    driverPropertyNames.add("replicateinterval");
    driverPropertyNames.add("replicatestartdate");
    driverPropertyNames.add("reportmetadataexceptions");
    driverPropertyNames.add("returncatalog");
    driverPropertyNames.add("returnschema");
    driverPropertyNames.add("returnviewsastables");
    driverPropertyNames.add("schemacacheduration");
    driverPropertyNames.add("selectmethod");
    driverPropertyNames.add("serialization.format");
    driverPropertyNames.add("setbigstringtryclob");
    driverPropertyNames.add("sqldbmsname");
    driverPropertyNames.add("sslcert");
    driverPropertyNames.add("supportaccesslinkedmode");
    driverPropertyNames.add("supportenhancedsql");
    driverPropertyNames.add("supportnativedatatype");
    driverPropertyNames.add("supportscatalogsintabledefinitions");
    driverPropertyNames.add("supportsschemasintabledefinitions");
    driverPropertyNames.add("testpooledconnection");
    driverPropertyNames.add("throwskeynotfound");
    driverPropertyNames.add("timestringformat");
    driverPropertyNames.add("tokenstorecontext");
    driverPropertyNames.add("transactionasbatch");
    driverPropertyNames.add("uid");
    driverPropertyNames.add("url");
    driverPropertyNames.add("usecacheinaccesslinkedmode");
    driverPropertyNames.add("usecolumnlabelascolumnname");
    driverPropertyNames.add("useinternalsecurityapi");
    driverPropertyNames.add("useplatformsslvalidator");
    driverPropertyNames.add("user");
    driverPropertyNames.add("useragent");
    driverPropertyNames.add("userid");
    driverPropertyNames.add("username");
    driverPropertyNames.add("userviewsschemaname");
    driverPropertyNames.add("validatestoredprocedureparameters");
    driverPropertyNames.add("webservertimeout");
    return driverPropertyNames;
  }

  /**
   * Returns null for URLs that acceptsURL rejects, a null URL included; under the JDBC contract
   * this lets DriverManager try other drivers. For accepted URLs the settings are filled in a
   * fixed order where later writes win. That makes URL values override given Properties, and given
   * Properties override definition defaults.
   */
  @Override
  public Connection connect(String name, Properties givenProps) throws SQLException {
    if (!acceptsURL(name)) {
      return null;
    }

    // The allowed-name set is rebuilt on every call. It holds the connection-specific names listed
    // here plus every name from getDriverPropertyNames, all already in normalised lower-case form,
    // so they compare directly with normalised user names.
    HashSet<String> specificProperties = new HashSet<String>();
    specificProperties.add("authscheme");
    specificProperties.add("autocache");
    specificProperties.add("awsworkloadidentityconfig");
    specificProperties.add("azureworkloadidentityconfig");
    specificProperties.add("browsableschemas");
    specificProperties.add("buckets");
    specificProperties.add("cacheconnection");
    specificProperties.add("cachedriver");
    specificProperties.add("cachelocation");
    specificProperties.add("cachemetadata");
    specificProperties.add("cachetolerance");
    specificProperties.add("callbackurl");
    specificProperties.add("connectionlifetime");
    specificProperties.add("connectonopen");
    specificProperties.add("delegatedserviceaccounts");
    specificProperties.add("firewallpassword");
    specificProperties.add("firewallport");
    specificProperties.add("firewallserver");
    specificProperties.add("firewalltype");
    specificProperties.add("firewalluser");
    specificProperties.add("initiateoauth");
    specificProperties.add("location");
    specificProperties.add("logfile");
    specificProperties.add("logmodules");
    specificProperties.add("maxlogfilecount");
    specificProperties.add("maxlogfilesize");
    specificProperties.add("maxrows");
    specificProperties.add("oauthaccesstoken");
    specificProperties.add("oauthclientid");
    specificProperties.add("oauthclientsecret");
    specificProperties.add("oauthexpiresin");
    specificProperties.add("oauthjwtcert");
    specificProperties.add("oauthjwtcertpassword");
    specificProperties.add("oauthjwtcertsubject");
    specificProperties.add("oauthjwtcerttype");
    specificProperties.add("oauthjwtissuer");
    specificProperties.add("oauthjwtsubject");
    specificProperties.add("oauthrefreshtoken");
    specificProperties.add("oauthsettingslocation");
    specificProperties.add("oauthtokentimestamp");
    specificProperties.add("oauthverifier");
    specificProperties.add("offline");
    specificProperties.add("other");
    specificProperties.add("poolidletimeout");
    specificProperties.add("poolmaxsize");
    specificProperties.add("poolminsize");
    specificProperties.add("poolwaittime");
    specificProperties.add("projectid");
    specificProperties.add("proxyauthscheme");
    specificProperties.add("proxyautodetect");
    specificProperties.add("proxyexceptions");
    specificProperties.add("proxypassword");
    specificProperties.add("proxyport");
    specificProperties.add("proxyserver");
    specificProperties.add("proxyssltype");
    specificProperties.add("proxyuser");
    specificProperties.add("pseudocolumns");
    specificProperties.add("requestingserviceaccount");
    specificProperties.add("rtk");
    specificProperties.add("scope");
    specificProperties.add("simpleuploadlimit");
    specificProperties.add("sslservercert");
    specificProperties.add("tables");
    specificProperties.add("timeout");
    specificProperties.add("useconnectionpooling");
    specificProperties.add("userdefinedviews");
    specificProperties.add("verbosity");
    specificProperties.add("views");
    specificProperties.add("workloadpoolid");
    specificProperties.add("workloadprojectid");
    specificProperties.add("workloadproviderid");
    // The list is kept in properties because it is used again after the definitions loop, where
    // these driver-level names are copied into the settings table.
    ArrayList<String> properties = getDriverPropertyNames();
    for (String property : properties) {
      specificProperties.add(property);
    }

    // rpDef stays null unless a product-prefixed URL matches. That null later selects the fallback
    // "jdbc" definitions and also turns off the early copy of the given Properties into
    // lowOrdinalConfigProps.
    PropertyDefinitions rpDef = null;
    String propertiesString = "";
    boolean forConfig = false;
    // The config form is tested first because it also starts with the long prefix and would
    // otherwise be caught by the next branch. Matching it sets forConfig, which later forces
    // driverconfigonly=true. Example: a config-form URL ending in "config:ProjectId=p" leaves
    // propertiesString as "ProjectId=p".
    if (name.toLowerCase().startsWith("jdbc:cdata:googlecloudstorage:config:")) {
      propertiesString = name.substring("jdbc:cdata:googlecloudstorage:config:".length());
      forConfig = true;
    } else if (name.toLowerCase().startsWith("jdbc:cdata:googlecloudstorage:") && name.length() > "jdbc:cdata:googlecloudstorage:".length()) {
      propertiesString = name.substring("jdbc:cdata:googlecloudstorage:".length());
    } else if (name.toLowerCase().startsWith("jdbc:googlecloudstorage:") && name.length() > "jdbc:googlecloudstorage:".length()) {
      propertiesString = name.substring("jdbc:googlecloudstorage:".length());
    } else {
      String protocol = name.toLowerCase();
      // For a product-prefixed URL, the matching prefix also selects that product's definitions
      // from ProductRegistry. The first index that matches wins and the loop stops there.
      for (int i = 1; i < productPrefixes.length; i++) {
        String prefix = productPrefixes[i] + ":jdbc:googlecloudstorage:";
        String strongPrefix = productPrefixes[i] + ":jdbc:cdata:googlecloudstorage:";
        // For one registry prefix the two forms differ right after "jdbc:", so at most one of
        // these two branches can match it.
        if (protocol.startsWith(prefix)) {
          propertiesString = name.substring(prefix.length());
          rpDef = ProductRegistry.getDefinitions(productPrefixes[i]);
          break;
        } else if (protocol.startsWith(strongPrefix)) {
          propertiesString = name.substring(strongPrefix.length());
          rpDef = ProductRegistry.getDefinitions(productPrefixes[i]);
          break;
        }
      }
    }

    // The marker is matched case-sensitively against the original URL text, directly after the
    // prefix. Example: "jdbc:googlecloudstorage:novalidation:ProjectId=p" sets require to false
    // and leaves "ProjectId=p", so names from neither source are checked. "NoValidation:" in any
    // other case is not stripped.
    boolean require = true;
    if (propertiesString.startsWith("novalidation:")) {
      require = false;
      propertiesString = propertiesString.substring("novalidation:".length());
    }

    // Three tables are kept. props holds the given Properties under normalised names and is passed
    // to the initializer. origProps records values from both the Properties and the URL under
    // normalised names. lowOrdinalConfigProps is the merged table the settings are built from.
    Properties props = new Properties();
    Hashtable lowOrdinalConfigProps = new Hashtable();
    Hashtable origProps = new Hashtable();
    // Normalisation removes spaces, lower-cases the name, then removes underscores unless the name
    // starts with "_persist_". Example: "Project_Id " becomes "projectid". "_persist_Token"
    // becomes "_persist_token", keeps its underscores and skips validation.
    for (Iterator it = givenProps.keySet().iterator(); it.hasNext();) {
      String propName = (String) it.next();
      String propNameLower = propName.replace(" ", "").toLowerCase();
      if (!propNameLower.startsWith("_persist_")) {
        propNameLower = propNameLower.replace("_", "");
        if (require) {
          // This call sits outside the try block below, so anything it throws reaches the caller
          // directly and is not passed through DriverUtils.toSQLException.
          validatePropertyName(specificProperties, propNameLower.toLowerCase());
        }
      }

      // Keys that differ only in case, spaces or underscores collapse into one entry here. Which
      // of their values survives depends on the iteration order of the Properties keys.
      props.put(propNameLower, givenProps.get(propName));
      origProps.put(propNameLower, givenProps.get(propName));
      // With product definitions, every given property is copied before the definitions loop.
      // Names that the definitions do not list therefore still reach the settings, and InputStream
      // values stay objects.
      if (rpDef != null) {
        putObjectValue(lowOrdinalConfigProps, propNameLower, props.get(propNameLower));
      }
    }

    // isDef records whether product-specific definitions were found before rpDef is replaced by
    // the fallback, because the loop below needs to tell the two cases apart.
    boolean isDef = true;
    if (rpDef == null) {
      isDef = false;
      rpDef = ProductRegistry.getDefinitions("jdbc");
    }

    // This exception is thrown outside the try, so it reaches the caller with this exact message.
    if (rpDef == null) {
      throw new SQLException("No property definitions found for product: jdbc");
    }

    boolean notCommon;
    // Each call to next advances the definitions cursor, so one pass consumes them. Column 0 is
    // the property name and column 3 its default; buildPropertyInfos reports the same column 3 as
    // the value.
    while (rpDef.next()) {
      notCommon = !rpDef.isCommon();
      // with the fallback "jdbc" definitions only the flagged entries are used
      if (!isDef & notCommon) {
        continue;
      }

      // Writes the given value when props has the key, and otherwise the definition default when
      // that default is not null. The key is column 0 lower-cased. It matches props only when the
      // definition name contains no spaces or underscores, because props keys have had those
      // removed.
      putPropertyValue(lowOrdinalConfigProps, rpDef.get(0), props, rpDef.get(0).toLowerCase(), rpDef.get(3));
    }

    // A null default means driver-level names the caller did not supply are left out of the
    // settings entirely. Supplied ones are written with their given value.
    for (String propName : properties) {
      putPropertyValue(lowOrdinalConfigProps, propName, props, propName.toLowerCase(), null);
    }

    try {
      // URL properties are parsed only after the given Properties are merged, and put overwrites,
      // so the URL wins on a clash. Example: Properties ProjectId=a and URL ProjectId=b leave
      // projectid=b in both lowOrdinalConfigProps and origProps, while props still holds a.
      String connStr = DriverUtils.toConnectionString(propertiesString);
      Hashtable connObj = PropertyParser.parse(connStr);
      Enumeration p = connObj.keys();
      String key = "";
      String val = "";
      while (p.hasMoreElements()) {
        key = (String) p.nextElement();
        val = (String) connObj.get(key);
        // Values are trimmed, and names go through the same normalisation and the same optional
        // validation as the Properties names above.
        val = val.trim();
        key = key.replace(" ", "").toLowerCase();
        if (!key.startsWith("_persist_")) {
          key = key.replace("_", "");
          if (require) {
            validatePropertyName(specificProperties, key.toLowerCase());
          }
        }

        // Unlike values from the Properties, URL values are always stored as trimmed strings, with
        // no InputStream handling.
        lowOrdinalConfigProps.put(key, val);
        origProps.put(key, val);
      }

      // The fallback is consulted only after both sources are merged. A non-empty rtk from the URL
      // or the Properties keeps its value. A missing or empty one is replaced by the value last
      // passed to setRTK.
      if (runtimeKey != null) {
        if (lowOrdinalConfigProps.get("rtk") == null || lowOrdinalConfigProps.get("rtk").toString().isEmpty()) {
          lowOrdinalConfigProps.put("rtk", runtimeKey);
        }
      }

      // This runs after all merging, so a config-form URL forces the flag to true even if the
      // caller passed driverconfigonly=false.
      if (forConfig) {
        lowOrdinalConfigProps.put("DriverConfigOnly".toLowerCase(), "true");
      }

      // The settings receive the merged table and the raw origProps. If ConnectionManager returned
      // anything other than a ConnectionSettings, the cast would throw, and the catch below would
      // turn that into a SQLException.
      ConnectionSettings connectionSettings = (ConnectionSettings) ConnectionManager.getInstance().createSettings("JDBC Driver", connStr, lowOrdinalConfigProps, origProps);
      GoogleCloudStorageConnection connNew = new GoogleCloudStorageConnection(connectionSettings);
      // initialize receives props, which carries only the normalised given Properties and none of
      // the URL values or defaults. setUrl then records the URL exactly as it was passed, with its
      // prefix and case.
      ConnectionInitializer connInitializer = (ConnectionInitializer) DriverUtils.unwrap(connNew);
      connInitializer.initialize(this, props);
      connInitializer.setUrl(name);
      // The caller gets connNew itself, not the unwrapped initializer.
      return connNew;
    } catch (Exception ex) {
      throw DriverUtils.toSQLException(ex);
    }

  }

  /**
   * Together with getMinorVersion, this reports driver version 26.0.
   */
  @Override
  public int getMajorVersion() {
    return 26;
  }

  @Override
  public int getMinorVersion() {
    return 0;
  }

  /**
   * Describes the supported properties without connecting. Product-prefixed URLs return that
   * product's definitions and ignore both info and the URL's own values. Other URLs get a fixed
   * list in a fixed order. Each entry takes its value from the URL first, then from info, then
   * from a built-in default.
   */
  @Override
  public DriverPropertyInfo[] getPropertyInfo(String name, Properties info) throws SQLException {
    // A null info is treated as empty, so every entry not set in the URL shows its default.
    if (info == null) {
      info = new Properties();
    }
    // Names in info are normalised as connect does, so the lower-case lookups below find them.
    Properties lowerInfo = new Properties();
    for (String infoName : info.stringPropertyNames()) {
      lowerInfo.setProperty(infoName.replace(" ", "").toLowerCase().replace("_", ""), info.getProperty(infoName));
    }
    info = lowerInfo;
    // Uses the same prefix parsing as connect but has no novalidation handling. A "novalidation:"
    // marker therefore stays at the front of propertiesString.
    String propertiesString = "";
    if (name.toLowerCase().startsWith("jdbc:cdata:googlecloudstorage:config:")) {
      propertiesString = name.substring("jdbc:cdata:googlecloudstorage:config:".length());
    } else if (name.toLowerCase().startsWith("jdbc:cdata:googlecloudstorage:") && name.length() > "jdbc:cdata:googlecloudstorage:".length()) {
      propertiesString = name.substring("jdbc:cdata:googlecloudstorage:".length());
    } else if (name.toLowerCase().startsWith("jdbc:googlecloudstorage:") && name.length() > "jdbc:googlecloudstorage:".length()) {
      propertiesString = name.substring("jdbc:googlecloudstorage:".length());
    } else {
      String protocol = name.toLowerCase();
      for (int i = 1; i < productPrefixes.length; i++) {
        if (protocol.startsWith(productPrefixes[i] + ":jdbc:googlecloudstorage:") || protocol.startsWith(productPrefixes[i] + ":jdbc:cdata:googlecloudstorage:")) {
          // Returns straight away with the product definitions. The fixed list below is built only
          // for the two standard prefixes and for URLs that match no prefix.
          return buildPropertyInfos(ProductRegistry.getDefinitions(productPrefixes[i]));
        }
      }
    }

    Hashtable connObj = new Hashtable();
    String connStr = "";
    // Only standard-prefix URLs are parsed, config form included. For any other URL, connObj stays
    // empty and every entry comes from info or a default. Parse failures are rethrown as
    // SQLException.
    if (name != null && (name.toLowerCase().startsWith("jdbc:googlecloudstorage:") || name.toLowerCase().startsWith("jdbc:cdata:googlecloudstorage:"))) {
      try {
        connStr = DriverUtils.toConnectionString(propertiesString);
        connObj = PropertyParser.parse(connStr);
      } catch (Exception ex) {
        throw DriverUtils.toSQLException(ex);
      }

    }

    // fixedProps maps each normalised URL name to an entry that already holds the URL value, and
    // the blocks below look up their lower-cased display name here. Example: "Project_Id=p1" in
    // the URL gives key "projectid", so ProjectId reports "p1" whatever info says. URL names that
    // no block asks for are left out of the result.
    Hashtable fixedProps = new Hashtable();
    Enumeration p = connObj.keys();
    String key = "";
    String val = "";
    while (p.hasMoreElements()) {
      key = (String) p.nextElement();
      val = (String) connObj.get(key);
      val = val.trim();
      fixedProps.put(key.replace(" ", "").toLowerCase().replace("_", ""), new PropertyEntry(key, val, false, null, null));
    }

    // Each block assigns propName, propValue, propDesc, propChoices, propRequired and key before
    // building its entry, so nothing carries over from the previous property.
    List<PropertyEntry> props = new ArrayList<PropertyEntry>();
    String propName = "";
    String propValue = "";
    String propDesc = "";
    String[] propChoices = null;
    boolean propRequired = false;

    // All five choices of AuthScheme survive the length test below. The default "OAuth" is used
    // only when neither the URL nor info sets the property.
    propName = "AuthScheme";
    propValue = info.getProperty("authscheme", "OAuth").toString();
    propDesc = "Specifies the authentication method used to connect to Google Cloud Storage.";
    propChoices = "OAuth,OAuthJWT,GCPInstanceAccount,AWSWorkloadIdentity,AzureWorkloadIdentity".split(",");
    propRequired = false;
    key = propName.toLowerCase();

    PropertyEntry e = null;
    // An entry taken from the URL is reused: its name, description, required flag and choices are
    // replaced with the fixed values, and only the URL value is kept. Otherwise a new entry takes
    // its value from info or from the default.
    if (fixedProps.containsKey(key)) {
      e = (PropertyEntry) fixedProps.get(key);
      e.description = propDesc;
      e.name = propName;
      e.required = propRequired;
      // Choices are kept only when the split gives more than one element. "".split(",") yields a
      // single empty string, so a property with no listed choices reports null. Example: the
      // AuthScheme string splits into 5 elements and is kept as the choice list.
      e.choices = (propChoices.length == 1) ? null : propChoices;
    } else {
      e = new PropertyEntry(propName, propValue, propRequired, propDesc,
          (propChoices.length == 1) ? null : propChoices);
    }
    props.add(e);

    // ProjectId is reported as required even when the URL already supplies a value. The flag is
    // fixed here and does not depend on any other entry.
    propName = "ProjectId";
    propValue = info.getProperty("projectid", "").toString();
    propDesc = "The Id of the project where your Google Cloud Storage instance resides.";
    propChoices = "".split(",");
    propRequired = true;
    key = propName.toLowerCase();

    e = null;
    if (fixedProps.containsKey(key)) {
      e = (PropertyEntry) fixedProps.get(key);
      e.description = propDesc;
      e.name = propName;
      e.required = propRequired;
      e.choices = (propChoices.length == 1) ? null : propChoices;
    } else {
      e = new PropertyEntry(propName, propValue, propRequired, propDesc,
          (propChoices.length == 1) ? null : propChoices);
    }
    props.add(e);

    propName = "Buckets";
    propValue = info.getProperty("buckets", "").toString();
    propDesc = "This property specifies the bucket to connect to. Multiple buckets can be specified by separating each one with a comma.";
    propChoices = "".split(",");
    propRequired = false;
    key = propName.toLowerCase();

    e = null;
    if (fixedProps.containsKey(key)) {
      e = (PropertyEntry) fixedProps.get(key);
      e.description = propDesc;
      e.name = propName;
      e.required = propRequired;
      e.choices = (propChoices.length == 1) ? null : propChoices;
    } else {
      e = new PropertyEntry(propName, propValue, propRequired, propDesc,
          (propChoices.length == 1) ? null : propChoices);
    }
    props.add(e);

    propName = "InitiateOAuth";
    propValue = info.getProperty("initiateoauth", "OFF").toString();
    propDesc = "Specifies the process for obtaining or refreshing the OAuth access token, which maintains user access while an authenticated, authorized user is working.";
    propChoices = "OFF,REFRESH,GETANDREFRESH".split(",");
    propRequired = false;
    key = propName.toLowerCase();

    e = null;
    if (fixedProps.containsKey(key)) {
      e = (PropertyEntry) fixedProps.get(key);
      e.description = propDesc;
      e.name = propName;
      e.required = propRequired;
      e.choices = (propChoices.length == 1) ? null : propChoices;
    } else {
      e = new PropertyEntry(propName, propValue, propRequired, propDesc,
          (propChoices.length == 1) ? null : propChoices);
    }
    props.add(e);

    propName = "OAuthClientId";
    propValue = info.getProperty("oauthclientid", "").toString();
    propDesc = "Specifies the client ID (also known as the consumer key) assigned to your custom OAuth application. This ID is required to identify the application to the OAuth authorization server during authentication.";
    propChoices = "".split(",");
    // OAuthClientId, like OAuthClientSecret and OAuthAccessToken below, is flagged required
    // whatever AuthScheme is set to. The required flags are constants and are not derived from the
    // chosen scheme.
    propRequired = true;
    key = propName.toLowerCase();

    e = null;
    if (fixedProps.containsKey(key)) {
      e = (PropertyEntry) fixedProps.get(key);
      e.description = propDesc;
      e.name = propName;
      e.required = propRequired;
      e.choices = (propChoices.length == 1) ? null : propChoices;
    } else {
      e = new PropertyEntry(propName, propValue, propRequired, propDesc,
          (propChoices.length == 1) ? null : propChoices);
    }
    props.add(e);

    propName = "OAuthClientSecret";
    propValue = info.getProperty("oauthclientsecret", "").toString();
    propDesc = "Specifies the client secret assigned to your custom OAuth application. This confidential value is used to authenticate the application to the OAuth authorization server. (Custom OAuth applications only.).";
    propChoices = "".split(",");
    propRequired = true;
    key = propName.toLowerCase();

    e = null;
    if (fixedProps.containsKey(key)) {
      e = (PropertyEntry) fixedProps.get(key);
      e.description = propDesc;
      e.name = propName;
      e.required = propRequired;
      e.choices = (propChoices.length == 1) ? null : propChoices;
    } else {
      e = new PropertyEntry(propName, propValue, propRequired, propDesc,
          (propChoices.length == 1) ? null : propChoices);
    }
    props.add(e);

    propName = "OAuthAccessToken";
    propValue = info.getProperty("oauthaccesstoken", "").toString();
    propDesc = "Specifies the OAuth access token used to authenticate requests to the data source. This token is issued by the authorization server after a successful OAuth exchange.";
    propChoices = "".split(",");
    propRequired = true;
    key = propName.toLowerCase();

    e = null;
    if (fixedProps.containsKey(key)) {
      e = (PropertyEntry) fixedProps.get(key);
      e.description = propDesc;
      e.name = propName;
      e.required = propRequired;
      e.choices = (propChoices.length == 1) ? null : propChoices;
    } else {
      e = new PropertyEntry(propName, propValue, propRequired, propDesc,
          (propChoices.length == 1) ? null : propChoices);
    }
    props.add(e);

    propName = "DelegatedServiceAccounts";
    propValue = info.getProperty("delegatedserviceaccounts", "").toString();
    propDesc = "Specifies a space-delimited list of service account emails for delegated requests.";
    propChoices = "".split(",");
    propRequired = false;
    key = propName.toLowerCase();

    e = null;
    if (fixedProps.containsKey(key)) {
      e = (PropertyEntry) fixedProps.get(key);
      e.description = propDesc;
      e.name = propName;
      e.required = propRequired;
      e.choices = (propChoices.length == 1) ? null : propChoices;
    } else {
      e = new PropertyEntry(propName, propValue, propRequired, propDesc,
          (propChoices.length == 1) ? null : propChoices);
    }
    props.add(e);

    propName = "RequestingServiceAccount";
    propValue = info.getProperty("requestingserviceaccount", "").toString();
    propDesc = "Specifies a service account email to make a delegated request.";
    propChoices = "".split(",");
    propRequired = false;
    key = propName.toLowerCase();

    e = null;
    if (fixedProps.containsKey(key)) {
      e = (PropertyEntry) fixedProps.get(key);
      e.description = propDesc;
      e.name = propName;
      e.required = propRequired;
      e.choices = (propChoices.length == 1) ? null : propChoices;
    } else {
      e = new PropertyEntry(propName, propValue, propRequired, propDesc,
          (propChoices.length == 1) ? null : propChoices);
    }
    props.add(e);

    propName = "OAuthSettingsLocation";
    // The default path is reported as plain text with %APPDATA% unexpanded. No environment lookup
    // happens here.
    propValue = info.getProperty("oauthsettingslocation", "%APPDATA%\\ExampleVendor\\GoogleCloudStorage Data Provider\\OAuthSettings.txt").toString();
    propDesc = "Specifies the location of the settings file where OAuth values are saved.";
    propChoices = "".split(",");
    propRequired = false;
    key = propName.toLowerCase();

    e = null;
    if (fixedProps.containsKey(key)) {
      e = (PropertyEntry) fixedProps.get(key);
      e.description = propDesc;
      e.name = propName;
      e.required = propRequired;
      e.choices = (propChoices.length == 1) ? null : propChoices;
    } else {
      e = new PropertyEntry(propName, propValue, propRequired, propDesc,
          (propChoices.length == 1) ? null : propChoices);
    }
    props.add(e);

    propName = "CallbackURL";
    // The callback default is a literal string; this method does not check it as a URL.
    propValue = info.getProperty("callbackurl", "http://127.0.0.1/").toString();
    propDesc = "Identifies the URL users return to after authenticating to Google Cloud Storage via OAuth (Custom OAuth applications only).";
    propChoices = "".split(",");
    propRequired = false;
    key = propName.toLowerCase();

    e = null;
    if (fixedProps.containsKey(key)) {
      e = (PropertyEntry) fixedProps.get(key);
      e.description = propDesc;
      e.name = propName;
      e.required = propRequired;
      e.choices = (propChoices.length == 1) ? null : propChoices;
    } else {
      e = new PropertyEntry(propName, propValue, propRequired, propDesc,
          (propChoices.length == 1) ? null : propChoices);
    }
    props.add(e);

    propName = "Scope";
    propValue = info.getProperty("scope", "").toString();
    propDesc = "Specifies the scope of the authenticating user's access to the application, to ensure they get appropriate access to data.  If a custom OAuth application is needed, this is generally specified at the time the application is created.";
    propChoices = "".split(",");
    propRequired = false;
    key = propName.toLowerCase();

    e = null;
    if (fixedProps.containsKey(key)) {
      e = (PropertyEntry) fixedProps.get(key);
      e.description = propDesc;
      e.name = propName;
      e.required = propRequired;
      e.choices = (propChoices.length == 1) ? null : propChoices;
    } else {
      e = new PropertyEntry(propName, propValue, propRequired, propDesc,
          (propChoices.length == 1) ? null : propChoices);
    }
    props.add(e);

    propName = "OAuthVerifier";
    propValue = info.getProperty("oauthverifier", "").toString();
    propDesc = "Specifies a verifier code returned from the OAuthAuthorizationURL . Used when authenticating to OAuth on a headless server, where a browser can't be launched. Requires both OAuthSettingsLocation and OAuthVerifier to be set.";
    propChoices = "".split(",");
    propRequired = false;
    key = propName.toLowerCase();

    e = null;
    if (fixedProps.containsKey(key)) {
      e = (PropertyEntry) fixedProps.get(key);
      e.description = propDesc;
      e.name = propName;
      e.required = propRequired;
      e.choices = (propChoices.length == 1) ? null : propChoices;
    } else {
      e = new PropertyEntry(propName, propValue, propRequired, propDesc,
          (propChoices.length == 1) ? null : propChoices);
    }
    props.add(e);

    propName = "OAuthRefreshToken";
    propValue = info.getProperty("oauthrefreshtoken", "").toString();
    propDesc = "Specifies the OAuth refresh token used to request a new access token after the original has expired.";
    propChoices = "".split(",");
    propRequired = false;
    key = propName.toLowerCase();

    e = null;
    if (fixedProps.containsKey(key)) {
      e = (PropertyEntry) fixedProps.get(key);
      e.description = propDesc;
      e.name = propName;
      e.required = propRequired;
      e.choices = (propChoices.length == 1) ? null : propChoices;
    } else {
      e = new PropertyEntry(propName, propValue, propRequired, propDesc,
          (propChoices.length == 1) ? null : propChoices);
    }
    props.add(e);

    // The value reported for OAuthExpiresIn is text from the URL or info. Nothing here parses it
    // as a number or compares it with OAuthTokenTimestamp.
    propName = "OAuthExpiresIn";
    propValue = info.getProperty("oauthexpiresin", "").toString();
    propDesc = "Specifies the duration in seconds, of an OAuth Access Token's lifetime. The token can be reissued to keep access alive as long as the user keeps working.";
    propChoices = "".split(",");
    propRequired = false;
    key = propName.toLowerCase();

    e = null;
    if (fixedProps.containsKey(key)) {
      e = (PropertyEntry) fixedProps.get(key);
      e.description = propDesc;
      e.name = propName;
      e.required = propRequired;
      e.choices = (propChoices.length == 1) ? null : propChoices;
    } else {
      e = new PropertyEntry(propName, propValue, propRequired, propDesc,
          (propChoices.length == 1) ? null : propChoices);
    }
    props.add(e);

    propName = "OAuthTokenTimestamp";
    propValue = info.getProperty("oauthtokentimestamp", "").toString();
    propDesc = "Displays a Unix epoch timestamp in milliseconds that shows how long ago the current access token was created.";
    propChoices = "".split(",");
    propRequired = false;
    key = propName.toLowerCase();

    e = null;
    if (fixedProps.containsKey(key)) {
      e = (PropertyEntry) fixedProps.get(key);
      e.description = propDesc;
      e.name = propName;
      e.required = propRequired;
      e.choices = (propChoices.length == 1) ? null : propChoices;
    } else {
      e = new PropertyEntry(propName, propValue, propRequired, propDesc,
          (propChoices.length == 1) ? null : propChoices);
    }
    props.add(e);

    propName = "OAuthJWTCert";
    propValue = info.getProperty("oauthjwtcert", "").toString();
    propDesc = "Supplies the name of the client certificate's JWT Certificate store.";
    propChoices = "".split(",");
    propRequired = false;
    key = propName.toLowerCase();

    e = null;
    if (fixedProps.containsKey(key)) {
      e = (PropertyEntry) fixedProps.get(key);
      e.description = propDesc;
      e.name = propName;
      e.required = propRequired;
      e.choices = (propChoices.length == 1) ? null : propChoices;
    } else {
      e = new PropertyEntry(propName, propValue, propRequired, propDesc,
          (propChoices.length == 1) ? null : propChoices);
    }
    props.add(e);

    propName = "OAuthJWTCertType";
    propValue = info.getProperty("oauthjwtcerttype", "USER").toString();
    propDesc = "Identifies the type of key store containing the JWT Certificate.";
    // This long list splits into many elements, so it is kept as the choice list. The default
    // "USER" is its first element.
    propChoices = "USER,MACHINE,PFXFILE,PFXBLOB,JKSFILE,JKSBLOB,PEMKEY_FILE,PEMKEY_BLOB,PUBLIC_KEY_FILE,PUBLIC_KEY_BLOB,SSHPUBLIC_KEY_FILE,SSHPUBLIC_KEY_BLOB,P7BFILE,PPKFILE,XMLFILE,XMLBLOB,BCFKSFILE,BCFKSBLOB,GOOGLEJSON,GOOGLEJSONBLOB".split(",");
    propRequired = false;
    key = propName.toLowerCase();

    e = null;
    if (fixedProps.containsKey(key)) {
      e = (PropertyEntry) fixedProps.get(key);
      e.description = propDesc;
      e.name = propName;
      e.required = propRequired;
      e.choices = (propChoices.length == 1) ? null : propChoices;
    } else {
      e = new PropertyEntry(propName, propValue, propRequired, propDesc,
          (propChoices.length == 1) ? null : propChoices);
    }
    props.add(e);

    propName = "OAuthJWTCertPassword";
    propValue = info.getProperty("oauthjwtcertpassword", "").toString();
    propDesc = "Provides the password for the OAuth JWT certificate used to access a password-protected certificate store. If the certificate store does not require a password, leave this property blank.";
    propChoices = "".split(",");
    propRequired = false;
    key = propName.toLowerCase();

    e = null;
    if (fixedProps.containsKey(key)) {
      e = (PropertyEntry) fixedProps.get(key);
      e.description = propDesc;
      e.name = propName;
      e.required = propRequired;
      e.choices = (propChoices.length == 1) ? null : propChoices;
    } else {
      e = new PropertyEntry(propName, propValue, propRequired, propDesc,
          (propChoices.length == 1) ? null : propChoices);
    }
    props.add(e);

    propName = "OAuthJWTCertSubject";
    // The default "*" is reported when nothing is supplied; it is a literal value here, not a
    // pattern expanded by this method.
    propValue = info.getProperty("oauthjwtcertsubject", "*").toString();
    propDesc = "Identifies the subject of the OAuth JWT certificate used to locate a matching certificate in the store. Supports partial matches and the wildcard '*' to select the first certificate.";
    propChoices = "".split(",");
    propRequired = false;
    key = propName.toLowerCase();

    e = null;
    if (fixedProps.containsKey(key)) {
      e = (PropertyEntry) fixedProps.get(key);
      e.description = propDesc;
      e.name = propName;
      e.required = propRequired;
      e.choices = (propChoices.length == 1) ? null : propChoices;
    } else {
      e = new PropertyEntry(propName, propValue, propRequired, propDesc,
          (propChoices.length == 1) ? null : propChoices);
    }
    props.add(e);

    propName = "OAuthJWTIssuer";
    propValue = info.getProperty("oauthjwtissuer", "").toString();
    propDesc = "The issuer of the Java Web Token.";
    propChoices = "".split(",");
    propRequired = false;
    key = propName.toLowerCase();

    e = null;
    if (fixedProps.containsKey(key)) {
      e = (PropertyEntry) fixedProps.get(key);
      e.description = propDesc;
      e.name = propName;
      e.required = propRequired;
      e.choices = (propChoices.length == 1) ? null : propChoices;
    } else {
      e = new PropertyEntry(propName, propValue, propRequired, propDesc,
          (propChoices.length == 1) ? null : propChoices);
    }
    props.add(e);

    propName = "OAuthJWTSubject";
    propValue = info.getProperty("oauthjwtsubject", "").toString();
    propDesc = "The user subject for which the application is requesting delegated access.";
    propChoices = "".split(",");
    propRequired = false;
    key = propName.toLowerCase();

    e = null;
    if (fixedProps.containsKey(key)) {
      e = (PropertyEntry) fixedProps.get(key);
      e.description = propDesc;
      e.name = propName;
      e.required = propRequired;
      e.choices = (propChoices.length == 1) ? null : propChoices;
    } else {
      e = new PropertyEntry(propName, propValue, propRequired, propDesc,
          (propChoices.length == 1) ? null : propChoices);
    }
    props.add(e);

    propName = "SSLServerCert";
    propValue = info.getProperty("sslservercert", "").toString();
    propDesc = "Specifies the certificate to be accepted from the server when connecting using TLS/SSL.";
    propChoices = "".split(",");
    propRequired = false;
    key = propName.toLowerCase();

    e = null;
    if (fixedProps.containsKey(key)) {
      e = (PropertyEntry) fixedProps.get(key);
      e.description = propDesc;
      e.name = propName;
      e.required = propRequired;
      e.choices = (propChoices.length == 1) ? null : propChoices;
    } else {
      e = new PropertyEntry(propName, propValue, propRequired, propDesc,
          (propChoices.length == 1) ? null : propChoices);
    }
    props.add(e);

    propName = "FirewallType";
    // The default "NONE" is one of the four listed choices, so tools that restrict input to the
    // choices still accept the default.
    propValue = info.getProperty("firewalltype", "NONE").toString();
    propDesc = "Specifies the protocol the provider uses to tunnel traffic through a proxy-based firewall.";
    propChoices = "NONE,TUNNEL,SOCKS4,SOCKS5".split(",");
    propRequired = false;
    key = propName.toLowerCase();

    e = null;
    if (fixedProps.containsKey(key)) {
      e = (PropertyEntry) fixedProps.get(key);
      e.description = propDesc;
      e.name = propName;
      e.required = propRequired;
      e.choices = (propChoices.length == 1) ? null : propChoices;
    } else {
      e = new PropertyEntry(propName, propValue, propRequired, propDesc,
          (propChoices.length == 1) ? null : propChoices);
    }
    props.add(e);

    propName = "FirewallServer";
    propValue = info.getProperty("firewallserver", "").toString();
    propDesc = "Identifies the IP address, DNS name, or host name of a proxy used to traverse a firewall and relay user queries to network resources.";
    propChoices = "".split(",");
    propRequired = false;
    key = propName.toLowerCase();

    e = null;
    if (fixedProps.containsKey(key)) {
      e = (PropertyEntry) fixedProps.get(key);
      e.description = propDesc;
      e.name = propName;
      e.required = propRequired;
      e.choices = (propChoices.length == 1) ? null : propChoices;
    } else {
      e = new PropertyEntry(propName, propValue, propRequired, propDesc,
          (propChoices.length == 1) ? null : propChoices);
    }
    props.add(e);

    propName = "FirewallPort";
    // The port default is the string "0". Values from the URL or info are passed through without
    // any range or number check.
    propValue = info.getProperty("firewallport", "0").toString();
    propDesc = "Specifies the TCP port to be used for a proxy-based firewall.";
    propChoices = "".split(",");
    propRequired = false;
    key = propName.toLowerCase();

    e = null;
    if (fixedProps.containsKey(key)) {
      e = (PropertyEntry) fixedProps.get(key);
      e.description = propDesc;
      e.name = propName;
      e.required = propRequired;
      e.choices = (propChoices.length == 1) ? null : propChoices;
    } else {
      e = new PropertyEntry(propName, propValue, propRequired, propDesc,
          (propChoices.length == 1) ? null : propChoices);
    }
    props.add(e);

    propName = "FirewallUser";
    propValue = info.getProperty("firewalluser", "").toString();
    propDesc = "Identifies the user ID of the account authenticating to a proxy-based firewall.";
    propChoices = "".split(",");
    propRequired = false;
    key = propName.toLowerCase();

    e = null;
    if (fixedProps.containsKey(key)) {
      e = (PropertyEntry) fixedProps.get(key);
      e.description = propDesc;
      e.name = propName;
      e.required = propRequired;
      e.choices = (propChoices.length == 1) ? null : propChoices;
    } else {
      e = new PropertyEntry(propName, propValue, propRequired, propDesc,
          (propChoices.length == 1) ? null : propChoices);
    }
    props.add(e);

    propName = "FirewallPassword";
    propValue = info.getProperty("firewallpassword", "").toString();
    propDesc = "Specifies the password of the user account authenticating to a proxy-based firewall.";
    propChoices = "".split(",");
    propRequired = false;
    key = propName.toLowerCase();

    e = null;
    if (fixedProps.containsKey(key)) {
      e = (PropertyEntry) fixedProps.get(key);
      e.description = propDesc;
      e.name = propName;
      e.required = propRequired;
      e.choices = (propChoices.length == 1) ? null : propChoices;
    } else {
      e = new PropertyEntry(propName, propValue, propRequired, propDesc,
          (propChoices.length == 1) ? null : propChoices);
    }
    props.add(e);

    propName = "ProxyAutoDetect";
    // Boolean-like properties such as this one carry no choices, because their empty choice string
    // splits to one element. Tools therefore see "False" as free text rather than as a choice
    // between two values.
    propValue = info.getProperty("proxyautodetect", "False").toString();
    propDesc = "Specifies whether the provider checks your system proxy settings for existing proxy server configurations, rather than using a manually specified proxy server.";
    propChoices = "".split(",");
    propRequired = false;
    key = propName.toLowerCase();

    e = null;
    if (fixedProps.containsKey(key)) {
      e = (PropertyEntry) fixedProps.get(key);
      e.description = propDesc;
      e.name = propName;
      e.required = propRequired;
      e.choices = (propChoices.length == 1) ? null : propChoices;
    } else {
      e = new PropertyEntry(propName, propValue, propRequired, propDesc,
          (propChoices.length == 1) ? null : propChoices);
    }
    props.add(e);

    propName = "ProxyServer";
    propValue = info.getProperty("proxyserver", "").toString();
    propDesc = "Identifies the hostname or IP address of the proxy server through which you want to route HTTP traffic.";
    propChoices = "".split(",");
    propRequired = false;
    key = propName.toLowerCase();

    e = null;
    if (fixedProps.containsKey(key)) {
      e = (PropertyEntry) fixedProps.get(key);
      e.description = propDesc;
      e.name = propName;
      e.required = propRequired;
      e.choices = (propChoices.length == 1) ? null : propChoices;
    } else {
      e = new PropertyEntry(propName, propValue, propRequired, propDesc,
          (propChoices.length == 1) ? null : propChoices);
    }
    props.add(e);

    propName = "ProxyPort";
    // The default "80" is reported as text, and only when neither the URL nor info gives a port.
    propValue = info.getProperty("proxyport", "80").toString();
    propDesc = "Identifies the TCP port on your specified proxy server that has been reserved for routing HTTP traffic to and from the client.";
    propChoices = "".split(",");
    propRequired = false;
    key = propName.toLowerCase();

    e = null;
    if (fixedProps.containsKey(key)) {
      e = (PropertyEntry) fixedProps.get(key);
      e.description = propDesc;
      e.name = propName;
      e.required = propRequired;
      e.choices = (propChoices.length == 1) ? null : propChoices;
    } else {
      e = new PropertyEntry(propName, propValue, propRequired, propDesc,
          (propChoices.length == 1) ? null : propChoices);
    }
    props.add(e);

    propName = "ProxyAuthScheme";
    // The default "BASIC" is the first of the five listed choices.
    propValue = info.getProperty("proxyauthscheme", "BASIC").toString();
    propDesc = "Specifies the authentication method the provider uses when authenticating to the proxy server specified in the ProxyServer connection property.";
    propChoices = "BASIC,DIGEST,NONE,NEGOTIATE,NTLM".split(",");
    propRequired = false;
    key = propName.toLowerCase();

    e = null;
    if (fixedProps.containsKey(key)) {
      e = (PropertyEntry) fixedProps.get(key);
      e.description = propDesc;
      e.name = propName;
      e.required = propRequired;
      e.choices = (propChoices.length == 1) ? null : propChoices;
    } else {
      e = new PropertyEntry(propName, propValue, propRequired, propDesc,
          (propChoices.length == 1) ? null : propChoices);
    }
    props.add(e);

    propName = "ProxyUser";
    propValue = info.getProperty("proxyuser", "").toString();
    propDesc = "Provides the username of a user account registered with the proxy server specified in the ProxyServer connection property.";
    propChoices = "".split(",");
    propRequired = false;
    key = propName.toLowerCase();

    e = null;
    if (fixedProps.containsKey(key)) {
      e = (PropertyEntry) fixedProps.get(key);
      e.description = propDesc;
      e.name = propName;
      e.required = propRequired;
      e.choices = (propChoices.length == 1) ? null : propChoices;
    } else {
      e = new PropertyEntry(propName, propValue, propRequired, propDesc,
          (propChoices.length == 1) ? null : propChoices);
    }
    props.add(e);

    propName = "ProxyPassword";
    propValue = info.getProperty("proxypassword", "").toString();
    propDesc = "Specifies the password of the user specified in the ProxyUser connection property.";
    propChoices = "".split(",");
    propRequired = false;
    key = propName.toLowerCase();

    e = null;
    if (fixedProps.containsKey(key)) {
      e = (PropertyEntry) fixedProps.get(key);
      e.description = propDesc;
      e.name = propName;
      e.required = propRequired;
      e.choices = (propChoices.length == 1) ? null : propChoices;
    } else {
      e = new PropertyEntry(propName, propValue, propRequired, propDesc,
          (propChoices.length == 1) ? null : propChoices);
    }
    props.add(e);

    propName = "ProxySSLType";
    // The default "AUTO" is the first of the four listed choices.
    propValue = info.getProperty("proxyssltype", "AUTO").toString();
    propDesc = "Specifies the SSL type to use when connecting to the proxy server specified in the ProxyServer connection property.";
    propChoices = "AUTO,ALWAYS,NEVER,TUNNEL".split(",");
    propRequired = false;
    key = propName.toLowerCase();

    e = null;
    if (fixedProps.containsKey(key)) {
      e = (PropertyEntry) fixedProps.get(key);
      e.description = propDesc;
      e.name = propName;
      e.required = propRequired;
      e.choices = (propChoices.length == 1) ? null : propChoices;
    } else {
      e = new PropertyEntry(propName, propValue, propRequired, propDesc,
          (propChoices.length == 1) ? null : propChoices);
    }
    props.add(e);

    propName = "ProxyExceptions";
    propValue = info.getProperty("proxyexceptions", "").toString();
    propDesc = "Specifies a semicolon-separated list of destination hostnames or IPs that are exempt from connecting through the proxy server set in the ProxyServer connection property.";
    propChoices = "".split(",");
    propRequired = false;
    key = propName.toLowerCase();

    e = null;
    if (fixedProps.containsKey(key)) {
      e = (PropertyEntry) fixedProps.get(key);
      e.description = propDesc;
      e.name = propName;
      e.required = propRequired;
      e.choices = (propChoices.length == 1) ? null : propChoices;
    } else {
      e = new PropertyEntry(propName, propValue, propRequired, propDesc,
          (propChoices.length == 1) ? null : propChoices);
    }
    props.add(e);

    propName = "Logfile";
    propValue = info.getProperty("logfile", "").toString();
    propDesc = "Specifies the file path to the log file where the provider records its activities, such as authentication, query execution, and connection details.";
    propChoices = "".split(",");
    propRequired = false;
    key = propName.toLowerCase();

    e = null;
    if (fixedProps.containsKey(key)) {
      e = (PropertyEntry) fixedProps.get(key);
      e.description = propDesc;
      e.name = propName;
      e.required = propRequired;
      e.choices = (propChoices.length == 1) ? null : propChoices;
    } else {
      e = new PropertyEntry(propName, propValue, propRequired, propDesc,
          (propChoices.length == 1) ? null : propChoices);
    }
    props.add(e);

    propName = "Verbosity";
    // The default "1" is text; this method performs no check that a supplied value lies in the
    // stated range.
    propValue = info.getProperty("verbosity", "1").toString();
    propDesc = "Specifies the verbosity level of the log file, which controls the amount of detail logged. Supported values range from 1 to 5.";
    propChoices = "".split(",");
    propRequired = false;
    key = propName.toLowerCase();

    e = null;
    if (fixedProps.containsKey(key)) {
      e = (PropertyEntry) fixedProps.get(key);
      e.description = propDesc;
      e.name = propName;
      e.required = propRequired;
      e.choices = (propChoices.length == 1) ? null : propChoices;
    } else {
      e = new PropertyEntry(propName, propValue, propRequired, propDesc,
          (propChoices.length == 1) ? null : propChoices);
    }
    props.add(e);

    propName = "LogModules";
    propValue = info.getProperty("logmodules", "").toString();
    propDesc = "Specifies the core modules to include in the log file. Use a semicolon-separated list of module names. By default, all modules are logged.";
    propChoices = "".split(",");
    propRequired = false;
    key = propName.toLowerCase();

    e = null;
    if (fixedProps.containsKey(key)) {
      e = (PropertyEntry) fixedProps.get(key);
      e.description = propDesc;
      e.name = propName;
      e.required = propRequired;
      e.choices = (propChoices.length == 1) ? null : propChoices;
    } else {
      e = new PropertyEntry(propName, propValue, propRequired, propDesc,
          (propChoices.length == 1) ? null : propChoices);
    }
    props.add(e);

    propName = "MaxLogFileSize";
    // The default "100MB" is reported as a string with a unit suffix; nothing here converts it to
    // a byte count.
    propValue = info.getProperty("maxlogfilesize", "100MB").toString();
    propDesc = "Specifies the maximum size of a single log file in bytes. For example, '10 MB'. When the file reaches the limit, the provider creates a new log file with the date and time appended to the name.";
    propChoices = "".split(",");
    propRequired = false;
    key = propName.toLowerCase();

    e = null;
    if (fixedProps.containsKey(key)) {
      e = (PropertyEntry) fixedProps.get(key);
      e.description = propDesc;
      e.name = propName;
      e.required = propRequired;
      e.choices = (propChoices.length == 1) ? null : propChoices;
    } else {
      e = new PropertyEntry(propName, propValue, propRequired, propDesc,
          (propChoices.length == 1) ? null : propChoices);
    }
    props.add(e);

    propName = "MaxLogFileCount";
    // The default "-1" is reported as a plain string, and supplied values are passed through
    // unchecked.
    propValue = info.getProperty("maxlogfilecount", "-1").toString();
    propDesc = "Specifies the maximum number of log files the provider retains. When the limit is reached, the oldest log file is deleted to make space for a new one.";
    propChoices = "".split(",");
    propRequired = false;
    key = propName.toLowerCase();

    e = null;
    if (fixedProps.containsKey(key)) {
      e = (PropertyEntry) fixedProps.get(key);
      e.description = propDesc;
      e.name = propName;
      e.required = propRequired;
      e.choices = (propChoices.length == 1) ? null : propChoices;
    } else {
      e = new PropertyEntry(propName, propValue, propRequired, propDesc,
          (propChoices.length == 1) ? null : propChoices);
    }
    props.add(e);

    propName = "Location";
    // Like the other path defaults, this one is a literal string with %APPDATA% left unexpanded.
    propValue = info.getProperty("location", "%APPDATA%\\ExampleVendor\\GoogleCloudStorage Data Provider\\Schema").toString();
    propDesc = "Specifies the location of a directory containing schema files that define tables, views, and stored procedures. Depending on your service's requirements, this may be expressed as either an absolute path or a relative path.";
    propChoices = "".split(",");
    propRequired = false;
    key = propName.toLowerCase();

    e = null;
    if (fixedProps.containsKey(key)) {
      e = (PropertyEntry) fixedProps.get(key);
      e.description = propDesc;
      e.name = propName;
      e.required = propRequired;
      e.choices = (propChoices.length == 1) ? null : propChoices;
    } else {
      e = new PropertyEntry(propName, propValue, propRequired, propDesc,
          (propChoices.length == 1) ? null : propChoices);
    }
    props.add(e);

    propName = "BrowsableSchemas";
    propValue = info.getProperty("browsableschemas", "").toString();
    propDesc = "Optional setting that restricts the schemas reported to a subset of all available schemas. For example, BrowsableSchemas=SchemaA,SchemaB,SchemaC .";
    propChoices = "".split(",");
    propRequired = false;
    key = propName.toLowerCase();

    e = null;
    if (fixedProps.containsKey(key)) {
      e = (PropertyEntry) fixedProps.get(key);
      e.description = propDesc;
      e.name = propName;
      e.required = propRequired;
      e.choices = (propChoices.length == 1) ? null : propChoices;
    } else {
      e = new PropertyEntry(propName, propValue, propRequired, propDesc,
          (propChoices.length == 1) ? null : propChoices);
    }
    props.add(e);

    propName = "Tables";
    propValue = info.getProperty("tables", "").toString();
    propDesc = "Optional setting that restricts the tables reported to a subset of all available tables. For example, Tables=TableA,TableB,TableC .";
    propChoices = "".split(",");
    propRequired = false;
    key = propName.toLowerCase();

    e = null;
    if (fixedProps.containsKey(key)) {
      e = (PropertyEntry) fixedProps.get(key);
      e.description = propDesc;
      e.name = propName;
      e.required = propRequired;
      e.choices = (propChoices.length == 1) ? null : propChoices;
    } else {
      e = new PropertyEntry(propName, propValue, propRequired, propDesc,
          (propChoices.length == 1) ? null : propChoices);
    }
    props.add(e);

    propName = "Views";
    propValue = info.getProperty("views", "").toString();
    propDesc = "Optional setting that restricts the views reported to a subset of the available tables. For example, Views=ViewA,ViewB,ViewC .";
    propChoices = "".split(",");
    propRequired = false;
    key = propName.toLowerCase();

    e = null;
    if (fixedProps.containsKey(key)) {
      e = (PropertyEntry) fixedProps.get(key);
      e.description = propDesc;
      e.name = propName;
      e.required = propRequired;
      e.choices = (propChoices.length == 1) ? null : propChoices;
    } else {
      e = new PropertyEntry(propName, propValue, propRequired, propDesc,
          (propChoices.length == 1) ? null : propChoices);
    }
    props.add(e);

    propName = "AutoCache";
    propValue = info.getProperty("autocache", "False").toString();
    propDesc = "Specifies whether the content of tables targeted by SELECT queries is automatically cached to the specified cache database.";
    propChoices = "".split(",");
    propRequired = false;
    key = propName.toLowerCase();

    e = null;
    if (fixedProps.containsKey(key)) {
      e = (PropertyEntry) fixedProps.get(key);
      e.description = propDesc;
      e.name = propName;
      e.required = propRequired;
      e.choices = (propChoices.length == 1) ? null : propChoices;
    } else {
      e = new PropertyEntry(propName, propValue, propRequired, propDesc,
          (propChoices.length == 1) ? null : propChoices);
    }
    props.add(e);

    propName = "CacheDriver";
    propValue = info.getProperty("cachedriver", "").toString();
    propDesc = "The driver class of a JDBC driver. The specified driver is used to connect to the target database for all caching operations.";
    propChoices = "".split(",");
    propRequired = false;
    key = propName.toLowerCase();

    e = null;
    if (fixedProps.containsKey(key)) {
      e = (PropertyEntry) fixedProps.get(key);
      e.description = propDesc;
      e.name = propName;
      e.required = propRequired;
      e.choices = (propChoices.length == 1) ? null : propChoices;
    } else {
      e = new PropertyEntry(propName, propValue, propRequired, propDesc,
          (propChoices.length == 1) ? null : propChoices);
    }
    props.add(e);

    propName = "CacheConnection";
    propValue = info.getProperty("cacheconnection", "").toString();
    propDesc = "Specifies the connection string for the specified cache database.";
    propChoices = "".split(",");
    propRequired = false;
    key = propName.toLowerCase();

    e = null;
    if (fixedProps.containsKey(key)) {
      e = (PropertyEntry) fixedProps.get(key);
      e.description = propDesc;
      e.name = propName;
      e.required = propRequired;
      e.choices = (propChoices.length == 1) ? null : propChoices;
    } else {
      e = new PropertyEntry(propName, propValue, propRequired, propDesc,
          (propChoices.length == 1) ? null : propChoices);
    }
    props.add(e);

    propName = "CacheLocation";
    propValue = info.getProperty("cachelocation", "%APPDATA%\\ExampleVendor\\GoogleCloudStorage Data Provider").toString();
    propDesc = "Specifies the path to the cache when caching to a file.";
    propChoices = "".split(",");
    propRequired = false;
    key = propName.toLowerCase();

    e = null;
    if (fixedProps.containsKey(key)) {
      e = (PropertyEntry) fixedProps.get(key);
      e.description = propDesc;
      e.name = propName;
      e.required = propRequired;
      e.choices = (propChoices.length == 1) ? null : propChoices;
    } else {
      e = new PropertyEntry(propName, propValue, propRequired, propDesc,
          (propChoices.length == 1) ? null : propChoices);
    }
    props.add(e);

    propName = "CacheTolerance";
    // The default "600" seconds is 10 minutes (600 / 60).
    propValue = info.getProperty("cachetolerance", "600").toString();
    propDesc = "Notes the tolerance, in seconds, for stale data in the specified cache database. Requires AutoCache to be set to True.";
    propChoices = "".split(",");
    propRequired = false;
    key = propName.toLowerCase();

    e = null;
    if (fixedProps.containsKey(key)) {
      e = (PropertyEntry) fixedProps.get(key);
      e.description = propDesc;
      e.name = propName;
      e.required = propRequired;
      e.choices = (propChoices.length == 1) ? null : propChoices;
    } else {
      e = new PropertyEntry(propName, propValue, propRequired, propDesc,
          (propChoices.length == 1) ? null : propChoices);
    }
    props.add(e);

    propName = "Offline";
    propValue = info.getProperty("offline", "False").toString();
    propDesc = "Gets the data from the specified cache database instead of live Google Cloud Storage data.";
    propChoices = "".split(",");
    propRequired = false;
    key = propName.toLowerCase();

    e = null;
    if (fixedProps.containsKey(key)) {
      e = (PropertyEntry) fixedProps.get(key);
      e.description = propDesc;
      e.name = propName;
      e.required = propRequired;
      e.choices = (propChoices.length == 1) ? null : propChoices;
    } else {
      e = new PropertyEntry(propName, propValue, propRequired, propDesc,
          (propChoices.length == 1) ? null : propChoices);
    }
    props.add(e);

    propName = "CacheMetadata";
    propValue = info.getProperty("cachemetadata", "False").toString();
    propDesc = "Determines whether the provider caches table metadata to a file-based cache database.";
    propChoices = "".split(",");
    propRequired = false;
    key = propName.toLowerCase();

    e = null;
    if (fixedProps.containsKey(key)) {
      e = (PropertyEntry) fixedProps.get(key);
      e.description = propDesc;
      e.name = propName;
      e.required = propRequired;
      e.choices = (propChoices.length == 1) ? null : propChoices;
    } else {
      e = new PropertyEntry(propName, propValue, propRequired, propDesc,
          (propChoices.length == 1) ? null : propChoices);
    }
    props.add(e);

    propName = "AWSWorkloadIdentityConfig";
    propValue = info.getProperty("awsworkloadidentityconfig", "").toString();
    propDesc = "Configuration properties to provide when using Workload Identity Federation via AWS.";
    propChoices = "".split(",");
    propRequired = false;
    key = propName.toLowerCase();

    e = null;
    if (fixedProps.containsKey(key)) {
      e = (PropertyEntry) fixedProps.get(key);
      e.description = propDesc;
      e.name = propName;
      e.required = propRequired;
      e.choices = (propChoices.length == 1) ? null : propChoices;
    } else {
      e = new PropertyEntry(propName, propValue, propRequired, propDesc,
          (propChoices.length == 1) ? null : propChoices);
    }
    props.add(e);

    propName = "AzureWorkloadIdentityConfig";
    propValue = info.getProperty("azureworkloadidentityconfig", "").toString();
    propDesc = "Configuration properties to provide when using Workload Identity Federation via Azure.";
    propChoices = "".split(",");
    propRequired = false;
    key = propName.toLowerCase();

    e = null;
    if (fixedProps.containsKey(key)) {
      e = (PropertyEntry) fixedProps.get(key);
      e.description = propDesc;
      e.name = propName;
      e.required = propRequired;
      e.choices = (propChoices.length == 1) ? null : propChoices;
    } else {
      e = new PropertyEntry(propName, propValue, propRequired, propDesc,
          (propChoices.length == 1) ? null : propChoices);
    }
    props.add(e);

    propName = "ConnectionLifeTime";
    propValue = info.getProperty("connectionlifetime", "0").toString();
    propDesc = "Specifies the maximum lifetime of a connection in seconds. When the specified time elapses, the provider closes the connection.";
    propChoices = "".split(",");
    propRequired = false;
    key = propName.toLowerCase();

    e = null;
    if (fixedProps.containsKey(key)) {
      e = (PropertyEntry) fixedProps.get(key);
      e.description = propDesc;
      e.name = propName;
      e.required = propRequired;
      e.choices = (propChoices.length == 1) ? null : propChoices;
    } else {
      e = new PropertyEntry(propName, propValue, propRequired, propDesc,
          (propChoices.length == 1) ? null : propChoices);
    }
    props.add(e);

    propName = "ConnectOnOpen";
    propValue = info.getProperty("connectonopen", "False").toString();
    propDesc = "Specifies whether the provider establishes a connection to Google Cloud Storage immediately upon opening the connection. Set ConnectOnOpen to True if immediate connectivity verification is necessary.";
    propChoices = "".split(",");
    propRequired = false;
    key = propName.toLowerCase();

    e = null;
    if (fixedProps.containsKey(key)) {
      e = (PropertyEntry) fixedProps.get(key);
      e.description = propDesc;
      e.name = propName;
      e.required = propRequired;
      e.choices = (propChoices.length == 1) ? null : propChoices;
    } else {
      e = new PropertyEntry(propName, propValue, propRequired, propDesc,
          (propChoices.length == 1) ? null : propChoices);
    }
    props.add(e);

    propName = "MaxRows";
    // The default "-1" is reported as text, and any supplied value is passed through as given.
    propValue = info.getProperty("maxrows", "-1").toString();
    propDesc = "Specifies the maximum number of rows returned for queries that do not include either aggregation or GROUP BY.";
    propChoices = "".split(",");
    propRequired = false;
    key = propName.toLowerCase();

    e = null;
    if (fixedProps.containsKey(key)) {
      e = (PropertyEntry) fixedProps.get(key);
      e.description = propDesc;
      e.name = propName;
      e.required = propRequired;
      e.choices = (propChoices.length == 1) ? null : propChoices;
    } else {
      e = new PropertyEntry(propName, propValue, propRequired, propDesc,
          (propChoices.length == 1) ? null : propChoices);
    }
    props.add(e);

    propName = "Other";
    propValue = info.getProperty("other", "").toString();
    propDesc = "Specifies advanced connection properties for specialized scenarios. Use this property only under the guidance of our Support team to address specific issues.";
    propChoices = "".split(",");
    propRequired = false;
    key = propName.toLowerCase();

    e = null;
    if (fixedProps.containsKey(key)) {
      e = (PropertyEntry) fixedProps.get(key);
      e.description = propDesc;
      e.name = propName;
      e.required = propRequired;
      e.choices = (propChoices.length == 1) ? null : propChoices;
    } else {
      e = new PropertyEntry(propName, propValue, propRequired, propDesc,
          (propChoices.length == 1) ? null : propChoices);
    }
    props.add(e);

    propName = "PoolIdleTimeout";
    propValue = info.getProperty("poolidletimeout", "60").toString();
    propDesc = "Specifies the maximum idle time, in seconds, that a connection can remain in the pool before being closed.  Requires UseConnectionPooling=True.";
    propChoices = "".split(",");
    propRequired = false;
    key = propName.toLowerCase();

    e = null;
    if (fixedProps.containsKey(key)) {
      e = (PropertyEntry) fixedProps.get(key);
      e.description = propDesc;
      e.name = propName;
      e.required = propRequired;
      e.choices = (propChoices.length == 1) ? null : propChoices;
    } else {
      e = new PropertyEntry(propName, propValue, propRequired, propDesc,
          (propChoices.length == 1) ? null : propChoices);
    }
    props.add(e);

    propName = "PoolMaxSize";
    propValue = info.getProperty("poolmaxsize", "100").toString();
    propDesc = "Specifies the maximum number of connections allowed in the connection pool.";
    propChoices = "".split(",");
    propRequired = false;
    key = propName.toLowerCase();

    e = null;
    if (fixedProps.containsKey(key)) {
      e = (PropertyEntry) fixedProps.get(key);
      e.description = propDesc;
      e.name = propName;
      e.required = propRequired;
      e.choices = (propChoices.length == 1) ? null : propChoices;
    } else {
      e = new PropertyEntry(propName, propValue, propRequired, propDesc,
          (propChoices.length == 1) ? null : propChoices);
    }
    props.add(e);

    propName = "PoolMinSize";
    propValue = info.getProperty("poolminsize", "1").toString();
    propDesc = "Specifies the minimum number of connections to be maintained in the connection pool at all times.";
    propChoices = "".split(",");
    propRequired = false;
    key = propName.toLowerCase();

    e = null;
    if (fixedProps.containsKey(key)) {
      e = (PropertyEntry) fixedProps.get(key);
      e.description = propDesc;
      e.name = propName;
      e.required = propRequired;
      e.choices = (propChoices.length == 1) ? null : propChoices;
    } else {
      e = new PropertyEntry(propName, propValue, propRequired, propDesc,
          (propChoices.length == 1) ? null : propChoices);
    }
    props.add(e);

    propName = "PoolWaitTime";
    propValue = info.getProperty("poolwaittime", "60").toString();
    propDesc = "Specifies the maximum number of seconds a connection request waits for an available connection in the pool. If the wait exceeds this time, an error is returned.";
    propChoices = "".split(",");
    propRequired = false;
    key = propName.toLowerCase();

    e = null;
    if (fixedProps.containsKey(key)) {
      e = (PropertyEntry) fixedProps.get(key);
      e.description = propDesc;
      e.name = propName;
      e.required = propRequired;
      e.choices = (propChoices.length == 1) ? null : propChoices;
    } else {
      e = new PropertyEntry(propName, propValue, propRequired, propDesc,
          (propChoices.length == 1) ? null : propChoices);
    }
    props.add(e);

    propName = "PseudoColumns";
    propValue = info.getProperty("pseudocolumns", "").toString();
    propDesc = "Specifies the pseudocolumns to expose as table columns, expressed as a string in the format 'TableName=ColumnName;TableName=ColumnName'.";
    propChoices = "".split(",");
    propRequired = false;
    key = propName.toLowerCase();

    e = null;
    if (fixedProps.containsKey(key)) {
      e = (PropertyEntry) fixedProps.get(key);
      e.description = propDesc;
      e.name = propName;
      e.required = propRequired;
      e.choices = (propChoices.length == 1) ? null : propChoices;
    } else {
      e = new PropertyEntry(propName, propValue, propRequired, propDesc,
          (propChoices.length == 1) ? null : propChoices);
    }
    props.add(e);

    propName = "RTK";
    // The value comes only from the URL or info. The static runtimeKey set through setRTK is not
    // consulted here, so a key supplied that way does not appear in the result.
    propValue = info.getProperty("rtk", "").toString();
    propDesc = "Specifies the runtime key for licensing the provider. If unset or invalid, the provider defaults to the standard licensing method. This property is only required in environments where the standard licensing method is unsupported or requires a runtime key.";
    propChoices = "".split(",");
    propRequired = false;
    key = propName.toLowerCase();

    e = null;
    if (fixedProps.containsKey(key)) {
      e = (PropertyEntry) fixedProps.get(key);
      e.description = propDesc;
      e.name = propName;
      e.required = propRequired;
      e.choices = (propChoices.length == 1) ? null : propChoices;
    } else {
      e = new PropertyEntry(propName, propValue, propRequired, propDesc,
          (propChoices.length == 1) ? null : propChoices);
    }
    props.add(e);

    propName = "SimpleUploadLimit";
    // The default 5242880 bytes equals 5 × 1024 × 1024, that is 5 MiB.
    propValue = info.getProperty("simpleuploadlimit", "5242880").toString();
    propDesc = "This setting specifies the threshold, in bytes, above which the provider will choose to perform a multipart upload rather than uploading everything in one request.";
    propChoices = "".split(",");
    propRequired = false;
    key = propName.toLowerCase();

    e = null;
    if (fixedProps.containsKey(key)) {
      e = (PropertyEntry) fixedProps.get(key);
      e.description = propDesc;
      e.name = propName;
      e.required = propRequired;
      e.choices = (propChoices.length == 1) ? null : propChoices;
    } else {
      e = new PropertyEntry(propName, propValue, propRequired, propDesc,
          (propChoices.length == 1) ? null : propChoices);
    }
    props.add(e);

    propName = "Timeout";
    // The default "60" seconds is the same figure used as the default for PoolIdleTimeout and
    // PoolWaitTime.
    propValue = info.getProperty("timeout", "60").toString();
    propDesc = "Specifies the maximum time, in seconds, that the provider waits for a server response before throwing a timeout error.";
    propChoices = "".split(",");
    propRequired = false;
    key = propName.toLowerCase();

    e = null;
    if (fixedProps.containsKey(key)) {
      e = (PropertyEntry) fixedProps.get(key);
      e.description = propDesc;
      e.name = propName;
      e.required = propRequired;
      e.choices = (propChoices.length == 1) ? null : propChoices;
    } else {
      e = new PropertyEntry(propName, propValue, propRequired, propDesc,
          (propChoices.length == 1) ? null : propChoices);
    }
    props.add(e);

    propName = "UseConnectionPooling";
    propValue = info.getProperty("useconnectionpooling", "False").toString();
    propDesc = "Enables the connection pooling feature, which allows the provider to reuse existing connections instead of creating new ones for each request.";
    propChoices = "".split(",");
    propRequired = false;
    key = propName.toLowerCase();

    e = null;
    if (fixedProps.containsKey(key)) {
      e = (PropertyEntry) fixedProps.get(key);
      e.description = propDesc;
      e.name = propName;
      e.required = propRequired;
      e.choices = (propChoices.length == 1) ? null : propChoices;
    } else {
      e = new PropertyEntry(propName, propValue, propRequired, propDesc,
          (propChoices.length == 1) ? null : propChoices);
    }
    props.add(e);

    propName = "UserDefinedViews";
    propValue = info.getProperty("userdefinedviews", "").toString();
    propDesc = "Specifies a filepath to a JSON configuration file that defines custom views. The provider automatically detects and uses the views specified in this file.";
    propChoices = "".split(",");
    propRequired = false;
    key = propName.toLowerCase();

    e = null;
    if (fixedProps.containsKey(key)) {
      e = (PropertyEntry) fixedProps.get(key);
      e.description = propDesc;
      e.name = propName;
      e.required = propRequired;
      e.choices = (propChoices.length == 1) ? null : propChoices;
    } else {
      e = new PropertyEntry(propName, propValue, propRequired, propDesc,
          (propChoices.length == 1) ? null : propChoices);
    }
    props.add(e);

    propName = "WorkloadPoolId";
    propValue = info.getProperty("workloadpoolid", "").toString();
    propDesc = "The ID of your Workload Identity Federation pool.";
    propChoices = "".split(",");
    propRequired = false;
    key = propName.toLowerCase();

    e = null;
    if (fixedProps.containsKey(key)) {
      e = (PropertyEntry) fixedProps.get(key);
      e.description = propDesc;
      e.name = propName;
      e.required = propRequired;
      e.choices = (propChoices.length == 1) ? null : propChoices;
    } else {
      e = new PropertyEntry(propName, propValue, propRequired, propDesc,
          (propChoices.length == 1) ? null : propChoices);
    }
    props.add(e);

    propName = "WorkloadProjectId";
    propValue = info.getProperty("workloadprojectid", "").toString();
    propDesc = "The ID of the Google Cloud project that hosts your Workload Identity Federation pool.";
    propChoices = "".split(",");
    propRequired = false;
    key = propName.toLowerCase();

    e = null;
    if (fixedProps.containsKey(key)) {
      e = (PropertyEntry) fixedProps.get(key);
      e.description = propDesc;
      e.name = propName;
      e.required = propRequired;
      e.choices = (propChoices.length == 1) ? null : propChoices;
    } else {
      e = new PropertyEntry(propName, propValue, propRequired, propDesc,
          (propChoices.length == 1) ? null : propChoices);
    }
    props.add(e);

    // The last fixed block; entries are added in the order the blocks appear, and that is the
    // order of the returned array.
    propName = "WorkloadProviderId";
    propValue = info.getProperty("workloadproviderid", "").toString();
    propDesc = "The ID of your Workload Identity Federation pool provider.";
    propChoices = "".split(",");
    propRequired = false;
    key = propName.toLowerCase();

    e = null;
    if (fixedProps.containsKey(key)) {
      e = (PropertyEntry) fixedProps.get(key);
      e.description = propDesc;
      e.name = propName;
      e.required = propRequired;
      e.choices = (propChoices.length == 1) ? null : propChoices;
    } else {
      e = new PropertyEntry(propName, propValue, propRequired, propDesc,
          (propChoices.length == 1) ? null : propChoices);
    }
    props.add(e);

    List<DriverPropertyInfo> rtnProps = new ArrayList<DriverPropertyInfo>();

    // Converts each entry into a DriverPropertyInfo in list order. The name reported is the
    // entry's display name, possibly adjusted just below.
    for (int i = 0; i < props.size(); i++) {
      e = props.get(i);
      propName = e.name;

      // A name equal to "user" or "password", ignoring case, is reported with one trailing space
      // appended.
      if (propName.equalsIgnoreCase("user")) {
        propName = propName + " ";
      } else if (propName.equalsIgnoreCase("password")) {
        propName = propName + " ";
      }

      rtnProps.add(createPropertyInfo(propName, e.value, e.required, e.description, e.choices));
    }

    return rtnProps.toArray(new DriverPropertyInfo[0]);
  }

  /**
   * Builds one DriverPropertyInfo per definition row in cursor order. Column 0 gives the name, 3
   * the value, 4 the comma-separated choices, 5 the description and 6 the required flag. A
   * required flag counts as true only when column 6 equals "true", ignoring case.
   */
  private DriverPropertyInfo[] buildPropertyInfos(PropertyDefinitions rpDef) {
    List<DriverPropertyInfo> props = new ArrayList<DriverPropertyInfo>();
    while (rpDef.next()) {
      String strChoices = rpDef.get(4);
      // Choices are split only when the string contains a comma. Example: "A,B" becomes ["A","B"],
      // while a single "A" or an empty string becomes null, the same outcome the one-element rule
      // gives in getPropertyInfo.
      if (strChoices.indexOf(",") > -1) {
        String[] choices = strChoices.split(",");
        props.add(createPropertyInfo(rpDef.get(0), rpDef.get(3), rpDef.get(6).equalsIgnoreCase("true"), rpDef.get(5), choices));
      } else {
        String[] choices = null;
        props.add(createPropertyInfo(rpDef.get(0), rpDef.get(3), rpDef.get(6).equalsIgnoreCase("true"), rpDef.get(5), choices));
      }
    }
    return props.toArray(new DriverPropertyInfo[props.size()]);
  }

  /**
   * Copies one property into the settings table under its lower-case key; propertyKey must already
   * be lower-case because it is also the lookup key in p.
   */
  private static void putPropertyValue(Hashtable h, String key, Properties p, String propertyKey, String nullValue) {
    // Properties cannot hold null values, so whenever containsKey is true, objVal is non-null and
    // the toString call below is safe to reach.
    Object objVal = p.get(propertyKey);
    // A CustomizedLog value is stored as the raw object and only when it is present; unlike other
    // properties, it never receives the nullValue default.
    if (ConfigUtils.nameEquals("CustomizedLog", propertyKey)) {
      if (p.containsKey(propertyKey)) {
        h.put(propertyKey, objVal);
      }
    } else if (objVal instanceof InputStream) {
      h.put(propertyKey, objVal);
    } else if (p.containsKey(propertyKey)) {
      h.put(propertyKey, objVal.toString());
    } else if (nullValue != null) {
      h.put(propertyKey, nullValue);
    }
  }

  /**
   * Applies the same InputStream rule as putPropertyValue but with no presence check or default.
   * From connect, objVal comes from a Properties table, so it is never null here.
   */
  private static void putObjectValue(Hashtable h, String propertyKey, Object objVal) {
    if (objVal instanceof InputStream) {
      h.put(propertyKey, objVal);
    } else {
      h.put(propertyKey, objVal.toString());
    }
  }

  /**
   * The value is stored only after construction so that a null value passes through unchanged;
   * every other field is copied as given, including a null choices array.
   */
  private DriverPropertyInfo createPropertyInfo(String name, String value, boolean required, String description, String[] choices) {
    DriverPropertyInfo result = new DriverPropertyInfo(name, null);
    result.value = (value != null) ? value.toString() : null;
    result.required = required;
    result.description = description;
    result.choices = choices;
    return result;
  }

  /**
   * Reports false to callers that query JDBC compliance.
   */
  @Override
  public boolean jdbcCompliant() {
    return false;
  }

  /**
   * Always throws, so callers get no parent Logger from this driver.
   */
  @Override
  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    throw new SQLFeatureNotSupportedException("Not supported yet.");
  }

  /**
   * Mutable holder used only inside getPropertyInfo. Entries built from URL pairs start with no
   * description or choices, and the fixed blocks fill those in. As a non-static inner class, each
   * instance also keeps a reference to the driver that created it.
   */
  class PropertyEntry {

    public String name;
    public String value;
    public boolean required;
    public String description;
    public String[] choices;

    public PropertyEntry(String name, String value, boolean required, String description, String[] choices) {
      this.name = name;
      this.value = value;
      this.required = required;
      this.description = description;
      this.choices = choices;
    }
  }

}
