package FenraRel;

/**
 * The properties of one token request (StorageObject under the name the Azure sign-in uses).
 */
public class PropertyBag extends StorageObject {}
