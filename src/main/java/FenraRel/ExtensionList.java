package FenraRel;

import java.security.cert.X509Certificate;
import java.util.Set;
import java.util.Vector;

/**
 * The extensions of a certificate: object identifier, whether critical, and DER value of each.
 */
public class ExtensionList
{
  final Vector<Object[]> extensions = new Vector<Object[]>();

  /** Reads the extensions of the certificate a structure's extensions value holds. */
  public void load(Object value)
  {
    // The value must be an X509Certificate; anything else fails the cast.
    X509Certificate cert = (X509Certificate)value;
    // Critical extensions are added first; each entry is {oid, Boolean critical, DER bytes}.
    add(cert, cert.getCriticalExtensionOIDs(), true);
    add(cert, cert.getNonCriticalExtensionOIDs(), false);
  }

  private void add(X509Certificate cert, Set<String> oids, boolean critical)
  {
    // A null set means the certificate has no extensions of that kind.
    if (oids != null) {
      for (String oid : oids) {
        this.extensions.add(new Object[] { oid, Boolean.valueOf(critical), cert.getExtensionValue(oid) });
      }
    }
  }
}
