/*
 * Interface through which a provider reaches its settings, properties, type registry, catalog,
 * schema, session, planner, runtime, transaction and services. Settings can be read by property
 * name or by SettingKey, and the typed getters each take an extra value d of the result type. It
 * contains declarations only.
 */
package FenraRel;

import java.sql.Connection;
import java.util.Hashtable;

public interface ProviderContext extends ConfigBase {

	public abstract SettingsMap getSettings();

	public abstract SettingsMap getProperties();

	public abstract TypeInfoRegistry getTypeInfo();
	
	public abstract Connection getConnection(
			boolean force )
					throws Exception;

	/**
	 * Overrides the ConfigBase declaration and stays abstract here.
	 */
	@Override
	public abstract String getSetting( String propName );

	public abstract boolean hasFlag( String confName, boolean d );
	
	public abstract int getIntSetting( String propName, int d );

	public abstract Object getValue( SettingKey key );
	
	public abstract String getStringValue( SettingKey key, String d );

	public abstract String[] getStringArrayValue( SettingKey key, String[] d );

	public abstract boolean getBooleanValue( SettingKey key, boolean d );

	public abstract int getIntValue( SettingKey key, int d );

	public abstract String getDialect();

	public abstract Catalog getCatalog();
	
	public abstract Service getLogger();
	
	public abstract Service getMetrics();
	
	public abstract Service getCache();

	/**
	 * Also overrides a ConfigBase declaration.
	 */
	@Override
	public abstract ResolvedNode resolve( QueryNode n );

	public abstract Session getSession();

	public abstract EvalContext getRuntime();
	
	public abstract Planner getPlanner();

	/**
	 * Looks up a service by its class and returns Object, so callers must cast the result.
	 */
	public Object getService( Class type );

	String getName();

	public abstract void log( int c, LogLevel ll, String msg, Object... params );
	
	/**
	 * Declares Exception, unlike most getters here.
	 */
	public abstract Hashtable<String, OptionValue> buildOptions( QueryNode n )
			throws Exception;

	public abstract Schema getSchema();

	public abstract int getDepth();
	
	public abstract TaskContext getWriter();

	public abstract Transaction getTransaction();

} // ProviderContext
